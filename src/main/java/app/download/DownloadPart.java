/*
 * Fetches one inclusive byte range of a URL into its own temp file. When that file already exists,
 * the part appends to it, so an interrupted part resumes where it stopped. download() only sends
 * the request through FileResolver's HTTP client and returns; the response listener then copies
 * the body in 1024-byte chunks and updates progress, so callers poll status and progress from
 * other threads. Status is 1 while running and 2 once the body has been copied to its end. It is 3
 * after a bad response code, an error, a network failure, or cancellation through cancelCheck.
 */
package app.download;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpParametersUtils;
import files.FileResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Download a given part of a file - can be wholly downloaded or combined with other parts of the file
 */
public class DownloadPart
{
    public int status;
    public int progress;
    public long rangeStart;
    public long rangeEnd;
    public String url;
    public FileHandle tempFile;
    public Map params;
    public boolean post;
    public Intro cancelCheck;
    public boolean resumed = false;

    public DownloadPart(String url, FileHandle tempFile, long rangeStart, long rangeEnd)
    {
        this.url = url;
        this.tempFile = tempFile;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }
    
    public void download()
    {
    	if(!AppHub.isDebug())
    		System.out.println("[ABM-E][CLD] DownloadPart->download:"+url+", byte_range="+rangeStart+"-"+rangeEnd);
        status = 1;
        
        // rangeStart is advanced in place by the existing temp length, so after a resume the
        // fields describe only the bytes still to fetch.
        resumed = false;
        try
        {
	        //Resume a previous download
	        if(tempFile.exists())
	        {
	        	if(!AppHub.isDebug())
	        		System.out.println("[[ABM-E][CLD] DownloadPart file detected: resuming..."+tempFile.length());
	        	// Example: range 0-1023 and a tempFile.length() of 400 make the request Bytes=400-1023.
	        	rangeStart += tempFile.length();
	        	resumed = true;
	        	// Example: range 0-1023 with a 1024-byte temp file gives rangeStart 1024, which is
	        	// past rangeEnd, so the part is marked done without sending a request.
	        	if(rangeStart > rangeEnd)
	        	{
	        		progress = 100;
	        		status = 2;
	        		return;
	        	}
	        }
	        
        	Net.HttpRequest httpRequest = new Net.HttpRequest(post ? Net.HttpMethods.POST : Net.HttpMethods.GET);
            // Both ends are inclusive, matching how Downloader assigns ranges.
            httpRequest.setHeader("Range", "Bytes=" + rangeStart+"-"+rangeEnd);
            httpRequest.setUrl(url);
            // Timeout in milliseconds, so thirty seconds.
            httpRequest.setTimeOut(30000);
            if(params != null)
                httpRequest.setContent(HttpParametersUtils.convertHttpParameters(params));
            FileResolver.prepare();
            FileResolver.httpClient.send(httpRequest, new Net.HttpResponseListener()
            {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse)
                {
                    long bytesRead = 0;
                    OutputStream out = null;
                    int responseCode;
                    InputStream in = null;
                    try
                    {
                        responseCode = httpResponse.getStatus().getStatusCode();
                        // 206 answers the Range request. A 200 carries the whole file from byte 0,
                        // so it is accepted only for a request that starts there.
                        if (responseCode == 206 || (responseCode == 200 && rangeStart == 0))
                        {
                        	// One less than the inclusive byte count. For 400-1023 it is 623 while
                        	// 624 bytes arrive, so progress ends at 100 after the int cast. For a
                        	// resumed part, both this and bytesRead cover only the remaining
                        	// bytes.
                        	long contentLength = rangeEnd-rangeStart;
                            in = httpResponse.getResultAsStream();
                            // Appends when resuming so the earlier bytes are kept; otherwise it
                            // starts a new file.
                            out = tempFile.write(resumed);
                            byte buffer[] = new byte[1024];
                            int ret = 0;
                            boolean cancelled = false;
                            while ((ret = in.read(buffer, 0, 1024)) != -1) 
                            {
                                out.write(buffer, 0, ret);
                                bytesRead += ret;
                                progress = (int)((double)bytesRead/contentLength*100);
                                // Checked after every chunk. Bytes already written stay in the
                                // temp file, so a later download() of this range resumes from
                                // them.
                                if(cancelCheck != null && cancelCheck.shouldAbort())
                                {
                                	cancelled = true;
                                	break;
                                }
                            }
                            in.close();
                            out.close();
                            if(cancelled)
                            {
                            	status = 3;
                            	if(!AppHub.isDebug())
                            		System.out.println("[ABM-E][CLD]DownloadPart force timeout");
                            }
                            else
                            	status = 2;
                            if(!AppHub.isDebug())
                            	System.out.println("[ABM-E][CLD] bytes read "+bytesRead);
                        }
                        else 
                        {
                        	if(!AppHub.isDebug())
                        		System.out.println("[ABM-E][CLD] Response Failed exception "+url);
                        	status = 3;
                        }
                    } 
                    catch (Throwable e) 
                    {
                		if(!AppHub.isDebug())
                			System.out.println("ABM-E][CLD] Response Failed exception "+url);
                        e.printStackTrace();
                        status = 3;
                    } 
                    finally 
                    {
                        try {
                            if(in!=null)
                                in.close();
                            if(out!=null)
                                out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Whatever happened above, the handler never leaves status at 1: anything
                        // other than 2 becomes 3.
                        if(status != 2)
                        	status = 3;
                    }
                }

				// Called when the request fails without a usable response; marking the part failed
				// lets pollers stop waiting.
				@Override
				public void failed(Throwable e)
				{
					if(!AppHub.isDebug())
						System.out.println("[ABM-E][CLD] Response Failed Failed "+url);
					e.printStackTrace();
					status = 3;
				}

				// A cancelled request counts as failed.
				@Override
				public void cancelled()
				{
					status = 3;
				}
            });
        }
        catch(Exception e)
        {
            // Errors while building or sending the request also mark the part failed.
            e.printStackTrace();
            status = 3;
        }
    }
}
