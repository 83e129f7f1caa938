/*
 * Callbacks for an ad's load, show, click, error and dismissal.
 */
package ads.house;

public interface StatusListener
{
	public void onDismissed();
	public void onError(String errorMessage);
	public void onLoaded();
	public void onClicked(String adUnit);
	public void onShow(String adUnit);
	
}
