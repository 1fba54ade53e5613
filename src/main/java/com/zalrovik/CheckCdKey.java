/*
 * Checks a CD key against a server without blocking the caller and reports the reply through an
 * Android Handler. checkCdKey starts a worker thread, which POSTs the key as form field "cdKey"
 * via getPost, parses the reply body as an integer, and posts a message with what set to
 * HANDLER_MESSAGE and arg1 set to that integer. A request that fails, an empty body or a body that
 * is not a number all give -1.
 */
package com.zalrovik;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CheckCdKey {
	/**
	 * The message's what code, which lets the handler's receiver recognise this result.
	 */
	public final static int HANDLER_MESSAGE = 182453;
	
	/**
	 * Returns at once; the result arrives later on the handler's thread.
	 */
	public static void checkCdKey(Handler handler, String url, String cdKey) {
		CheckCdKeyThread cdKeyThread = new CheckCdKeyThread(handler, url, cdKey);
		cdKeyThread.start();
	}
	
	/**
	 * Blocks until the reply arrives; posts the params form-encoded in UTF-8 through a new client
	 * and returns the body, or null when there is no entity; network errors go to the caller.
	 */
	public static String getPost(String url, List<NameValuePair> params)throws ClientProtocolException, IOException{
		HttpClient client = new DefaultHttpClient();  
        HttpPost post = new HttpPost(url);  
        
        UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
        post.setEntity(ent);
        // Execute HTTP Post Request  
        HttpResponse responsePOST = client.execute(post);  
        HttpEntity resEntity = responsePOST.getEntity();  
        if (resEntity != null) {  
            return EntityUtils.toString(resEntity);  
        }else{
        	return null;
        }  
	}

	private static class CheckCdKeyThread extends Thread {
		private Handler handler;
		private String url;
		private String cdKey;

		private CheckCdKeyThread(Handler handler, String url, String cdKey) {
			this.handler = handler;
			this.url = url;
			this.cdKey = cdKey;
		}

		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cdKey", cdKey));

			// Stays -1 unless the body parses: body "3" gives 3, while "ok" or "3\n" throw
			// NumberFormatException and leave -1.
			int result_int = -1;
			try {
				String result = getPost(url, params);
				if (result != null && !result.equals("")) {
					result_int = Integer.parseInt(result);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			// Sent after each caught failure too, so the handler always gets one reply; arg2 is
			// always 0.
			handler.obtainMessage(HANDLER_MESSAGE, result_int, 0).sendToTarget();
		}
	}
}
