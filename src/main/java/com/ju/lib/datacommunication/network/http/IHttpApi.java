/*
 * Declares the entry points for HTTP requests: one factory per method, each returning a builder
 * that is configured and then sent with execute(), plus access to the client and its OkHttp
 * client.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostFormBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostStringBuilder;
import com.ju.lib.datacommunication.network.http.builder.PutBuilder;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;

import okhttp3.OkHttpClient;

/**
 * The requests the app makes, each started here and sent with execute().
 */
public interface IHttpApi {
    GetBuilder get();

    PostStringBuilder postString();

    PostFormBuilder postForm();

    PutBuilder put();

    HiHttpClient getHttpClient();

    OkHttpClient getOkHttpClient();
}
