/*
 * Retrofit interface for the validation calls. One is a GET to plugin/validate, resolved against
 * the client's base URL, with the device details as query parameters. The other is a GET to a full
 * URL used as given.
 */
package com.zoho.remotecontrolplugin.interfaces;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Validation {
    /**
     * isPlugin is sent as true or false, and Retrofit leaves null string parameters out of the
     * query.
     */
    @GET("plugin/validate")
    Call<ResponseBody> validatePluginToken(@Query("encripKey") String encripKey,
                                           @Query("deviceType") String deviceType,
                                           @Query("sdkVersion") String sdkVersion,
                                           @Query("osVersion") String osVersion,
                                           @Query("sessionKey") String sessionKey,
                                           @Query("isPlugin") boolean isPlugin,
                                           @Query("manufacturer") String manufacturer,
                                           @Query("model") String model);

    @GET
    Call<ResponseBody> validatePluginTokenWithUrl(@Url String url);
}
