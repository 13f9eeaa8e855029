/*
 * Fetches a URL with a blocking HTTP GET and returns the body on success, otherwise the status
 * line or the exception message. It extends Application, yet its one method is static and uses no
 * application state.
 */
package com.CYVITIX.BBVP;

import android.app.Application;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DetailLoading extends Application{

	public static String handleGet(String urls) {  
        String result;  
        try {  
        	
        	HttpParams httpParam = new BasicHttpParams();  
            // Connect and read waits are each capped at 20000 ms, so a stalled server ends the
            // call after about 20 seconds; the calling thread blocks meanwhile.
            HttpConnectionParams.setConnectionTimeout(httpParam, 20000);  
            HttpConnectionParams.setSoTimeout(httpParam, 20000);  
            HttpClientParams.setRedirecting(httpParam, true);
        	HttpClient httpClient = new DefaultHttpClient(httpParam);    
        	HttpGet httpGet = new HttpGet(urls);  
            HttpResponse response = httpClient.execute(httpGet);  
            
            int rspCode = response.getStatusLine().getStatusCode();  
            
            if (rspCode == HttpStatus.SC_OK) {  
                HttpEntity entity = response.getEntity();  
                result = EntityUtils.toString(entity, "UTF-8");
                System.out.println("成功");
            } else {  
                // A non-200 reply yields its status line text, e.g. a 404 gives a string like
                // HTTP/1.1 404 Not Found, so callers must tell it from a body by content.
                result = response.getStatusLine().toString();  
                System.out.println("失败");
            }  
            httpClient.getConnectionManager().shutdown();
            return result;  
        } catch (Exception e) {  
            // Any failure, such as a bad URL or a timeout, returns the exception message, which
            // may be null.
            return e.getMessage(); 
        }  
    } 
}
