/*
 * Sends GET, form POST and JSON POST requests through the shared client from HttpClientPool and
 * returns either the decoded response body or just the HTTP status code. Body methods read the
 * entity in the given charset, pass it through CommonTools.decodeUnicode and always consume the
 * entity so the pooled connection is released. Status-code methods abort the request once the
 * status is read and return -1 for a blank URL or any exception. getString and postString retry
 * themselves recursively on an IOException, up to HttpClientPool.RETRYTIMES more attempts.
 */
package com.zalmevik.hitv.http;

import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.CommonTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HttpClient处理器，实现对HTTP GET/POST的访问，并取得服务器相对应的响应内容信息.
 */
public class HttpClientHandler {

	
    /**
     * An IOException whose message is matched here by CommonTools.isExist is not retried by
     * getString or postString.
     */
    public static String[] ignoreErrors = new String[]
            {
                    // in some cases, there's no valid IP address.
                    "No route to host",
            };
	
	/**
	 * Get请求操作，返回服务器响应String
	 * 
	 * @param url
	 * 请求的URL地址
	 * @param encode
	 * 编码格式(UTF-8/GBK)
	 */
	public static String getString(String url, String encode) 
	{	
		// Starts the retry counter at 0, so with RETRYTIMES of 3 one call makes up to four
		// attempts.
		return getString( url,encode,0) ;
	
	}
	/**
	 * Returns the status of a GET without reading the body, or -1 for a null or empty URL or any
	 * exception.
	 */
	public static int getStringStatusCode(String url, String encode)
	{
		int errorCode = -1;
		HiLog.d("HttpClientHandler  request : " +  url);
		if (url == null)
		{
			return errorCode;
		}
		if (url.equals(""))
		{
			return errorCode;
		}
		HttpGet  httpGet    = new HttpGet(url);
		try
		{
			DefaultHttpClient client = HttpClientPool.getHttpClient();
			HttpResponse httpResponse = client.execute(httpGet);
			int status       = httpResponse.getStatusLine().getStatusCode();
			// Aborting right after reading the status drops the unread body and frees the
			// connection for the pool.
			httpGet.abort();

			return status;
		}
		catch (Exception exp)
		{
			// 取消本次请求
			httpGet.abort();
			exp.printStackTrace();
			HiLog.e("error in handle request ");
		}
		return errorCode;	
	}
	/**
	 * Returns "" for a blank URL, null for a non-200 status or a failed attempt that is not
	 * retried, otherwise the decoded body; a null entity on a 200 response also yields null.
	 */
	private static String getString(String url, String encode,int RetryTimes) 
	{
		HiLog.d("HttpClientHandler  request : " +  url);
		if (url == null)
		{
			return "";
		}
		if (url.equals(""))
		{
			return "";
		}
		
		HttpGet  httpGet    = new HttpGet(url);
		String responseInfo = null;
		try
		{
			DefaultHttpClient client = HttpClientPool.getHttpClient();
			HttpResponse httpResponse = client.execute(httpGet);
			// 检查状态码 200
			int status       = httpResponse.getStatusLine().getStatusCode();
			// Any status but 200, including redirects the client did not follow, is treated as
			// failure and returns null without retrying.
			if (status != HttpStatus.SC_OK) 
			{
				HiLog.e("error in request ,errorcode:" + status );	
				httpGet.abort();
				return null;
			}
			// 取得返回的字符串
			HttpEntity entity = httpResponse.getEntity();

			if ( entity != null )
			{
				try
				{			
					responseInfo = EntityUtils.toString( entity, encode );
					String result = CommonTools.decodeUnicode(responseInfo);
			        responseInfo = result;
				}
				finally
				{
					// 消耗响应内容，释放连接
					entity.consumeContent();
				}
			}
		}
		catch (Exception exp)
		{
			// 取消本次请求
			httpGet.abort();
			exp.printStackTrace();
			HiLog.e("error in handle request ");
			// Only an IOException is retried, e.g. with RetryTimes 3 the check 3 < 3 fails and the
			// null response is returned; a non-IO exception returns null at once.
			if(exp instanceof IOException)
			{
				HiLog.i("error in getString:" +  exp.getMessage());
				if(!CommonTools.isExist(exp.getMessage(), ignoreErrors, true) && RetryTimes < HttpClientPool.RETRYTIMES){
	    			HiLog.v("try to retry times: "+RetryTimes+" connections:"+url);
	    			responseInfo = getString(url,encode,RetryTimes+1);
	    		}
			}
		}
		return responseInfo;
	}
	
	/**
	 * Post请求操作，返回服务器响应String
	 * 
	 * @param url
	 * 请求的URL地址
	 * @param request
	 * 请求入参
	 * @param encode
	 * 编码格式(UTF-8/GBK)
	 */
	public static String postString(String url, Map<String, String> request, String encode) 
	{
		// Same as getString but posts the map as a URL-encoded form body; retries the same way, up
		// to RETRYTIMES more attempts.
		return postString( url,request, encode,0) ;
	}
	
	private static String postString(String url, Map<String, String> request, String encode,int RetryTimes) 
	{
		if (url == null)
		{			
			return "";
		}
		if (url.equals(""))
		{			
			return "";
		}	
		
		// postParameter is built only for the debug log below; the request itself sends
		// nameValuePairs as the form body.
		StringBuilder postParameter = new StringBuilder();
		postParameter.append(url);
		postParameter.append("?");

		String responseInfo = null;
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		if ( request != null && !request.isEmpty() )
		{
			for (Entry<String, String> entry : request.entrySet()) 
			{
				String name = entry.getKey();
				String value = entry.getValue();
				// A null map value is sent as an empty field, e.g. {a=null} posts "a=".
				if( value == null)
				{
					value="";
				}
				nameValuePairs.add(new BasicNameValuePair(name, value));
				postParameter.append(name);
				postParameter.append("=");
				postParameter.append(value);
				postParameter.append("&");
			}		
		}
		try
		{
			
		// Logging serializes the form entity twice; any failure there is only printed, so it never
		// stops the request.
		HiLog.d("HttpClientHandler  request : " +  url +" postParameter:"+postParameter.toString() +" EntityUtils:"+EntityUtils.toString(new UrlEncodedFormEntity(nameValuePairs,encode))+" decode:"+URLDecoder.decode(EntityUtils.toString(new UrlEncodedFormEntity(nameValuePairs,encode)),"UTF-8") );		
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The client is fetched before the try, so nothing here aborts a request if fetching the
		// client throws.
		DefaultHttpClient client = HttpClientPool.getHttpClient();
		HttpPost   httpPost =new HttpPost(url);	
		try
		{
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,encode));
			HttpResponse httpResponse = client.execute(httpPost);	
			//  处理响应      
            int status = httpResponse.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) 
			{
				HiLog.e("error in request ,errorcode:" + status );	
				httpPost.abort();
				return null;
			}
			HttpEntity entity = httpResponse.getEntity();
			if ( entity != null )
			{
				try
				{					
					responseInfo = EntityUtils.toString( entity, encode );
					String result = CommonTools.decodeUnicode(responseInfo);
			        responseInfo = result;
				}
				finally
				{
					// 消耗响应内容，释放连接
					entity.consumeContent();
				}
			}
			
		}
		 catch (Exception exp)
		 {
			// 取消本次请求
			httpPost.abort();
	        exp.printStackTrace();
	        HiLog.e("error in handle request"+httpPost.getURI().toString());
	    	// Retries on the same terms as getString, resending the whole form with RetryTimes one
	    	// higher.
	    	if(exp instanceof IOException && !CommonTools.isExist(exp.getMessage(), ignoreErrors, true) && RetryTimes < HttpClientPool.RETRYTIMES){
    			HiLog.v("try to retry post times: "+RetryTimes+" connections:"+url);
    			responseInfo = postString(url,request,encode,RetryTimes+1);
    		 }
	    }
		return responseInfo;
	}
	
	/**
	 * Form POST that returns only the status code, or -1 for a blank URL or any exception; it
	 * never retries.
	 */
	public static int postStringStatusCode(String url, Map<String, String> request, String encode)
	{
		int errorCode = -1;
		if (url == null)
		{			
			return errorCode;
		}
		if (url.equals(""))
		{			
			return errorCode;
		}	
		
		StringBuilder postParameter = new StringBuilder();
		postParameter.append(url);
		postParameter.append("?");

		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		if ( request != null && !request.isEmpty() )
		{
			for (Entry<String, String> entry : request.entrySet()) 
			{
				String name = entry.getKey();
				String value = entry.getValue();
				if( value == null)
				{
					value="";
				}
				nameValuePairs.add(new BasicNameValuePair(name, value));
				postParameter.append(name);
				postParameter.append("=");
				postParameter.append(value);
				postParameter.append("&");
			}		
		}
		try
		{
			
		HiLog.d("HttpClientHandler  request : " +  url +" postParameter:"+postParameter.toString() +" EntityUtils:"+EntityUtils.toString(new UrlEncodedFormEntity(nameValuePairs,encode))+" decode:"+URLDecoder.decode(EntityUtils.toString(new UrlEncodedFormEntity(nameValuePairs,encode)),"UTF-8") );		
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		DefaultHttpClient client = HttpClientPool.getHttpClient();
		HttpPost   httpPost =new HttpPost(url);	
		try
		{
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,encode));
			HttpResponse httpResponse = client.execute(httpPost);	
			//  处理响应      
            int status = httpResponse.getStatusLine().getStatusCode();
			// Aborting after reading the status discards the body and releases the pooled
			// connection.
			httpPost.abort();
			return status;
			
		}
		 catch (Exception exp)
		 {
			// 取消本次请求
			httpPost.abort();
	        exp.printStackTrace();
	        HiLog.e("error in handle request"+httpPost.getURI().toString());
	    }
		return errorCode;
	}
	/**
	 * Posts json as an application/json body in the given charset; returns "" for a blank URL and
	 * null for a non-200 status or any exception, with no retry.
	 */
	public static String postJsonString(String url, String json, String encode) 
	{	
		if (url == null)
		{			
			return "";
		}
		if (url.equals(""))
		{			
			return "";
		}	
		
		String responseInfo = null;
		// The url?json text is built only for the log; the JSON travels in the request body.
		HiLog.d("HttpClientHandler  request : " +  url +" postjsonParameter:"+url+"?"+json );	
	
		
		DefaultHttpClient client = HttpClientPool.getHttpClient();
		HttpPost   httpPost =new HttpPost(url);	
		try
		{
			
			StringEntity strEntity    = new StringEntity(json,encode);

        	strEntity.setContentType("application/json");

        	httpPost.setEntity(strEntity);
			HttpResponse httpResponse = client.execute(httpPost);	
			//  处理响应      
            int status = httpResponse.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) 
			{
				HiLog.e("error in request ,errorcode:" + status );	
				httpPost.abort();
				return null; 
			}
			HttpEntity entity = httpResponse.getEntity();
			if ( entity != null )
			{
				try
				{					
					responseInfo = EntityUtils.toString( entity, encode );
					String result = CommonTools.decodeUnicode(responseInfo);
			        responseInfo = result;
				}
				finally
				{
					// 消耗响应内容，释放连接
					entity.consumeContent();
				}
			}
			
		}
		 catch (Exception exp)
		{
			// 取消本次请求
			httpPost.abort();
	        exp.printStackTrace();
	        HiLog.e("error in handle request");
	    }
		return responseInfo;
	}
	/**
	 * JSON POST that returns only the status code, or -1 for a blank URL or any exception; there
	 * is no retry.
	 */
	public static int postJsonStringStatusCode(String url, String json, String encode)
	{
		int errorCode = -1;
		if (url == null)
		{			
			return errorCode;
		}
		if (url.equals(""))
		{			
			return errorCode;
		}	
		
		HiLog.d("HttpClientHandler  request : " +  url +" postjsonParameter:"+url+"?"+json );	
	
		
		DefaultHttpClient client = HttpClientPool.getHttpClient();
		HttpPost   httpPost =new HttpPost(url);	
		try
		{
			
			StringEntity strEntity    = new StringEntity(json,encode);

        	strEntity.setContentType("application/json");

        	httpPost.setEntity(strEntity);
			HttpResponse httpResponse = client.execute(httpPost);	
			//  处理响应      
            int status = httpResponse.getStatusLine().getStatusCode();
			// Abort after reading the status so the connection returns to the pool without reading
			// the body.
			httpPost.abort();
			return status;		
		}
		 catch (Exception exp)
		 {
			// 取消本次请求
			httpPost.abort();
	        exp.printStackTrace();
	        HiLog.e("error in handle request");
	    }
		return errorCode;
	}


}
