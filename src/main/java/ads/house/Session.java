/*
 * Base for a timed operation with status, value, label and key fields, whose subclasses supply
 * begin, the finish check, URL acceptance and failure. markStart and markEnd record wall-clock
 * milliseconds, and elapsedSeconds divides their difference by 1000, so 1500 ms gives 1.5.
 */
package ads.house;

public abstract class Session
{
	public long startTime=0;
	public long endTime=0;
	public String status="not_set";
	public String value="NA";
	public String label="NA";
	public String type="NA";
	public String key=null;
	public int count=0;
	public String detail="NA";
	public float elapsedSeconds()
	{
		return (float) (endTime-startTime)/1000f;
	}
	public String getValue()
	{
		return value;
	}

	public String getLabel()
	{
		return label;
	}
	public abstract void begin();
	public abstract boolean isFinished();
	public void markEnd()
	{
		endTime=System.currentTimeMillis();
	}
	public void markStart()
	{
		startTime=System.currentTimeMillis();
	}
	public void setValue(float value)
	{
		this.value=""+value;
	}
	public void setLabel(String label)
	{
		this.label=label;
	}
	public abstract boolean accept(String label, String url);
	public abstract void fail(String error);
}
