package com.prisarix.mdlmobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;


import com.prisarix.mdlmobile.authentication.AccountHelper;
import com.prisarix.mdlmobile.authentication.AuthenticatorActivity;
import com.prisarix.mdlmobile.controller.activity.MainTabs;
import com.prisarix.mdlmobile.controller.fragment.content.tagging.Tagging;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.generic.Utils;
import com.prisarix.mdlmobile.net.ApiHelper;

import dealerapi.DealerApiServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh app for each test, pointed at the dealer API stand-in, with the
 * system's part of AccountManager.
 */
@Config(shadows = ShadowSystemAccountManager.class)
public abstract class MdlTestCase {
    protected static final String USER = "staff@dealer.test";
    protected static final String PASSWORD = "tagit";
    protected static DealerApiServer server;
    protected Application app;

    @Before
    public void resetApp() throws Exception {
        if (server == null) {
            server = DealerApiServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test; each test starts from a new application.
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(Repo.class, "_instance", null);
        ReflectionHelpers.setStaticField(AccountHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(Tagging.class, "instance", null);
        ReflectionHelpers.setStaticField(MainTabs.class, "instance", null);
        ReflectionHelpers.setStaticField(Utils.class, "cm", app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The system holds this permission when it calls the app's authenticator.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        String api = server.baseApiUrl();
        ApiHelper.instance().setSources(api, api.replace("/api/", "/web/"), api);
    }

    /** Idles the main looper until the condition holds; background work posts its results there. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Signs in as the app does: AccountHelper.addAccount from an activity, whose callback makes the
     * added account the active one.
     */
    protected Account signIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountHelper.instance().addAccount(host, new AccountHelper.AccountCallback());
        return logIn(host);
    }

    /** Fills in the login screen that the host was sent to and waits for the active account. */
    protected Account logIn(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        enter(Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get(), PASSWORD);
        waitFor(() -> AccountHelper.instance().getActiveAccount() != null);
        return AccountHelper.instance().getActiveAccount();
    }

    /** Types the user and the password into the login screen and signs in. */
    protected static void enter(AuthenticatorActivity login, String password) {
        ((EditText) login.findViewById(R.id.txtUserName)).setText(USER);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
    }
}
