package com.prisarix.mdlmobile.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.prisarix.mdlmobile.MdlTestCase;
import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.application.MDLBroadcastManager;
import com.prisarix.mdlmobile.controller.activity.MainTabs;
import com.prisarix.mdlmobile.controller.fragment.content.tagging.Tagging;
import com.prisarix.mdlmobile.gcm.RegisterService;
import com.prisarix.mdlmobile.view.MdlWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends MdlTestCase {
    private static final String VIN = "1HGCM82633A004352";

    private MainTabs launch() {
        // The intent the package manager gives for launching this app, so the activity starts as
        // the home screen launcher would start it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainTabs.class, launcher).setup().get();
    }

    @Test
    public void signedInLaunchShowsTabsRegistersForPushAndSyncs() {
        Account account = signIn();
        MainTabs tabs = launch();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_bar).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.scannertab_content).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.webtab_content).getVisibility());
        assertEquals("Tagging", tabs.getTitle().toString());
        assertTrue(Tagging.instance.isVisible());
        // getNextStartedService hands back the oldest started service not yet taken, so
        // RegisterService must be the first service started on launch.
        assertEquals(RegisterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        String authority = app.getString(R.string.content_authority);
        // A positive syncRequests count for this account and authority shows that launch requested
        // a sync.
        assertTrue(ShadowContentResolver.getStatus(account, authority).syncRequests > 0);

        tabs.selectTab(MainTabs.TAB_WEB);
        assertEquals("Dealer", tabs.getTitle().toString());
        assertEquals(View.GONE, tabs.findViewById(R.id.scannertab_content).getVisibility());
        tabs.selectTab(MainTabs.TAB_SCANNER);
        assertEquals("Tagging", tabs.getTitle().toString());
    }

    @Test
    public void webTabLoadsRootAndHandlesMdlActionsAndBadges() {
        signIn();
        MainTabs tabs = launch();
        tabs.selectTab(MainTabs.TAB_WEB);
        MdlWebView web = (MdlWebView) ((ViewGroup) tabs.findViewById(R.id.webtab_content)).getChildAt(0);
        assertEquals(server.baseApiUrl().replace("/api/", "/web/") + "home", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "mdl://setbadge/4"));
        Button webTab = tabs.findViewById(R.id.btnWebTab);
        assertEquals("Dealer (4)", webTab.getText().toString());

        Bundle notification = new Bundle();
        notification.putString("badge", "7");
        Intent message = new Intent(MDLBroadcastManager.INTENT_MESSAGE_RECEIVED);
        message.putExtra("notification", notification);
        // LocalBroadcastManager delivers through the main looper after sendBroadcast returns,
        // hence the wait for the label to read "Dealer (7)".
        LocalBroadcastManager.getInstance(app).sendBroadcast(message);
        waitFor(() -> webTab.getText().toString().equals("Dealer (7)"));

        // A scan link switches to the Tagging tab and puts the VIN from the link into its field.
        assertTrue(client.shouldOverrideUrlLoading(web, "mdl://scan/" + VIN));
        assertEquals("Tagging", tabs.getTitle().toString());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.scannertab_content).getVisibility());
        EditText txtVin = Tagging.instance.getView().findViewById(R.id.txtVin);
        assertEquals(VIN, txtVin.getText().toString());

        // A page's resource requests reach the web view's listener with their address.
        Object[] asked = new Object[3];
        // A dynamic proxy stands in for the listener. It records the arguments of
        // shouldInterceptRequest and answers every other method with false for a boolean result,
        // or null otherwise.
        web.setListener((MdlWebView.WebListener) Proxy.newProxyInstance(app.getClassLoader(),
                new Class<?>[] {MdlWebView.WebListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("shouldInterceptRequest")) System.arraycopy(args, 0, asked, 0, 3);
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        String logo = server.baseApiUrl().replace("/api/", "/web/") + "logo.png";
        // Every method of this request proxy answers with the logo Uri, so getUrl gives that
        // address.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(app.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(logo));
        client.shouldInterceptRequest(web, request);
        assertSame(request, asked[1]);
        assertEquals(logo, asked[2]);
    }

    @Test
    public void withoutAccountShowsLoginScreenThenTheTabs() {
        MainTabs tabs = launch();
        // Without an account the tab bar stays hidden and the Tagging fragment is never created.
        assertEquals(View.GONE, tabs.findViewById(R.id.tab_bar).getVisibility());
        assertNull(Tagging.instance);
        // logIn fills in the login screen and returns the new account, after which the tabs appear
        // asynchronously.
        assertEquals(USER, logIn(tabs).name);
        waitFor(() -> tabs.findViewById(R.id.tab_bar).getVisibility() == View.VISIBLE);
        assertEquals("Tagging", tabs.getTitle().toString());
    }
}
