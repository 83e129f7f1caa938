package app.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import params.ParamFilter;
import params.ParamMap;
import app.analytics.Analytics;
import app.dialog2.ProgressDialog;
import app.util.Utility;

import java.util.Map;

/**
 * Downloads a file in parallel parts and joins them into one file
 */
public class Downloader
{
	public Intro cancelFlag;
	public int progress;
	//minimum part size 500kb
	public final long minPartSize = 500*1024;
	/**
	 * Requested count. downloadFile may lower it for small files, and the lowered value stays for
	 * later calls.
	 */
	public int partCount = 1;
	public Map params;
	//whether to do a post request
	public boolean postRequests;
	/**
	 * Static, so one flag covers the progress dialog across all Downloader instances.
	 */
	public static boolean progressShown = false;
	public ParamFilter parts;
	
	public Downloader(int partCount)
	{
		this.partCount = (int) BoundsMath.clamp(1.0f, 10.0f, partCount);
		params = null;
	}

	public final void sendDownloadShown(String id, boolean background, boolean fromBg)
	{
		ParamMap event = new ParamMap();
		event.put ("isForegroundToBackground", fromBg);
		event.put ("bundle", id);
		event.put ("isBackground", background);
		Analytics.logEvent("downloadShown", event, false);
	}
	
	/**
	 * Downloads a file into the supplied file handle
	 */
	public boolean downloadFile(String id, String url, FileHandle tempFileHandle, long totalSize, boolean backgroundDownload)
	{
		// Blocks the caller until every part is status 2 or any part reports 3 or 4. Returns true
		// only after the parts are joined into tempFileHandle.
		parts = new ParamFilter();
		
		try
		{
			// Keeps parts at least 500 KB. With totalSize 1,200,000 and 4 parts, 300,000 per part
			// is too small, so partCount becomes 2. A file under 512,000 bytes uses a single part.
			if(totalSize / partCount < minPartSize)
			{
				partCount = (int)(totalSize / minPartSize);
				if(partCount==0)
					partCount=1;
			}
			// The last part absorbs the remainder: totalSize 1,200,001 in 2 parts gives 0-599999
			// and 600000-1200000.
			long partSize = totalSize / partCount;
			//init all the parts
			for(int i=0; i<partCount; i++)
			{
				long rangeStart = i*partSize;
				long rangeEnd;
				//for the last part
				if(i==partCount-1)
					rangeEnd = totalSize-1; 
				else
					rangeEnd = rangeStart + partSize - 1;
				// Part file names depend only on the target and the index, so a repeated call with
				// the same target and count reuses them.
				DownloadPart part = new DownloadPart(url, Gdx.files.local(tempFileHandle.path()+".tmp"+i), rangeStart, rangeEnd);
				part.post = postRequests;
				part.params = params;
				part.cancelCheck = cancelFlag;
				parts.add(part);
			}
			
			//show the progress if not in the background
			showProgress(id, backgroundDownload, parts, totalSize);
			
			
			//Go ahead and start the threads	
	        for(int i=0; i<partCount; i++)
	        {
	        	DownloadPart part = (DownloadPart)parts.get(i);
	        	// One thread per part. An exception escaping download() marks the part failed so
	        	// the wait loop ends.
	        	new Thread(new Runnable()
	        	{
	        		public void run()
	        		{
	        			try
	        			{
	        				part.download();
	        			}
	        			catch(Exception e)
	        			{
	        				e.printStackTrace();
	        				part.status = 3;
	        			}
	        		}
	        	}).start();
	        }
			//wait until all the threads are complete
			while(true)
			{
				boolean waitOkay = true;
				progress = 0;
				//check the status of all parts 
				for(int i=0; i<partCount; ++i)
				{
					DownloadPart part = (DownloadPart)parts.get(i);
					// Integer division per part: three parts at 100 sum to 99, which is why
					// completion elsewhere is tested with >= 99.
					progress += part.progress / partCount;
					// A single failed part aborts the whole download at once.
					if(part.status == 4 || part.status == 3)
					{
						this.hideProgress(backgroundDownload);
						return false;
					}
					else if(part.status != 2)
					{
						waitOkay = false;
					}
				}
				//we will wait until all parts are written
				if(waitOkay)
				{
					// Waits in 16 ms steps, gives up after just over 2000 ms and joins the parts
					// anyway.
					long waited = 0;
					while(true)
					{
						waitOkay = true;
						//check the status of all parts 
						for(int i=0; i<partCount; ++i)
						{
							DownloadPart part = (DownloadPart)parts.get(i);
							if(!part.tempFile.exists())
								waitOkay = false;
						}
						if(waitOkay || waited > 2000) //no more than 2s of waiting for the part files
							break;
						BuildFlags.sleepMs(16);
						waited += 16;
					}

					//write the first part over the target file, then append the other parts to it
					for(int i=0; i<partCount; ++i)
					{
						DownloadPart part = (DownloadPart)parts.get(i);
						//always overwrite the first file, then append all files together
						if(i==0)
							tempFileHandle.write(part.tempFile.read(), false);
						else
							tempFileHandle.write(part.tempFile.read(), true);
						part.tempFile.delete();
					}
					this.hideProgress(backgroundDownload);
					if(!AppHub.isDebug())
						System.out.println("[ABM-E][CLD] File successfully downloaded: "+url);
					return true;
				}
				else
					BuildFlags.sleepMs(50);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			this.hideProgress(backgroundDownload);
		}
		return false;
	}

	public void hideProgress(boolean backgroundDownload)
	{
		// Background downloads never show the dialog, so there is nothing to hide or reset.
		if(backgroundDownload)
			return;
		progressShown = false;
		if(!BuildFlags.isHeadless() && BuildFlags.hasNativeDialog())
		{
			if(!AppHub.isDebug())
				System.out.println("[ABM-E][CLD] Hiding progress bar");
	        Utility.runOnMainThread(new Thread(new Runnable(){
		        public void run()
		        {
		        	ProgressDialog.hideProgress();
		        }
	        }));
		}
	}
	
	public final void showProgress(String id, boolean backgroundDownload, ParamFilter parts, long totalSize)
	{
		if(backgroundDownload)
			return;

		// Keeps a second download from opening another dialog while one is shown.
		if(progressShown)
			return;
		//do not show when the parts are already 99% done at the start
		int prog = 0;
		for(int i=0; i<partCount; ++i)
		{
			DownloadPart part = (DownloadPart)parts.get(i);
			prog += part.progress / partCount;
		}
		if(prog>=99)
			return;
		sendDownloadShown(id, backgroundDownload, false);
		progressShown = true;
		try
		{
			if(BuildFlags.isHeadless())
			{
		        new Thread(new Runnable(){
		        	public void run(){
		        		try
		        		{
					        do
					        {
					        	int prog = 0;
					        	boolean error = false;
					            for(int i=0; i<partCount; ++i)
					            {
					                DownloadPart part = (DownloadPart)parts.get(i);
					                prog += Math.min(100, part.progress);
					                if(part.status == 4 || part.status == 3)
					                {
					                    error = true;
					                }
					            }
					        	if(prog/partCount>=99 || error)
					        		break;
					            BuildFlags.sleepMs(1000);
					        }while(true);
		        		}
		        		catch(Exception e)
		        		{
		        			e.printStackTrace();
		        		}
		        	}
		        }).start();
			}	
			else if(BuildFlags.hasNativeDialog())
			{
		        ProgressDialog.showProgress();
		        //periodically check for progress and update the dialog 
				new Thread(new Runnable(){
		        	public void run(){
		        		try
		        		{
					        do
					        {
					        	int prog = 0;
								boolean error = false;
					            for(int i=0; i<Downloader.this.partCount; ++i)
					            {
					                DownloadPart part = (DownloadPart)parts.get(i);
					                prog += Math.min(100, part.progress);
					                if(part.status == 4 || part.status == 3)
					                {
					                    error = true;
					                }
					            }
					        	// Copied into a final local because the anonymous Runnable may
					        	// capture only effectively final variables, and prog changes each
					        	// pass.
					        	final int snapshot = prog / partCount;
						        Utility.runOnMainThread(new Runnable(){
							        public void run(){
							    		ProgressDialog.getInstance().setProgress(snapshot);
							        }
						        });
					            if(!AppHub.isDebug())
					            	System.out.println("[ABM-E][CLD] Setting progress of AAndroid progress dialog "+snapshot);
					        	// Stops at 99 rather than 100 because the truncated average
					        	// may never reach 100. Also stops once any part fails.
					        	if(snapshot>=99 || error)
					        		break;
					            BuildFlags.sleepMs(1000);
					        }while(true);
		        		}
		        		catch(Exception e)
		        		{
		        			e.printStackTrace();
		        		}
		        	}
		        }).start();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
