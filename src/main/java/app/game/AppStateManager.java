package app.game;

/**
 * Counts play since the last interstitial. A passed checkpoint (unpaid game) marks an ad as
 * pending and restarts the counter; each screen change clears the mark.
 */
public class AppStateManager
{
    private static AppStateManager instance;

    private boolean pending;
    private int counter;

    public static AppStateManager getInstance()
    {
        if (instance == null)
        {
            instance = new AppStateManager();
        }
        return instance;
    }

    public void setPending(boolean pending)
    {
        this.pending = pending;
    }

    public boolean isPending()
    {
        return pending;
    }

    public void setCounter(int counter)
    {
        this.counter = counter;
    }

    public int getCounter()
    {
        return counter;
    }

    public void increment()
    {
        counter++;
    }

    public void reset()
    {
        pending = false;
        counter = 0;
    }
}
