package app.gameplay;

/**
 * One coin or fuel pack offered for real money: the store id, how much it gives, the percentage
 * shown as cut from the price, and its kind ("smallPack", "bigPack", ...). Read from the
 * "packOffers" lists of gameInfo.json by GameConfig.parseIapProducts.
 */
public class LevelWinReward
{
    public String iapId;
    public int amount;
    public int cutAmount;
    public String packType;

    public LevelWinReward(String iapId, int amount, int cutAmount, String packType)
    {
        this.iapId = iapId;
        this.amount = amount;
        this.cutAmount = cutAmount;
        this.packType = packType;
    }
}
