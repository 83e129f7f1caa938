package ads.house;

import app.util.Logger;
import app.util.Prefs;

/**
 * Counter kept in preferences under a key built from a prefix, a placement and a suffix.
 */
public class CachedCount
{
	public int count;

	public int limit;

	public int defaultCount;

	public String prefix;
	public String suffix;
	public boolean loaded=false;
	public boolean enabled;
	public String placement;
	public String storageKey;
	public boolean resetRequested;
	/** The count ran out: the waterfall skips this network until every entry is ignored. */
	public boolean isIgnored;
	/** The network gave no fill in the counted pass, so the uncounted pass does not retry it. */
	public boolean isUnfilledAppliedByServer;

	/**
	 * limit2 is both the starting count and the default restored on reset.
	 */
	public CachedCount(String prefix, int limit, int limit2, String suffix)
	{
		this.prefix = prefix;
		this.limit = limit;
		this.count = limit2;
		this.defaultCount=limit2;
		this.loaded=false;
		this.suffix=suffix;
	}
	/**
	 * Prefix "ads", placement "menu" and suffix "cap" give "ads_menu_cap"; an empty placement
	 * gives "ads_cap".
	 */
	public final String buildKey(String prefix, String placement)
	{
		if (placement.equals(""))
			return prefix+"_"+suffix;
		return prefix + "_" + placement+"_"+suffix;
	}
	public final int resolveCount(boolean reset)
	{
		// Reset removes the stored entry and returns the default without writing it.
		if (reset)
		{
			Logger.log("<<CachedCount>> Resetting cached count in storage for "+storageKey);
			int defaultValue = defaultCount;
			if(storageKey!=null)Prefs.remove(storageKey);
			Logger.log("<<CachedCount>> Value in storage = "+Prefs.getString(storageKey,"INVALID"));
			return defaultValue;
		}
		// Stored text must parse as an int, or NumberFormatException is thrown.
		int count = Integer.parseInt(Prefs.getString(storageKey,String.valueOf(defaultCount)));
		Logger.log("<<CachedCount>> ("+storageKey+") value = (" + count+")");
		return count;
	}
	
	public void resetStorage()
	{
		Logger.log("<<CachedCount>>Resetting");
		Logger.log("<<CachedCount>> ("+storageKey+") value = (" + defaultCount+")");
		if(storageKey!=null)Prefs.setString(storageKey, String.valueOf(defaultCount));
			
	}
	public void saveCount()
	{
		Logger.log("<<CachedCount>> Saving cache count in storage");
		if(storageKey!=null)Prefs.setString(storageKey, String.valueOf(count));
	}
	
	/**
	 * Must run before saveCount or resetStorage, which write nothing while storageKey is null.
	 */
	public CachedCount forPlacement(String placement, boolean resetForExit)
	{
		this.placement=placement;
		storageKey = buildKey(prefix, placement);
		resetRequested = resetForExit;
		count =resolveCount(resetForExit);
		return this;
	}
}
