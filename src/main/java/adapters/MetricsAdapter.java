package adapters;

import org.json.JSONObject;

import app.base.BaseManager;
import events.JsonActionListener;

/**
 * Forwards create, message and destroy to BaseManager. The enabled flag is not read in this class.
 */
public class MetricsAdapter extends JsonActionListener {
	
	public boolean enabled = true;
	
	public MetricsAdapter() {
		
	}
	
	@Override
	public void onCreate()
	{
		BaseManager.init();
	}
	
	@Override
    public void onMessage(JSONObject obj)
    {
    	BaseManager.handleMessage(obj);
    }
	
	@Override
	public void onDestroy()
	{
		BaseManager.destroy();
	}

}
