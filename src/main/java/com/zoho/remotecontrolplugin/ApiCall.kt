/*
 * Runs a network check that decides whether the plugin may serve a bound client, and records the
 * verdict in private shared preferences. A caller enters through checkPluginValidation or
 * checkPluginValidationWithUrl. Both skip the network when the base URL contains "null" or "-1",
 * and also skip it when serverTokenSignature reads as true, storing true directly. Otherwise a
 * Retrofit service built for that call enqueues a request whose callback lands in onAPIResponse or
 * onAPIFailure, and every outcome funnels into onTokenValidationResponse, which writes the stored
 * flag and then either unbinds the caller or records success and injects license keys.
 * isPluginValid reads the flag back and reset clears the whole preferences file.
 */
package com.zoho.remotecontrolplugin

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Messenger
import android.util.Base64
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.zoho.remotecontrolplugin.interfaces.CustomInjection
import com.zoho.remotecontrolplugin.interfaces.Validation
import com.zoho.remotecontrolplugin.logging.DefaultLogger
import com.zoho.remotecontrolplugin.util.RsaEncryptionUtil
import com.zoho.remotecontrolplugin.util.ValidationUtil
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A single-value enum, so INSTANCE is the one shared holder of the URL and preference names below,
 * and their mutable values are seen by every caller.
 */
internal enum class ApiCall  {
    INSTANCE ;


    /**
     * Fallback base URL, used when the caller passes an empty base URL and again when Retrofit
     * rejects the one given.
     */
    internal var API_BASE_URL = "https://assist.example"

    /**
     * Name of the private SharedPreferences file that holds the verdict; reset clears every key in
     * it.
     */
    internal var PREFS_FILE_NAME : String =  "PLUGIN_VERIFIER"

    /**
     * Key under which the latest validation verdict is stored as a Boolean.
     */
    internal var IS_PLUGIN_VALID : String  =  "IS_PLUGIN_VERIFIER"


    /**
     * Builds a fresh Retrofit for every request: a new client builder with long timeouts, a
     * User-Agent rewrite, the shared logging interceptor, and Gson for bodies.
     */
    private  fun getRetrofitInstance(baseURL: String, userAgentHeader: String): Retrofit {
        val okHttpClientBuilder: OkHttpClient.Builder = getOkHttpClientBuilder()
        // logging lives in the companion object, so setting its level here affects every client
        // that has been built with it.
        logging.level = HttpLoggingInterceptor.Level.BODY
        okHttpClientBuilder
            .connectTimeout(40, TimeUnit.MINUTES).writeTimeout(40, TimeUnit.MINUTES)
            .readTimeout(40, TimeUnit.MINUTES)
        // Sets the caller-supplied User-Agent on every outgoing request; header() replaces any
        // existing value instead of adding a second one.
        okHttpClientBuilder.addInterceptor(Interceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("User-Agent", userAgentHeader)
                    .build()
            )
        })
        // Added after the header interceptor, so the logged request already carries the replaced
        // User-Agent.
        okHttpClientBuilder.addInterceptor(logging)

        // Retrofit.Builder.baseUrl throws IllegalArgumentException for a URL it cannot parse or
        // whose path does not end in a slash; the catch then retries with API_BASE_URL and the
        // same client settings.
        return try {
            Retrofit.Builder()
                .baseUrl(baseURL)
                .client(okHttpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        } catch (exception: IllegalArgumentException) {
            Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .client(okHttpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }

    /**
     * An empty base URL is swapped for API_BASE_URL before Retrofit sees it, while a non-empty URL
     * that Retrofit rejects still reaches the catch in getRetrofitInstance.
     */
    private  fun getPluginValidateService(baseURL: String, userAgentHeader: String): Validation {
        return getRetrofitInstance(
            baseURL.ifEmpty {
                API_BASE_URL
            }, userAgentHeader
        ).create(Validation::class.java)
    }

    private fun isNullOrEmptyOrMinusOne(url:String) : Boolean {
        val regex = Regex("null|-1", RegexOption.IGNORE_CASE)
        return regex.containsMatchIn(url)

    }
    /**
     * Validates the plugin token together with device details. The result is never returned; it
     * arrives later through binderCallback, pluginVerifier and the stored preference flag.
     */
    fun checkPluginValidation(
        context: Context,
        sessionKey: String?,
        baseUrl: String,
        encripKey: String,
        sdkVersion: String,
        deviceType: String,
        osVersion: String,
        isPlugin: String,
        manufacturer:String,
        model:String,
        header: String,
        serverTokenSignature: String,
        binderCallback: IBoundServiceCallback,
        pluginVerifier: PluginVerifier
    ) {
        DefaultLogger.info("checkPluginValidation",true)
        // When the URL is rejected, only logging happens: no callback is invoked and the stored
        // flag keeps its previous value.
        if (isNullOrEmptyOrMinusOne(baseUrl)) {
            DefaultLogger.info("checkPluginValidation:  URL is NULL or MINUS ",true)
            DefaultLogger.info("checkPluginValidation URL : ${baseUrl.isEmpty()}",true)
        }
        else {
            // toBoolean is true only for "true" in any case, so every other non-empty signature
            // still goes to the server.
            if (serverTokenSignature.isEmpty().not() && serverTokenSignature.toLowerCase()
                    .toBoolean()
            ) {
                // This short path sets the flag to true only; binderCallback is not called and
                // pluginVerifier's map is not updated.
                setPluginVerifier(context, serverTokenSignature.toLowerCase().toBoolean())
            } else {
                try {
                    // Building the service or the call can throw right away, and those failures
                    // are caught below as an invalid result, while network failures arrive later
                    // through onFailure.
                    getPluginValidateService(baseUrl, header).validatePluginToken(encripKey, deviceType, sdkVersion, osVersion,
                        sessionKey, isPlugin.toBoolean(), manufacturer,model)
                        .enqueue(object : Callback<ResponseBody> {
                            override fun onResponse(
                                call: Call<ResponseBody>,
                                response: Response<ResponseBody>
                            ) {
                                // Retrofit on Android delivers these callbacks on the main thread
                                // by default, which is where the toasts further down are shown.
                                onAPIResponse(context, call, response, binderCallback, pluginVerifier)
                            }

                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                onAPIFailure(context, call, t, binderCallback, pluginVerifier)
                            }
                        })
                } catch (exception: Exception) {
                    DefaultLogger.error("Validation call exception ", exception)
                    // Reporting invalid also stores false and unbinds the caller.
                    onTokenValidationResponse(
                        context,
                        false,
                        "Internal Error",
                        binderCallback,
                        pluginVerifier
                    )
                }
            }
        }
    }

    /**
     * Sends only the base URL itself to the validation endpoint; the URL guard, the signature
     * short path and the result handling match checkPluginValidation.
     */
    fun checkPluginValidationWithUrl(
        context: Context,
        sessionKey: String,
        baseUrl: String,
        header: String,
        serverTokenSignature: String,
        binderCallback: IBoundServiceCallback,
        pluginVerifier: PluginVerifier
    ) {
        if (isNullOrEmptyOrMinusOne(baseUrl)) {
            DefaultLogger.info("checkPluginValidationWithUrl:  URL is NULL or MINUS ",true)
            DefaultLogger.info("URL : ${baseUrl.isEmpty()}",true)
        }
        else {
            if (serverTokenSignature.isEmpty().not() && serverTokenSignature.toLowerCase()
                    .toBoolean()
            ) {
                setPluginVerifier(
                    context,
                    serverTokenSignature.toLowerCase().toBoolean()
                )
            } else {
                try {
                    DefaultLogger.info("Start service call",true)

                    // A failing toast must not stop the validation call
                    try {
                        RemoteControlPluginApplication.showToast("Start API")
                    } catch (exception: Exception) {
                    }
                    // baseUrl serves both as the Retrofit base and as the request argument.
                    getPluginValidateService(baseUrl, header).validatePluginTokenWithUrl(baseUrl)
                        .enqueue(object : Callback<ResponseBody> {
                            override fun onResponse(
                                call: Call<ResponseBody>,
                                response: Response<ResponseBody>
                            ) {
                                DefaultLogger.info("onAPIResponse",true)
                                onAPIResponse(context, call, response, binderCallback, pluginVerifier)
                            }

                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                DefaultLogger.info("onAPIFailure",true)

                                onAPIFailure(context, call, t, binderCallback, pluginVerifier)
                            }
                        })
                } catch (exception: Exception) {
                    DefaultLogger.error("Validation call exception ", exception)
                    exception.printStackTrace()
                    onTokenValidationResponse(
                        context,
                        false,
                        "Internal Error",
                        binderCallback,
                        pluginVerifier
                    )
                }
            }
        }

    }

    /**
     * Turns a completed HTTP exchange into a verdict. On 2xx the body is parsed into
     * AuthenticateResponse, and the encrypted pluginDetails must decrypt, report screenShare true,
     * pass ValidationUtil.isValidUid for the current sendingId and be unexpired before success is
     * reported. On any other status the error body is parsed and mapped to failure messages.
     */
    private fun onAPIResponse(
        context: Context,
        call: Call<ResponseBody>,
        response: Response<ResponseBody>,
        bindedCallback: IBoundServiceCallback?,
        verifier: IPluginVerifer
    ) {
        val gson = GsonBuilder().create()
        var authenticate: AuthenticateResponse? = null
        if (response.isSuccessful) {

            try {
                DefaultLogger.info("API:Success",true)

                // body().string() consumes the stream; an IOException while reading lands in the
                // outer catch and is reported with the 400 message.
                authenticate = gson.fromJson(
                    response.body()?.string(),
                    AuthenticateResponse::class.java
                )

                // Base64-decoded and then decrypted with RsaEncryptionUtil; it stays null when the
                // field is absent and is passed on only in the success case.
                val backwardCompatibilityKey = authenticate?.representation?.backwardCompatibilityKey?.let{
                    String(RsaEncryptionUtil.decryptByPublicKey(Base64.decode(it, Base64.DEFAULT)))
                }

                // When pluginDetails is null nothing is reported at all: no flag is written, no
                // unbind happens and no injection takes place.
                authenticate?.representation?.pluginDetails?.let {

                    try {
                        val pluginDetailsKey = String(
                            RsaEncryptionUtil.decryptByPublicKey(
                                Base64.decode(
                                    it,
                                    Base64.DEFAULT
                                )
                            )
                        )
                        // The decrypted text is itself JSON; a decryption or parse failure here
                        // falls into the catch below as "Plugin details corrupted".
                        val pluginDetails = gson.fromJson(pluginDetailsKey, PluginDetails::class.java)

                        // If pluginDetails or screenShare is null, the chain yields null, which
                        // never equals "true", so the generic Server Error branch runs; "TRUE"
                        // passes after lowercasing.
                        if(pluginDetails?.screenShare?.toLowerCase().equals("true")){
                            // Checks the verifier's current sendingId against the app id and
                            // certificate carried in the decrypted details.
                            if(ValidationUtil.isValidUid(context,verifier.sendingId, pluginDetails.appID, pluginDetails.certificate)){
                                // expiry is compared with epoch milliseconds: with expiry 1000, a
                                // clock of 999 passes and a clock of 1000 counts as expired.
                                if(System.currentTimeMillis() < (pluginDetails.expiry)){
                                    DefaultLogger.info("Validated",true)
                                    // The only success report; it passes the details and the
                                    // decrypted key so the license keys can be injected.
                                    onTokenValidationResponse(
                                        context,
                                        true,
                                        "SUCCESS",
                                        bindedCallback,
                                        verifier,
                                        pluginDetails,
                                        backwardCompatibilityKey
                                    )
                                    RemoteControlPluginApplication.showToast("Valid Session")
                                }else{
                                    DefaultLogger.info("Validate error - Expired",true)
                                    onTokenValidationResponse(
                                            context,
                                            false,
                                            "Server Error - Expired",
                                            bindedCallback,
                                            verifier
                                    )
                                    RemoteControlPluginApplication.showToast("Validate error - Expired")
                                }
                            }else{
                                DefaultLogger.info("Validate error - Invalid details: " + pluginDetails.appID + " : " + pluginDetails.certificate, true)
                                DefaultLogger.info("Validate error - Invalid details",true)
                                onTokenValidationResponse(
                                        context,
                                        false,
                                        "Server Error - Invalid details",
                                        bindedCallback,
                                        verifier
                                )
                                RemoteControlPluginApplication.showToast("Validate error - Invalid details")
                            }
                        }else{
                            DefaultLogger.info("Validate error",true)
                            onTokenValidationResponse(
                                context,
                                false,
                                "Server Error",
                                bindedCallback,
                                verifier
                            )
                            RemoteControlPluginApplication.showToast("Validate error")
                        }


                    } catch (exception: Exception) {
                        DefaultLogger.error("Exception:" + exception.message)
                        onTokenValidationResponse(
                            context,
                            false,
                            "Plugin details corrupted",
                            bindedCallback,
                            verifier
                        )
                        RemoteControlPluginApplication.showToast("Validate exception")

                    }


                }

            } catch (exception: IOException) {
                DefaultLogger.error("Exception:" + exception.message)
                onTokenValidationResponse(
                    context,
                    false,
                    "HTTP Status 400 – Bad Request",
                    bindedCallback,
                    verifier
                )
                RemoteControlPluginApplication.showToast("Validate error code : 400")
            }

        } else {
            DefaultLogger.info("onAPIResponse error",true)
            response.errorBody()
            try {
                authenticate = gson.fromJson(
                    response.errorBody()?.string(),
                    AuthenticateResponse::class.java
                )
                // Only the listed status codes are reported here; any other status relies on the
                // error body handled next.
                when (response.code()) {
                    500, 1000, 1011, 2000 -> {
                        DefaultLogger.error(response.code().toString())
                        onTokenValidationResponse(
                            context,
                            false,
                            response.code().toString() + " : GateWayError",
                            bindedCallback,
                            verifier
                        )
                        RemoteControlPluginApplication.showToast("Validate error code : ${response.code()}")
                    }
                }

                // Runs after the status switch, so a listed status whose body also parses to an
                // error reports twice, and an unlisted status with no parsed error reports
                // nothing.
                authenticate?.error?.let {
                    when (it.errorCode) {
                        "500", "1000", "1011", "2000" -> {
                            DefaultLogger.error("Error:" + response.code())
                            // A null message skips both the report and its toast.
                            authenticate?.error?.message?.let { it1 ->
                                onTokenValidationResponse(
                                    context,
                                    false,
                                    it1,
                                    bindedCallback,
                                    verifier
                                )
                                RemoteControlPluginApplication.showToast("Validate error code : ${authenticate?.error?.errorCode}")
                            }
                        }
                        else -> {
                            DefaultLogger.error(response.code().toString())
                            // Here the toast below is shown even when the message is null and no
                            // report was made.
                            authenticate?.error?.message?.let { it1 ->
                                onTokenValidationResponse(
                                    context,
                                    false,
                                    it1,
                                    bindedCallback,
                                    verifier
                                )
                            }
                            RemoteControlPluginApplication.showToast("Validate error code : ${authenticate?.error?.errorCode}")

                        }
                    }
                }

            } catch (exception: IllegalStateException) {
                onTokenValidationResponse(
                    context,
                    false,
                    "Internal Error",
                    bindedCallback,
                    verifier
                )
                RemoteControlPluginApplication.showToast("Validate exception:i")
                DefaultLogger.error(exception.message)
            } catch (exception: JsonSyntaxException) {
                // Malformed JSON in the error body ends here as an invalid result.
                DefaultLogger.error(exception.message)
                onTokenValidationResponse(
                    context,
                    false,
                    "Internal error.",
                    bindedCallback,
                    verifier
                )
                RemoteControlPluginApplication.showToast("Validate exception:J")
            } catch (exception: IOException) {
                DefaultLogger.error(exception.message)
                onTokenValidationResponse(
                    context,
                    false,
                    "Internal error ",
                    bindedCallback,
                    verifier
                )
                RemoteControlPluginApplication.showToast("Validate exception:IO")
            }
        }
    }

    /**
     * Handles network-level failures such as timeouts or unreachable hosts by always reporting
     * invalid; an exception thrown while reporting is only logged.
     */
    private fun onAPIFailure(
        context: Context,
        call: Call<ResponseBody>,
        t: Throwable,
        bindedCallback: IBoundServiceCallback?,
        verifier: IPluginVerifer
    ) {
        try {
            DefaultLogger.error(t.message)
            onTokenValidationResponse(
                context,
                false,
                "Internal Error",
                bindedCallback,
                verifier
            )
            RemoteControlPluginApplication.showToast("Validate Error: API")

        } catch (e: Exception) {
            DefaultLogger.error(e.message)
        }
    }

    /**
     * Single sink for every verdict. It toasts error unless it equals "SUCCESS", stores isValid,
     * and then either unbinds the caller or records success for verifier.sendingId and passes the
     * keys to setupInjection. pluginDetails and backwardCompatibilityKey are supplied only on the
     * success path.
     */
    private fun onTokenValidationResponse(
        context: Context,
        isValid: Boolean,
        error: String?,
        bindedCallback: IBoundServiceCallback?,
        verifier: IPluginVerifer,
        pluginDetails: PluginDetails? = null,
        backwardCompatibilityKey : String? = null){
        DefaultLogger.info("onTokenValidationResponse: $isValid",true)
        if (error != "SUCCESS") {
            Toast.makeText(context,error, Toast.LENGTH_SHORT).show()
        }
        // Stored before the callbacks run, so isPluginValid already reflects this verdict even if
        // unbinding or injection then throws.
        setPluginVerifier(context, isValid)
        try {
            if (!isValid) {
                DefaultLogger.info("Service unbind",true)
                bindedCallback?.unBindService()
                RemoteControlPluginApplication.showToast("hit UN_BIND service")
            } else {
                val data = Bundle()
                data.putString("SIGNED", Build.MANUFACTURER + " : " + isValid)
                // Marks the current sendingId as verified in the shared map; a later failed
                // verdict does not remove an earlier true entry.
                verifier.verifier.put(verifier.sendingId, true)
                val customInjection: MutableMap<String, Any> = HashMap()
                pluginDetails?.licenseKey?.let {
                    customInjection.put("ELM_LICENSE_KEY", it)
                }

                backwardCompatibilityKey?.let {
                    customInjection.put("BACKWARD_COMPATIBILITY_KEY", it.toString())
                }

                DefaultLogger.info("professionalLicenseKey "+ (pluginDetails?.professionalLicenseKey!= null),true)
                // Always present in the map, as an empty string when there is no professional key,
                // whereas the two keys above are left out when null.
                customInjection.put("PROFESSIONAL_LICENSE_KEY", pluginDetails?.professionalLicenseKey?: "")

                // setupInjection runs only when the application context implements
                // CustomInjection; otherwise the map is dropped without notice.
                DefaultLogger.info("onTokenValidationResponse: setupInjection$isValid",true)
                (context.applicationContext as? CustomInjection)?.setupInjection(customInjection)
                DefaultLogger.info("Service Bind",true)
                RemoteControlPluginApplication.showToast("BIND")
            }
        } catch (e: Exception) {
            DefaultLogger.info("onTokenValidationResponse error",true)
            DefaultLogger.error(e.message)
            RemoteControlPluginApplication.showToast("BINDED_ERROR")
        }
    }


    /**
     * Reads the last stored verdict, which is false when nothing has been written yet or after
     * reset; this body never returns null.
     */
    fun isPluginValid(context: Context): Boolean? {
        context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).let{
            return it.getBoolean(IS_PLUGIN_VALID, false)
        }
    }

    /**
     * apply writes to disk asynchronously, but later reads from the same preferences see the new
     * value at once.
     */
    internal fun setPluginVerifier(context: Context, value: Boolean){
        try {
            DefaultLogger.info("setPluginVerifier",true)

            val editor: SharedPreferences.Editor? = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
            editor?.putBoolean(IS_PLUGIN_VALID, value)
            editor?.apply()
        } catch (exception: Exception) {
            DefaultLogger.error(exception.message)
        }
    }

    /**
     * Clears every key in the preferences file, so isPluginValid returns false until the next
     * verdict is stored.
     */
    fun reset(context: Context){
        try {
            DefaultLogger.info("reset",true)

            val editor: SharedPreferences.Editor? = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)?.edit()
            editor?.clear()
            editor?.apply()
        } catch (exception: Exception) {
            DefaultLogger.error(exception.message)
        }
    }

    /**
     * Returns a new builder on every call, so each Retrofit gets its own interceptor list; only
     * the logging interceptor is shared between them.
     */
    fun getOkHttpClientBuilder(): OkHttpClient.Builder {
        // Uses the platform's default certificate and hostname verification
        return OkHttpClient.Builder()
    }

    companion object {
        /**
         * One HttpLoggingInterceptor for all clients; level BODY logs headers and full request and
         * response bodies.
         */
        private val logging = HttpLoggingInterceptor()

    }


    /**
     * Supplied by the bound-service side; unBindService is called on every failed verdict.
     */
    interface  IBoundServiceCallback {
        fun unBindService()
        fun getMessenger(): Messenger?
    }

    /**
     * verifier maps a sending id to its verified state. sendingId is the caller currently being
     * checked, and it is read both by isValidUid and when success is recorded.
     */
    interface IPluginVerifer {
        val verifier: HashMap<Int, Boolean>
        var sendingId: Int
    }
}
