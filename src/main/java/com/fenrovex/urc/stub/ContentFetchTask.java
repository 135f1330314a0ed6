/*
 * Downloads the text at one URL on a background thread for URCStubActivity and shows the
 * activity's loading dialog while the request runs. fetchContent stores the body in content on
 * success. On failure it passes the exception to the activity's handleError, and content is never
 * assigned. onPostExecute then closes the dialog and hands content to handleResponse, so a null
 * there stands for a failed fetch.
 */
package com.fenrovex.urc.stub;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ContentFetchTask extends AsyncTask {
	
	private URCStubActivity activity;
	private String content;
	
	ContentFetchTask(final URCStubActivity activity) {
		this.activity = activity;
	}
	
	
	private Long fetchContent(URL... url) { 
	    Long result = 0L;
	    
	    HttpClient client = new DefaultHttpClient();  
	    HttpGet get;
	    
	    try {
			get = new HttpGet(url[0].toURI());
			HttpResponse  response = client.execute(get);  
		    StatusLine statusLine = response.getStatusLine();
		    int statusCode = statusLine.getStatusCode();
		    // Only status 200 is read. Any other status closes the body stream and becomes an
		    // IOException carrying the reason phrase, so it takes the same error path as a network
		    // failure.
		    if(statusCode == 200){
				     
		    	InputStream is = response.getEntity().getContent();  
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
		    	StringBuilder builder = new StringBuilder();   
		    	String line;   
		    	while ((line = reader.readLine()) != null)  
		    	{   
		    		// readLine drops line endings, so each line gets a newline added back and the
		    		// stored body ends with one.
		    		builder.append(line + "\n");  
		    	}  
		    	is.close();
		    	content = builder.toString();
		    } else {
		    	response.getEntity().getContent().close();
		    	throw new IOException(statusLine.getReasonPhrase());
		    }
		    result = 1L;
		} catch (Exception e) {
			activity.handleError(e);
		} finally {
			// Releases the connection on every path, with the client made for this fetch.
			client.getConnectionManager().shutdown();
		}
		
	    return result; 
	} // fetchContent
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return fetchContent((URL) params[0]);
	}
	
	@Override
	protected final void onPostExecute(Object obj) {
		activity.removeDialog(URCStubActivity.LOAD_DIALOG);
		activity.handleResponse(content);
	}
	
	@Override
	protected final void onPreExecute() {
		activity.showDialog(URCStubActivity.LOAD_DIALOG);
	}
	
} // ContentFetchTask
