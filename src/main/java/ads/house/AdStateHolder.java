/*
 * Pairs a session with flags marking whether it started and finished.
 */
package ads.house;

public class AdStateHolder
{
	public Session session;
	public boolean started;
	public boolean finished;
}
