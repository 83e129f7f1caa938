package adapters;

import org.json.JSONObject;

import manager.BaseManager;
import events.JsonActionListener;

/**
 * Forwards create, message and destroy to BaseManager. The enabled flag is not read in this class.
 */
public class MetricsAdapter extends JsonActionListener {
	
	public boolean enabled = true;
	
	public MetricsAdapter() {
		
	}
	
	@Override
	public void start()
	{
		BaseManager.init();
	}
	
	@Override
    public void startSession(JSONObject obj)
    {
    	BaseManager.handleMessage(obj);
    }
	
	/** Called as the activity is created: state left from an earlier activity is dropped. */
	@Override
	public void init()
	{
		BaseManager.destroy();
	}

}
