/*
 * Sends one GET, POST or DELETE request over HttpURLConnection on a worker thread and exposes the
 * outcome through volatile public fields. send waits for any earlier run to finish and resets
 * state through cleanup. It then builds the final URL and starts a thread that executes run. run
 * opens the connection, writes the POST body, checks the status and reads the body into result. On
 * a 302 it calls send again with the Location header. cancel tears down the streams, connection
 * and wake lock, and run calls it on every exit except a redirect.
 */
package com.solsatra.federation;

import com.solsatra.android.wrapper.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one request at a time on its own thread. Callers poll done, result and exception; the
 * fields are volatile, so they are read without locking.
 */
public final class HttpRequest implements Runnable {

    /**
     * Holds the last exception caught by run, cancel or waitUntilIdle; cleanup does not clear it.
     */
    public volatile Exception exception;
    /**
     * run sets this to true when it stops on a null URL, a null POST query, a rejected status or
     * an exception; send and cleanup set it back to false.
     */
    public volatile boolean done;
    
    public volatile int responseCode;
    public volatile String responseMessage;
    public volatile String result;
    
    private Thread thread;
    
    /**
     * 0 is GET, 1 is POST and 2 is DELETE, matching the index into const_request in send.
     */
    private int method;
    private byte buffer [] = new byte [1024];    
    private HttpURLConnection connection;
 
    private OutputStream outputStream;    
    private InputStream inputStream;
    
    /**
     * True from send until run or cancel clears it; waitUntilIdle polls it.
     */
    private volatile boolean running;
    private boolean cancelled;    
    /**
     * Set before run re-sends on a 302, so run's finally block skips cancel, which would otherwise
     * set cancelled on the freshly started request.
     */
    private boolean redirected;
    private boolean failed;
    
    private byte body [];
    private String url;    
    private String query;    
    private String contentType = "application/x-www-form-urlencoded";
    /**
     * The instance hash code as text, used in the log strings and in toString.
     */
    private String tag = "" + hashCode();
    
    /**
     * run passes null, so the result is the collected bytes decoded as UTF-8; a non-null argument
     * is stored as the result itself. Resetting the stream empties it afterwards.
     */
    private synchronized void storeResult(ByteArrayOutputStream outputStream, String encoding) throws UnsupportedEncodingException
    {
		if(encoding != null)
		{
			result = encoding;
		}
		else
		{
			result = outputStream.toString("UTF-8");
		}
		
		outputStream.reset();
    }
    
    /**
     * Strip http(s) or other scheme from a URL.
     * 
     * @param url The URL
     * @return The URL with the scheme stripped
     */
    private static String stripScheme(final String url) {
    	return url.substring(getScheme(url).length() + 3);
    }

    /**
     * Get scheme from a URL.
     * 
     * @param url The URL
     * @return The scheme, or null if there wasn't one
     */
    private static String getScheme(final String url) {
    	final int index = url.indexOf("://");
    	return (index != -1) ? url.substring(0, index) : null;
    }

    /**
     * Get the host (with the port, if any) from a URL.
     * 
     * @param url The URL
     * @return The URL without the scheme and the path
     */
    private static String getHost(String url) {
    	if (getScheme(url) != null) {
    		url = stripScheme(url);
    	}
    	final int index = url.indexOf("/");
    	return url.substring(0, index != -1 ? index : url.length());
    }

    /**
     * The cancelled flag stops a second teardown. Close and disconnect failures are stored in
     * exception instead of being thrown. References, running and thread are cleared and the wake
     * lock is released even when there was no connection.
     */
    private synchronized void cancel()
	{
    	if(cancelled)
		{
			return;
		}
		
		cancelled = true;
		
		if(connection != null)
		{
			new StringBuilder("HTTP:[").append(tag).append("]: cancel");
			try
			{
				if(inputStream != null)
				{
					// Uses the same monitor as run when it assigns inputStream.
					synchronized (connection)
					{
						inputStream.close();
					}
				}
			}
			catch(Exception e)
			{
				exception = e;
			}
			if(connection != null)
			{
				try
				{
					synchronized (connection)
					{
						connection.disconnect();
					}
				}
				catch(Exception e)
				{
					exception = e;
				}
			}
			if(outputStream != null)
			{
				try
				{
					synchronized (outputStream)
					{
						outputStream.close();
					}
				}
				catch(Exception e)
				{
					exception = e;
				}
				outputStream = null;
			}
		}
	
		inputStream = null;
		connection = null;
		running = false;
		thread = null;
		AppContext.releaseWakeLock();
		failed = false;
	}

    /**
     * wait needs the monitor of this, hence the synchronized block; it rechecks running every 50
     * ms.
     */
    private void waitUntilIdle()
	{
		while(running)
		{
			try
			{
				synchronized(HttpRequest.this)
				{
					wait(50);
				}
			}
			catch(Exception e)
			{
				exception = e;
			}
		}
	}

    /**
     * method indexes const_request first, so a value outside 0 to 2 throws before any state
     * changes.
     */
    public final void send(String url, String query, int method)
	{
    	this.method = method;
		
		String [] const_request = new String[] {"GET", "POST", "DELETE"};
		new StringBuilder("HTTP:[").append(tag).append("]: ").append(const_request[method]).append(": url [").append(url).append("] [")
				.append(query).append("] ");
  	        
		waitUntilIdle();
		cleanup();
		
		running = true;
		cancelled = false;
		
		// POST keeps the query apart as the request body; other methods append it to the URL.
		if(method == 1) //if POST
		{
			this.url = url; 
			this.query = query;
		}
		else
		{
			if(query != null	&& !"".equals(query))
			{
				this.url = url + ((!(query.startsWith("?"))	&& !(url.endsWith("?"))) ? "?" : "") + query;
			}
			else
			{
				this.url = url; 
			}
		}
		
		done = false;		
		thread = new Thread(this);
		thread.start();
	}

    /**
     * Leaves exception, responseCode and responseMessage untouched.
     */
    public final void cleanup()
	{
		cancel();
		done = false;
		result = null;
		body = null;
	}

    @Override
    public final void run()
    {
		System.currentTimeMillis();
		if(this.url == null)
		{
			new StringBuilder("HTTP:[").append(tag).append("]: run: URL is null");
			this.failed = true;
			cancel();
			done = true;
			this.running = false;
			return;
		}
		else if((this.method == 1) && (this.query == null))
		{
			new StringBuilder("HTTP:[").append(tag).append("]: run: Query is null");
			this.failed = true;
			cancel();
			done = true;
			this.running = false;
			return;
		}
		
		try
		{
			String port = null;
			
			done = false;
			
			new StringBuilder("HTTP:[").append(tag).append("]: run:connecting to [").append(this.url).append("]");
		
			if(cancelled)
			{
				this.running = false;
				return;
			}
			
			String sheme = null;
			String host = null;
			
			sheme = getScheme(this.url);
			host  = getHost(this.url);
			port = null;
			
			// The host keeps only the part before the colon; the port is taken from the same host
			// text below.
			final int indexhost = host.indexOf(":");
			if (indexhost != -1) 
			{
				host = host.substring(0, indexhost);
			}
			
			String auxhost = null;
			
			auxhost = getHost(this.url);
			final int index = auxhost.indexOf(":");
			if (index != -1)
			{
				port = auxhost.substring(index + 1, auxhost.length());
			}
			
			String url = this.url;
			if (getScheme(url) != null) 
			{
				url = stripScheme(url);
			}
			final int paramOffset = url.indexOf("/");
			// This local value is the path and query string from the first slash, for example
			// "/p?a=1", or "" when there is none.
			final String query = paramOffset != -1 ? url.substring(paramOffset) : "";
			
			// With no explicit port, https uses 443 and every other scheme uses 80.
			if (port == null) 
			{
				if ("https".equals(sheme))
				{
					port = "443";
				} 
				else 
				{
					port = "80";
				}
			}
			
			connection = (HttpURLConnection) new URL(sheme, host,
					Integer.parseInt(port), query).openConnection();
								
			if(this.method == 1)
		 		connection.setDoOutput( true );
			else
				connection.setDoOutput(false);
			
			if(this.method == 2)
				connection.setRequestMethod("DELETE"); 
	        
	        if(this.method == 1)
	        	connection.setRequestMethod("POST"); 
	        else if(this.method == 0)
	        	connection.setRequestMethod("GET");
			
			if(method == 1)
			{
				connection.setRequestProperty("Content-Type", contentType);
				
				String postString;
				postString = this.query;
				 
				// Uses the default charset, and Content-Length is the byte count rather than the
				// character count.
				byte[] postBytes = postString.getBytes();
				connection.setRequestProperty("Content-Length",String.valueOf(postBytes.length));
				
				outputStream = connection.getOutputStream();
				
				outputStream.write(postBytes);
				outputStream.flush();
	        }			
			
			new StringBuilder("HTTP:[").append(tag).append("]: run: receive");
			
			responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            connection.getDate();
            
            // running is cleared before send, so waitUntilIdle returns at once when this worker
            // thread re-sends. Other 3xx codes fall into the error branch.
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) 
            {
            	// Follow the redirect with the same query and method
                this.running = false;
            	this.redirected = true;
                final String newUrl = connection.getHeaderField("Location");
                this.send(newUrl, this.query, this.method);
            	return;
            } 
            else if(responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_ACCEPTED)
			{
				new StringBuilder("HTTP:[").append(tag).append("]:  Error: response code: ").append(responseCode);
				new StringBuilder("HTTP:[").append(tag).append("]:  Error: message: ").append(responseMessage);
				this.failed = true;
				cancel();
				done = true;
				this.running = false;
				return;
			} 
			
			if(cancelled)
			{
				this.running = false;
				return;
			}
			
			synchronized (connection)
			{
				inputStream = connection.getInputStream();
			}
			
			Thread.yield();
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			
			int i = 0;
			// cancelled is checked before each read, so a cancel stops the loop between chunks of
			// up to 1024 bytes.
			do
			{
				if(cancelled)
				{
					this.running = false;
					return;
				}
				
				i = inputStream.read(buffer, 0, 1024);
				if(i == -1)
					break;
				
				stream.write(buffer, 0, i);
			} while(true);
			
			new StringBuilder("HTTP:[").append(tag).append("]: run: received [").append(stream.toString())
					.append("]");
			new StringBuilder("HTTP:[").append(tag).append("]: run: total bytes read: [").append(stream.size())
					.append("]");
			
			storeResult(stream,null);
		}		
		catch (Exception e)
		{
			new StringBuilder("HTTP:[").append(tag).append("]: run: exception : ").append(e.toString());
			e.printStackTrace();
			done = true;
			this.running = false;
			exception = e;
		}
		finally
		{
			new StringBuilder("HTTP:[").append(tag).append("]: run: finally");
			
			// On failure paths cancel has already run, so this call returns at once because
			// cancelled is set; on success it releases the connection and the wake lock.
			if(!redirected)
			{
				this.failed = true;
				cancel();
			}
			redirected = false;
		}
	}

    @Override
    public final String toString()
	{
		// url is the value built in send, with the query already appended for GET and DELETE.
		return tag + ": " + url;
	}
}
