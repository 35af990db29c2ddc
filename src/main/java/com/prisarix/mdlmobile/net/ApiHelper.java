/*
 * Builds and caches Retrofit clients for the server API and reports this device's details to it.
 * The base URLs come from string resources, overridden by values stored in the active account.
 * They can be replaced later with setSources, which drops the cached clients so the next getApi or
 * getUnsecuredApi call rebuilds them. Secured calls pass through LogInterceptor, then
 * AuthInterceptor. AuthInterceptor swaps the literal authtoken path segment for the account token;
 * when the server marks the user invalid or answers 401, it fetches a fresh token and resends the
 * request once.
 */
package com.prisarix.mdlmobile.net;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.application.MdlMobile;
import com.prisarix.mdlmobile.authentication.AccountHelper;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.data.model.entity.MobileDevice;
import com.prisarix.mdlmobile.data.model.entity.SuccessResult;
import com.prisarix.mdlmobile.generic.Utils;
import com.prisarix.mdlmobile.net.exception.ApiTokenNotAvailableException;
import com.prisarix.mdlmobile.authentication.AccountAuthenticator;
import com.newrelic.agent.android.NewRelic;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiHelper {
    /**
     * Response header the server uses to flag a rejected user; AuthInterceptor reads a missing
     * header as "true", so only an explicit "false" or a 401 starts a token refresh.
     */
    private static final String HEADER_USER_VALID = "X-UserStillValid";
    private String baseApi;
    private String baseWeb;
    private String baseTagAssignmentApi;
    /**
     * Lazily built clients; null means the next getter call builds a new one, which is why
     * setSources clears them.
     */
    private MdlApi mdlApi = null;
    private MdlApi mdlUnsecured = null;
    private MdlApi mdlPublicMobile = null;
    private boolean testValid = false;

    private final static String TAG = "ApiHelper";
    private static ApiHelper instance;

    /**
     * The first call builds the shared instance, reading resources and account data at that
     * moment; base URL changes after that go through setSources.
     */
    public static ApiHelper instance() {
        if (instance == null) {
            instance = new ApiHelper();
        }
        return instance;
    }

    private ApiHelper() {
        /* Set the base urls */
        baseApi = MdlMobile.getContext().getString(R.string.prod_base_api);
        baseWeb = MdlMobile.getContext().getString(R.string.prod_base_web);
        baseTagAssignmentApi = MdlMobile.getContext().getString(R.string.prod_base_tagassignment);

        /* override with from preferences */
        String prefBaseApi = AccountHelper.instance().getUserData(AccountAuthenticator.KEY_MDL_API_HOST);
        // Only null is checked, so a stored empty string still replaces the resource default.
        if(prefBaseApi != null){
            baseApi = prefBaseApi;
        }

        String prefBaseWeb = AccountHelper.instance().getUserData(AccountAuthenticator.KEY_MDL_WEB_HOST);
        if(prefBaseWeb != null){
            baseWeb = prefBaseWeb;
        }

        String prefBaseTagAssignmentApi = AccountHelper.instance().getUserData(AccountAuthenticator.KEY_MDL_TAG_HOST);
        if(prefBaseTagAssignmentApi != null){
            baseTagAssignmentApi = prefBaseTagAssignmentApi;
        }
    }

    /**
     * Each Retrofit instance fixes its base URL when built, so the cached clients must be cleared
     * or the old hosts would keep being used. Returns this so calls can chain, as in setSources(a,
     * b, c).getApi().
     */
    public ApiHelper setSources(String baseApi, String baseWeb, String baseTagAssignmentApi){
        this.baseApi = baseApi;
        this.baseWeb = baseWeb;
        this.baseTagAssignmentApi = baseTagAssignmentApi;
        mdlApi = null;
        mdlUnsecured = null;
        mdlPublicMobile = null;
        return this;
    }

    public MdlApi getApi() {
        if (mdlApi == null) {
            Log.d(TAG, "->getApi using "+baseApi);
            // Interceptors run in the order added, so LogInterceptor sees and logs the request
            // with the authtoken placeholder before the token is inserted, while the response it
            // logs is the final one after any resend. Only the connect timeout is set; read and
            // write use OkHttp's defaults.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LogInterceptor())

                    /* Set to the AuthInterceptor to resuplly a api key that has expired */
                    .addInterceptor(new AuthInterceptor())

                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();

            mdlApi = new Retrofit.Builder()
                    .baseUrl(baseApi)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(MdlApi.class);
        }
        return mdlApi;
    }

    public MdlApi getUnsecuredApi() {
        if (mdlUnsecured == null) {
            Log.d(TAG, "->getUnsecuredApi using "+baseApi);
            // Without AuthInterceptor the authtoken segment is sent literally, so this client fits
            // endpoints that carry no token, such as login.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LogInterceptor())
                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();

            mdlUnsecured = new Retrofit.Builder()
                    .baseUrl(baseApi)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(MdlApi.class);
        }
        return mdlUnsecured;
    }

    public boolean updateDevice() throws IOException {
        // The call below runs synchronously, so this must be called off the Android main thread;
        // network failures surface as IOException.
        MobileDevice mdlDevice = new MobileDevice();
        mdlDevice.AppVersion = String.valueOf(Utils.getAppVersion());
        mdlDevice.DeviceId = Repo.instance().getDeviceId();
        mdlDevice.DeviceType = 2;
        mdlDevice.UserName = AccountHelper.instance().getActiveAccountName();
        // NotificationId and GcmId both take the same registration id.
        mdlDevice.NotificationId = Repo.instance().getGCMRegistrationId();
        mdlDevice.GcmId = Repo.instance().getGCMRegistrationId();
        mdlDevice.ApnId = null;
        mdlDevice.OsVersion = Build.VERSION.RELEASE;
        mdlDevice.IsDev = false;
        // Both permission flags reflect the grant state at the moment of the call.
        mdlDevice.HasCameraPermission =  (ContextCompat.checkSelfPermission(MdlMobile.getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        mdlDevice.HasLocationPermission = (ContextCompat.checkSelfPermission(MdlMobile.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        // The "false" argument fills the {isdev} path segment, matching IsDev above. Retrofit
        // gives a null body for non-2xx responses, so those return false just like a result whose
        // success flag is false.
        SuccessResult result = getApi().updateDevice(mdlDevice, "false").execute().body();
        return result != null && result.success;
    }

    public String getWebBaseUrl() {
        return baseWeb;
    }

    /* Authenticator that rebuilds a bad url with a new token */
    protected class MdlAuthenticator implements Authenticator {
        /**
         * Invalidates the cached token, fetches a new one, or falls back to a string resource when
         * none comes back. It then rewrites the failed request's URL from its host and path, with
         * the token put in place of the first path segment.
         */
        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            Log.d(TAG, "->MdlAuthenticator->authenticate: "+route.toString());
            AccountHelper accountHelper = AccountHelper.instance();
            accountHelper.invalidateToken();
            String newtoken = accountHelper.getAuthToken();
            newtoken = newtoken == null ? MdlMobile.getContext().getString(R.string.api_missing_token) : newtoken;
            Request request = response.request();

            Log.d(TAG+".authenticate","bad url:"+request.url().toString());
            URL oldUrl = request.url().url();
            HttpUrl newUrl = new HttpUrl.Builder()
                                    .host(oldUrl.getHost())
                                    .encodedPath(oldUrl.getPath())
                                    .setEncodedPathSegment(0, newtoken)
                                    .build();
            Log.d(TAG+".authenticate","new url:"+newUrl.toString());


            return request.newBuilder()
                    .url(newUrl)
                    .build();
        }

        /**
         * Same first-segment swap on a plain string: "old/users" with token "t" splits to [old,
         * users] and joins back as "t/users".
         */
        protected String getNewPath(String path, String newToken) {
            String[] segments = path.split("/");
            segments[0] = newToken;
            return TextUtils.join("/", segments);
        }

        public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
            return null;
        }
    }

    /* Interceptor that puts the api token into the url and resends with a new token when the user is rejected */
    private class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = null;
            try {
                Log.d(TAG,"->AuthInterceptor->intercept url: "+request.url());
                AccountHelper accountHelper = AccountHelper.instance();
                String token = accountHelper.getAuthToken();
                // authorizedRequest returns null for paths without the authtoken segment, which
                // are then sent unchanged; a null token on a path that has the segment throws and
                // ends in the catch below.
                Request authRequest = authorizedRequest(request, token);
                if (authRequest == null) {
                    response = chain.proceed(request);
                }
                else {
                    Log.d(TAG,"->AuthInterceptor->intercept modified url: "+authRequest.url());
                    response = chain.proceed(authRequest);

                    /* determine if we need to resubmit with a new api token */
                    String isValidUser = response.header(HEADER_USER_VALID, "true");
                    Log.d(TAG,"->AuthInterceptor->intercept "+authRequest.url()+" "+HEADER_USER_VALID+" Value: "+isValidUser);
                    // Either signal leads to at most one resend in this call, since nothing here
                    // loops.
                    if (isValidUser.equals("false") || response.code() == 401) {
                        // responseCount is 1 plus the follow-ups OkHttp already chained, such as
                        // redirects. A direct reply (1) or one with a single redirect (2) allows
                        // the resend; longer chains keep the rejected response.
                        if (responseCount(response) <= 2) {
                            Log.d(TAG,"->AuthInterceptor->intercept fetching new token");
                            // The token is non-null here, because authorizedRequest would have
                            // thrown otherwise, and refreshToken relies on that when it compares
                            // tokens.
                            String refreshToken = refreshToken(token);
                            // Built from the original request, which still holds the placeholder
                            // segment, since the rewritten authRequest no longer contains it.
                            authRequest = authorizedRequest(request, refreshToken);
                            Log.d(TAG,"->AuthInterceptor->intercept resending url "+authRequest.url());
                            // The first response is closed before proceeding again so its
                            // connection is released.
                            response.close();
                            response = chain.proceed(authRequest);
                        }
                    }
                }
            } catch (Exception e) {
                // Every failure, including a missing token, is reported to New Relic and logged
                // instead of being rethrown.
                NewRelic.recordHandledException(e);
                Log.e(TAG,"->AuthInterceptor->intercept "+e.getLocalizedMessage());
                e.printStackTrace();
            }
            return response;
        }

        private Request authorizedRequest(Request request, String token) throws Exception {
            Request authRequest = null;
            List<String> segments = request.url().pathSegments();
            // indexOf finds the first matching segment wherever it sits: segments [x, authtoken,
            // logout] give index 1 and become [x, token, logout].
            int pathIndex = segments.indexOf(MdlApi.AUTH_TOKEN_SEGMENT);
            if (pathIndex >= 0) {
                if (token != null) {
                    HttpUrl newUrl = request.url().newBuilder()
                            .setPathSegment(pathIndex, token)
                            .build();

                    authRequest = request.newBuilder().url(newUrl).build();
                }
                else {
                    throw new ApiTokenNotAvailableException();
                }
            }
            return authRequest;
        }

        /**
         * Synchronized so that concurrent rejected calls through the same client refresh only
         * once. A thread that arrives after another has already replaced the token sees current
         * differ from prior and reuses it, instead of invalidating the new token.
         */
        private synchronized String refreshToken(String priorToken) {
            AccountHelper accountHelper = AccountHelper.instance();
            String currentToken = accountHelper.getAuthToken();
            if (!priorToken.equals(currentToken)) {
                return currentToken;
            }
            accountHelper.invalidateToken();
            return accountHelper.getAuthToken();
        }

        /**
         * Counts this response plus each earlier one linked through priorResponse; a response with
         * one prior returns 2.
         */
        private int responseCount(Response response) {
            int result = 1;
            while ((response = response.priorResponse()) != null) {
                result++;
            }
            return result;
        }
    }

    /* Logging interceptor to take a look at the request and response */
    protected class LogInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            /* login bodies carry credentials and session tokens, keep them out of the log */
            boolean hideBody = request.url().pathSegments().contains("validate_login");
            long t1 = System.nanoTime();
            // Request bodies are printed only for POST, which OkHttp always gives a body, and
            // never for login.
            Log.d(TAG, "->LogInterceptor->intercept: "+String.format("%s request: %s %s \n headers: %s", request.method(), request.url().toString(),
                    request.method().equals("POST") && !hideBody ? "\n body: "+bodyToString(request): "",request.headers().toMultimap().toString()));
            Response response = chain.proceed(request);
            // string() reads the whole body into memory and consumes it, so a new body is built
            // from the text below; otherwise the caller would receive a stream that was already
            // read.
            String newResponseBody = response.body().string();

            long t2 = System.nanoTime();
            Log.d(TAG,"->LogInterceptor->intercept: "+String.format("Received %s response from: %s \n with body: %s \n headers : %s", response.message(), response.request().url().toString(), hideBody ? "" : newResponseBody, response.headers().toString()));

            // Keeps the original content type so converters decode the text the same way.
            ResponseBody body = ResponseBody.create(response.body().contentType(), newResponseBody);
            return response.newBuilder().body(body).build();
        }

        private String bodyToString(final Request request){
            try {
                // Writes the body of a rebuilt request into an in-memory okio Buffer and decodes
                // it as UTF-8; an IOException yields the text "did not work" instead of failing
                // the request.
                final Request copy = request.newBuilder().build();
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            } catch (final IOException e) {
                return "did not work";
            }
        }
    }

    private class TestInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);

            // Overwrites the validity header with "false" on each response, so an AuthInterceptor
            // that receives it takes the refresh-and-resend path on every call.
            return response.newBuilder().header(HEADER_USER_VALID,"false").build();
        }
    }
}
