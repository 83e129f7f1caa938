/*
 * Abstract loader and market opener; openLink simply passes its URL to openMarket.
 */
package events;

public abstract class TextListener {
    public abstract void load();

    public abstract void openMarket(String url);

    public void openLink(String url) { openMarket(url); }

    public TextListener() {
    }
}
