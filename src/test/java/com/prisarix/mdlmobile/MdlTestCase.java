package com.prisarix.mdlmobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.EditText;


import com.prisarix.mdlmobile.authentication.AccountHelper;
import com.prisarix.mdlmobile.authentication.AuthenticatorActivity;
import com.prisarix.mdlmobile.authentication.AuthenticatorService;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh app for each test, pointed at the dealer API stand-in, and the
 * host's part of signing in.
 */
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
     * Signs in as Android would have it done: the app's authenticator service hands out the login
     * intent, the login screen signs in, and the added account becomes the active one, as
     * AccountManager's answer to AccountHelper.addAccount makes it.
     */
    protected Account signIn() {
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Bundle[] answer = new Bundle[1];
        try {
            IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                    .buildService(AuthenticatorService.class).create().get()
                    .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
            authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle result) {
                    answer[0] = result;
                }

                @Override
                public void onRequestContinued() {
                }

                @Override
                public void onError(int code, String message) {
                }
            }, app.getString(R.string.account_type), "full", null, null);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        Intent intent = answer[0].getParcelable(AccountManager.KEY_INTENT);
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.txtUserName)).setText(USER);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> answer[0].getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("activeaccount", answer[0].getString(AccountManager.KEY_ACCOUNT_NAME)).commit();
        return AccountHelper.instance().getActiveAccount();
    }
}
