/*
 * Holds one process-wide HttpClient setup: shared parameters built in a static block, one
 * thread-safe connection manager and one singleton client created lazily with double-checked
 * locking. getHttpClient returns the singleton, while getMultiHttpClient builds a fresh client on
 * the same manager and parameters. Both close expired connections before returning. shutdown
 * clears the manager and client so the next getHttpClient rebuilds them.
 */
package com.zalmevik.hitv.http;

import com.zalmevik.hitv.logging.HiLog;

import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientPool {
	private static final int CONNECT_TIMEOUT = 10000; // 设置连接超时时间
	private static final int READ_TIMEOUT = 10000; // 设置读取超时时间
	/**
	 * volatile lets the double-checked locking in getCm and getHttpClient publish fully built
	 * objects to other threads.
	 */
	private static volatile ThreadSafeClientConnManager cm = null;
	private static HttpParams httpParams = null;
	private static volatile DefaultHttpClient client =null;
	private static SchemeRegistry schemeRegistry = null;
	public static final int MAX_REDIRECTS   = 50;
	public static final int RETRYTIMES   = 3;
	//只执行一次.不会产生静态变量问题
	static {
		// These parameters are shared by the manager and every client, so later changes through
		// setConnectTimeout reach all of them.
		httpParams=new BasicHttpParams();
		//设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
		// 设置socket缓冲区尺寸
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		// 设置 http.tcp.nodelay 参数
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		// 设置每route最大连接数
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(100);
		// Up to 100 connections per host route and 200 in total, with 10-second connect and read
		// timeouts by default.
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(httpParams, 200);
		// 设置协议版本
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(httpParams,"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83)AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		// 注册 http/https 协议
		schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

	}

	private static ThreadSafeClientConnManager getCm()
	{
		if(cm == null)
		{
			synchronized (HttpClientPool.class) {
				if(cm == null)
				{
					cm   = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
				}
			}
		}
		return cm;
		
	}
	public static DefaultHttpClient getHttpClient()
	{
		// Reading client once into a local avoids a second volatile read; the lock and recheck
		// ensure only one client is built even under concurrent first calls.
		DefaultHttpClient c = client;
		if(c==null)
		{
			synchronized (HttpClientPool.class) {
				c = client;
				if (c==null)
				{
					c = new DefaultHttpClient(getCm(), httpParams);
					c.setHttpRequestRetryHandler(new HttpRequestRetryHandlerImpl());
					setClientRedirectParams(c);
					client = c;
				}
			}
		}
		// Runs on every call, so stale pooled connections are dropped before each request.
		c.getConnectionManager().closeExpiredConnections();
		return c;
		
	}
	/**
	 * Zero means keep the current value, e.g. setConnectTimeout(5000, 0) sets a 5-second connect
	 * timeout and leaves the read timeout as it was.
	 */
	public static void setConnectTimeout(int connectTimeOut,int readTimeOut) 
	{
		if(connectTimeOut!=0){
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeOut);
		}
		if(readTimeOut!=0)
		{
			HttpConnectionParams.setSoTimeout(httpParams, readTimeOut);
		}
		// Creates the singleton if needed and gives it the shared parameters.
		HttpClientPool.getHttpClient().setParams(httpParams);
	}
	/**
	 * Each call returns a new client, but all of them share the one connection manager and its
	 * limits.
	 */
	public static DefaultHttpClient getMultiHttpClient()
	{
		ThreadSafeClientConnManager manager = getCm();
		DefaultHttpClient client =  new DefaultHttpClient(manager, httpParams);
		client.setHttpRequestRetryHandler(new HttpRequestRetryHandlerImpl());
		setClientRedirectParams(client);
		HiLog.v("total clients in pool : "+manager.getConnectionsInPool());
		manager.closeExpiredConnections();
		return client;
		
	}
	private static void setClientRedirectParams(DefaultHttpClient defaultClient)
	{
		defaultClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS,true);
		// Redirects are followed automatically up to 50 hops, and a chain may revisit a URL.
		defaultClient.getParams().setIntParameter(ClientPNames.MAX_REDIRECTS, MAX_REDIRECTS);
		defaultClient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);

	}
	/**
	 * Does nothing if no manager was created yet; otherwise all pooled connections are closed and
	 * both fields are cleared for lazy rebuilding.
	 */
	public static void shutdown() 
	{
		if (cm!=null)
		{
			cm.shutdown();
			cm=null;
			client=null;
			HiLog.v("rlease all connections done !");
			
		}
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Unlike shutdown, this leaves cm and client set.
		if (cm!=null)
		{
			cm.shutdown();
			HiLog.v("rlease all connections done !");

		}
	}
	
}
