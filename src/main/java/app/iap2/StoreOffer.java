package app.iap2;

/**
 * One promotional price plan of a store product (IapProduct.promotions): the promotion price, the
 * period it is charged for and how many periods it lasts. text is the price as shown to the user.
 */
public class StoreOffer {
    public String pricePeriod;
    public String price;
    public int cycles;
    public String text;

    public StoreOffer(String pricePeriod, String price, int cycles) {
        this.pricePeriod = pricePeriod;
        this.price = price;
        this.cycles = cycles;
        this.text = price;
    }

    @Override
    public String toString() {
        return "StoreOffer [price=" + price + ", period=" + pricePeriod + ", cycles=" + cycles + "]";
    }
}
