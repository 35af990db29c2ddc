/*
 * A WebView that loads pages under the API's web base URL, lays a spinner or error overlay over
 * them, and sends links to a phone dialer, a custom app scheme or a session re-login POST. WebView
 * callbacks arrive in the inner MdlWebViewClient and MdlWebChromeClient. These skip data: loads,
 * check connectivity, titles and a per-page timer, and then call the outer protected hooks, which
 * update the overlay and pass events to an optional WebListener. The static flags steer the next
 * load(), and pageTimer and timedout carry the timeout from page start to page finish. setRootPath
 * should be called before loadRoot or a session re-login.
 */
package com.prisarix.mdlmobile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.application.MdlMobile;
import com.prisarix.mdlmobile.authentication.AccountHelper;
import com.prisarix.mdlmobile.controller.activity.MainTabs;
import com.prisarix.mdlmobile.controller.fragment.content.tagging.Tagging;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.data.model.entity.WebCredentials;
import com.prisarix.mdlmobile.generic.Utils;
import com.prisarix.mdlmobile.net.ApiHelper;
import com.prisarix.mdlmobile.authentication.AccountAuthenticator;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class MdlWebView extends WebView
{
    /**
     * Callbacks an owning screen can supply; each runs after MdlWebView's own handling, and the
     * value returned from willHandleMdlScheme is ignored.
     */
    public interface WebListener {
        //default onPageStarted and onPageFinished will always get called.
        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, String url);
        void onPageFinished(WebView view, String url);
        void onPageStarted(WebView view, String url, Bitmap favicon);
        boolean shouldOverrideUrlLoading(WebView view, String url);
        boolean willHandleMdlScheme(String action, String[] params);
    }

    /**
     * Process-wide flag read and cleared by load(); when set, the next load() re-posts stored
     * credentials instead of reloading.
     */
    public static boolean needsWebLogin = false;
    /**
     * When set, the next load() only clears this flag and leaves the current page untouched; it is
     * checked before needsWebLogin.
     */
    public static boolean switchingDealer = false;


    protected String TAG = "MdlWebView";
    /**
     * Resource strings read during field initialization, which runs after the WebView super
     * constructor and before init(); each is later matched with contains anywhere in a URL.
     */
    protected final String SCHEME_MDL = getResources().getString(R.string.mdl_scheme);
    protected String PATH_SESSION_REDIRECT = getResources().getString(R.string.path_session_redirect);
    protected String PATH_WEB_LOGIN = getResources().getString(R.string.path_web_login);


    protected WebListener listener;
    /**
     * Path appended to the web base URL by loadRoot, and the redirect target for a re-login when
     * the current URL has no usable path.
     */
    protected String rootPath;
    protected WebViewClient client;
    protected Overlay overlay = null;
    /**
     * One timer per page start, cancelled at the next start or at page finish.
     */
    protected Timer pageTimer;

    /**
     * Setters return this so they can be chained right after construction.
     */
    public MdlWebView setListener(WebListener listener){
        this.listener = listener;
        return this;
    }

    public MdlWebView setRootPath(String path){
        this.rootPath = path;
        return this;
    }

    public MdlWebView(Context context) {
        super(context);
        init();
    }

    public MdlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MdlWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MdlWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * Installs the inner clients so every navigation event passes through this view's protected
     * hooks; the overlay is built last because constructing it adds it as a child of this view.
     */
    protected void init(){
        client = new MdlWebViewClient();
        setWebViewClient(client);
        setWebChromeClient(new MdlWebChromeClient());

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch pages from the network instead of serving cached
        // copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());

        overlay = new Overlay(getContext());
    }

    /**
     * Picks what to do when the screen needs content, in order: a dealer switch wins over a
     * pending web login, an existing URL accepted by isValidUrl is reloaded, and anything else
     * loads the root page.
     */
    public void load(){

        if(switchingDealer){
            switchingDealer = false;
        } else if(needsWebLogin){
            needsWebLogin = false;
            willHandleSessionExpiration();
        } else if(getUrl() != null && isValidUrl(getUrl())) {
            reload();
        } else {
            loadRoot();
        }
    }
    /**
     * Needs rootPath set first; a null rootPath would be concatenated as the text "null".
     */
    public void loadRoot(){
        loadUrl(ApiHelper.instance().getWebBaseUrl() + rootPath);
    }

    /*
        web methods
     */
    protected WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, String url) {
        Log.d(TAG, "shouldInterceptRequest: " + url);

        // Null lets the WebView fetch the resource itself.
        if(listener != null) return listener.shouldInterceptRequest(view, request, url);
        else return null;
    }
    /**
     * Checks run in order: tel links open the dialer, the session-redirect path triggers a
     * re-login, the listener may claim the URL, then the custom scheme is handled. Returning true
     * keeps the WebView from loading the URL itself, so "tel:123" opens ACTION_DIAL with that
     * number and no page load.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "shouldOverrideUrlLoading " + url);

        if(url.startsWith("tel:")){
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
            return true;
        } else if(url.contains(PATH_SESSION_REDIRECT)){
            view.stopLoading();
            return willHandleSessionExpiration();
        } else if(listener != null && listener.shouldOverrideUrlLoading(view, url)){
            return true;
        } if(url != null && url.contains(SCHEME_MDL)){
            view.stopLoading();
            return willHandleMdlScheme(url);
        }

        return false;
    }

    /**
     * Treats the URL host as the action and the path segments as parameters: a host of act with
     * path /a/b gives action "act" and params {"a", "b"}, since indexOf("/") + 1 drops the leading
     * slash. An empty path leaves params null.
     */
    protected boolean willHandleMdlScheme(String url){
        URI uri = URI.create(url);
        String action = uri.getHost();

        //uri path is everything after host, this string contains slash in between host and rest
        String path = uri.getPath();
        String[] params = null;
        if(path != null && path.length() > 0)
            params = path.substring(path.indexOf("/") + 1).split("/");

        //scan action
        if(action.equals(getResources().getString(R.string.mdl_action_scan))){
            Tagging.instance.onScannerInputReceived("vin input received", params[0]);
            MainTabs.instance.selectTab(MainTabs.TAB_SCANNER);
            return true;
        }
        //settings action
        else if(action.equals(getResources().getString(R.string.mdl_action_settings))){
            MainTabs.instance.showSettings();
            return true;
        }
        //set badge action
        else if(action.equals(getResources().getString(R.string.mdl_action_setbadge))){
            Repo.instance().setBadgeCount(params[0]);
            MainTabs.instance.onSetBadges();
        }

        if(listener != null)
            listener.willHandleMdlScheme(action, params);

        // True for every action, so the WebView never tries to load a custom-scheme URL.
        return true;
    }

    /**
     * Rebuilds the web session by POSTing the stored email, password, dealer code and the current
     * page path as a form body to the login path. The work is posted to the view's queue, so it
     * runs on the UI thread after the current callback, for example after stopLoading in
     * shouldOverrideUrlLoading. Exceptions are only logged, and it always returns true so the
     * redirect URL is not loaded.
     */
    protected boolean willHandleSessionExpiration(){
        try{
            final String login = ApiHelper.instance().getWebBaseUrl() + PATH_WEB_LOGIN;
            final WebCredentials cred = AccountHelper.instance().getWebCredentials();

            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String redirectPath = null;
                        if(getUrl() != null) redirectPath = getRelative(getUrl());
                        // Falls back to rootPath when there is no current URL or its path can't be
                        // parsed.
                        if(redirectPath == null) redirectPath = rootPath;

                        // Strips one leading slash: "/inventory/list" becomes "inventory/list";
                        // replaceFirst touches only the first match.
                        if(redirectPath.startsWith("/"))
                            redirectPath = redirectPath.replaceFirst("/", "");


                        String creds = "Email=" + URLEncoder.encode(cred.Email, "UTF-8") +
                                "&Password=" + URLEncoder.encode(cred.PassWord, "UTF-8") +
                                "&RedirectHash=" + URLEncoder.encode(redirectPath, "UTF-8") +
                                "&dealerCode=" + URLEncoder.encode(AccountHelper.instance().getUserData(AccountAuthenticator.KEY_USER_DATA_DEALER_CODE), "UTF-8");

                        Log.d(TAG, "attempting to post credentials to: " + login);

                        // After URL encoding the form string is plain ASCII, so getBytes yields
                        // the same body under any default charset.
                        postUrl(login, creds.getBytes());
                    } catch (Exception e) {
                        Log.e(TAG, "error revalidating web session: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            Log.e(TAG, "error revalidating web session: " + e.getMessage());
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Shows a transparent overlay with only the spinner while the page loads; the message is
     * cleared so text from an earlier error does not stay on screen.
     */
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(TAG, "onPageStarted: " + url);

        overlay
                .setOverlayBackgroundColor(android.R.color.transparent)
                .useProgressBar(true)
                .setOverlayMessage("")
                .show();

        if(listener != null)
            listener.onPageStarted(view, url, favicon);

    }
    protected void onPageFinished(WebView view, String url) {
        Log.d(TAG, "onPageFinished: " + getUrl() + " title: " + getTitle());

        // The overlay is hidden only on a normal finish; error paths keep it visible through
        // onPageLoadError.
        overlay.hide();

            if(listener != null)
                listener.onPageFinished(view, url);

    }
    /**
     * Every error except no connection shows the generic ERROR_MESSAGE, so timed-out and not-found
     * pages look the same to the user; the spinner is hidden and the background turns opaque.
     */
    protected void onPageLoadError(WebView view, String url, String error){
        Log.d(TAG, "onPageLoadError: " + error);

        String message = ERROR_MESSAGE;
        if(error.equals(ERROR_NO_CONNECTION)) message = "Network Connection Required!";

        overlay.setOverlayBackgroundColor(R.color.mdl_web_blue)
                .setTextColor(R.color.mdl_offwhite)
                .setOverlayMessage(message)
                .useProgressBar(false)
                .show();
    }

    /**
     * Matched against page titles to spot error pages; ERROR_NO_CONNECTION serves only as an
     * internal code.
     */
    protected final String ERROR_TIMED_OUT = "Webpage not available", ERROR_NOT_FOUND = "Not Found", ERROR_NO_CONNECTION = "No Connection";


    protected class MdlWebViewClient extends WebViewClient{

        /**
         * Set by the timer on the UI thread and read then cleared in onPageFinished.
         */
        protected boolean timedout = false;

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
            return shouldInterceptRequest(view, request, request.getUrl().toString());
        }

        //only used below api 21, newer versions go through the WebResourceRequest signature
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // From API 21 on, the WebResourceRequest overload handles each request, so this
            // returns null to avoid handling it twice.
            if(Build.VERSION.SDK_INT < 21)
                return shouldInterceptRequest(view, null, url);
            else
                return null;
        }

        /**
         * Runs on a WebView background thread. When offline it posts stopLoading and the error
         * overlay to the UI thread and returns an empty response so nothing is fetched. Favicon
         * requests get an empty response too. request is null on the pre-21 path.
         */
        protected WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request, final String url) {
            if(url.contains(DATA_MIME_TYPE)) return null; //skip data loads
            else if(url.contains(".ico")) return new WebResourceResponse(null, null, null); //ignore icon requests

            if(!Utils.isConnected()){
                MdlWebView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopLoading();
                        onPageLoadError(view, url, ERROR_NO_CONNECTION);
                    }
                });
                return new WebResourceResponse(null, null, null);
            } else return MdlWebView.this.shouldInterceptRequest(view, request, url);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Data loads return false so the WebView shows them directly.
            if(url.contains(DATA_MIME_TYPE)) return false; //skip data loads
            return MdlWebView.this.shouldOverrideUrlLoading(view, url);
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.d(TAG, "onReceivedError: " + error);
            super.onReceivedError(view, request, error);
        }
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.d(TAG, "onReceivedHttpError: " + errorResponse.toString());
            super.onReceivedHttpError(view, request, errorResponse);
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Every page start restarts a 45000 ms timer; when it fires it sets timedout and stops
         * loading on the UI thread, so a later onPageFinished reports a timeout.
         */
        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            if(url.contains(DATA_MIME_TYPE)) return; //skip data loads

            MdlWebView.this.onPageStarted(view, url, favicon);

            // Cancelling the previous timer stops a timeout left over from an earlier page from
            // applying to this one.
            if(pageTimer != null){
                pageTimer.cancel();
                timedout = false;
            }

            //stop loading and mark as timed out after 45 seconds
            pageTimer = new Timer();
            pageTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            timedout = true;
                            view.stopLoading();
                        }
                    });
                }
            }, 45000);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // The timer is cancelled before the data: check, and because onPageStarted skips data
            // loads, showing the blank error page does not start a new timer.
            if(pageTimer != null) pageTimer.cancel();
            if(url.contains(DATA_MIME_TYPE)) return; //skip data loads
            // When offline the finish is ignored, leaving the overlay that the offline branch of
            // shouldInterceptRequest set.
            if(!Utils.isConnected()) return;

            // A timeout is either the timer's flag or the WebView's own error title; it shows the
            // timeout error and resets the flag. A "Not Found" title shows the not-found error,
            // and anything else counts as a normal finish.
            if(!timedout && !view.getTitle().contains(ERROR_TIMED_OUT)){
                if(view.getTitle().contains(ERROR_NOT_FOUND)){
                    onPageLoadError(view, url, ERROR_NOT_FOUND);
                } else {
                    MdlWebView.this.onPageFinished(view, url);
                }
            } else {
                timedout = false;
                onPageLoadError(view, url, ERROR_TIMED_OUT);
            }
        }

    }

    /**
     * Checks titles as they arrive, so error pages can be caught before onPageFinished.
     */
    protected class MdlWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d(TAG, "onReceivedTitle: " + title);

            String currentUrl = view.getUrl().toString();
            if(currentUrl != null && currentUrl.contains(DATA_MIME_TYPE)) return;

            // Titles reported for stylesheet, script and icon-font URLs are ignored.
            if(currentUrl.endsWith(".css") || currentUrl.endsWith(".js")) {
                return;
            } else if(currentUrl.toLowerCase().contains("fontawesome")){
                return;
            }

            String messageOverride = null;
            if(title.contains(ERROR_TIMED_OUT)) messageOverride = ERROR_TIMED_OUT;
            else if(title.contains(ERROR_NOT_FOUND)) messageOverride = ERROR_NOT_FOUND;

            if(messageOverride != null){
                // Replaces the error page with a blank data: page, which the client callbacks
                // skip, and then shows the error overlay.
                view.loadData("", DATA_MIME_TYPE, null);
                onPageLoadError(view, view.getUrl(), messageOverride);
            }
        }
    }

    /**
     * A full-size child layout holding a centered spinner with a message below it; it starts
     * invisible and is reconfigured through the chained setters before each show().
     */
    protected class Overlay extends RelativeLayout{
        ProgressBar bar = null;
        TextView mess = null;
        /**
         * Fixed ids let the message be placed BELOW the bar inside this RelativeLayout.
         */
        protected int barId = 243, messId = 244;

        public Overlay(Context context) {
            super(context);
            init();
        }
        public Overlay(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }
        public Overlay(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        protected void init(){
            setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLargeInverse);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            bar.setLayoutParams(params);
            bar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            bar.setId(barId);

            mess = new TextView(getContext());
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, barId);
            mess.setLayoutParams(params);
            mess.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
            mess.setTextColor(getResources().getColor(R.color.mdl_offwhite));
            mess.setId(messId);

            addView(bar);
            addView(mess);
            setVisibility(View.INVISIBLE);

            // Constructing an Overlay attaches it to the outer web view as a side effect.
            MdlWebView.this.addView(this);
        }

        protected Overlay setOverlayBackgroundColor(int id){
            // Takes a color resource id; it is resolved through the application context here and
            // through the view's own resources in setTextColor.
            setBackgroundColor(MdlMobile.getContext().getResources().getColor(id));
            return this;
        }

        protected Overlay setOverlayMessage(String message){
            mess.setText(message);
            return this;
        }
        protected Overlay useProgressBar(boolean bool){
            bar.setVisibility(bool ? View.VISIBLE : View.INVISIBLE);
            return this;
        }
        protected Overlay setTextColor(int id){
            mess.setTextColor(getResources().getColor(id));
            return this;
        }

        protected void show(){
            setVisibility(View.VISIBLE);
            // Moving to the front keeps the overlay drawn above the page content.
            MdlWebView.this.bringChildToFront(this);
        }

        protected void hide(){
            setVisibility(View.INVISIBLE);
        }
    }

    /*
        util methods
     */
    protected String getRelative(String url){
        try {
            URI uri = new URI(url);
            return uri.getPath();
        } catch (Exception e){
        }
        return null;
    }


    /**
     * DATA_MIME_TYPE is matched with contains against URLs to spot data loads and is also passed
     * as the mime type to loadData.
     */
    protected final String DATA_MIME_TYPE = "data:text/html; charset=UTF-8", ERROR_MESSAGE = "Network Issue.";
    protected boolean isValidUrl(String url){
        if(url == null) return false;
        if(!url.contains("http://")) return false;
        return true;
    }

}
