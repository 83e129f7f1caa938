package app.download;

/**
 * Told when a promo spot's sprite is to be refreshed.
 */
public interface PromoListener
{
	void updateSprite();
}
