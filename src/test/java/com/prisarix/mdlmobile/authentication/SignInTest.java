/*
 * Covers the account sign-in path from the authenticator service's addAccount answer, through the
 * login activity it names, to what a successful login leaves in AccountManager and the local
 * database. The other tests start from an account made by signIn() and check three things: whether
 * getAuthToken returns a token or asks for a login, how a token the server refused is renewed with
 * the stored password, and that a failed renewal leaves work marked as not done. All tests share
 * `server` and the ApiHelper singleton. The first test switches its sources and restores them
 * before it goes on.
 */
package com.prisarix.mdlmobile.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.prisarix.mdlmobile.MdlTestCase;
import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.data.model.entity.Dealer;
import com.prisarix.mdlmobile.net.ApiHelper;
import com.prisarix.mdlmobile.sync.jobs.SdcLocationsSync;
import com.prisarix.mdlmobile.sync.jobs.UserPreferencesSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends MdlTestCase {

    /** The caller's side of an authenticator request: keeps the last result. */
    private static class Response extends IAccountAuthenticatorResponse.Stub {
        Bundle result;

        @Override public void onResult(Bundle b) { result = b; }
        @Override public void onRequestContinued() { }
        /**
         * An error stores an empty Bundle, so a later getBoolean(KEY_BOOLEAN_RESULT) reads false
         * rather than a stale earlier result.
         */
        @Override public void onError(int code, String message) { result = new Bundle(); }
    }

    @Test
    public void addAccountOpensLoginScreenWhichCreatesTheAccountAndAnswers() throws Exception {
        String type = app.getString(R.string.account_type);
        // Binding with the AccountAuthenticator action and wrapping the binder as
        // IAccountAuthenticator sends calls through the same binder interface that AccountManager
        // talks to.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class).create().get()
                        .onBind(new Intent("android.accounts.AccountAuthenticator")));
        Response response = new Response();
        // The answer is read on the next line without waiting, so addAccount must answer this
        // response before it returns.
        authenticator.addAccount(response, type, "full", null, null);
        // A KEY_INTENT answer means the authenticator asks for a screen instead of returning an
        // account.
        Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());

        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        TextView message = login.findViewById(R.id.txtLoginMessage);
        AccountManager am = AccountManager.get(app);

        enter(login, "wrong");
        // The login answers asynchronously, and the message stays empty until it does, so the wait
        // ends on non-empty text.
        waitFor(() -> message.getText().length() > 0);
        assertEquals("Unknown user name or wrong password.", message.getText().toString());
        assertEquals(0, am.getAccountsByType(type).length);
        assertFalse(login.isFinishing());

        // No answer from the server: its error is shown instead.
        String api = server.baseApiUrl();
        // Only the first source is moved, to port 1 on localhost, where the connection is expected
        // to fail; the test expects the shown error to name that host.
        ApiHelper.instance().setSources("http://localhost:1/api/", api, api);
        enter(login, PASSWORD);
        waitFor(() -> message.getText().toString().contains("localhost"));
        assertEquals(0, am.getAccountsByType(type).length);
        // The working sources come back before the next attempt, because the ApiHelper singleton
        // keeps whatever was set last.
        ApiHelper.instance().setSources(api, api, api);

        enter(login, PASSWORD);
        // On success the message is cleared to "", so the activity finishing is the sign that the
        // login is done.
        waitFor(login::isFinishing);
        assertEquals("", message.getText().toString());
        Account account = am.getAccountsByType(type)[0];
        assertEquals(USER, account.name);
        assertEquals(PASSWORD, am.getPassword(account));
        assertEquals("Sam Staff", am.getUserData(account, AccountAuthenticator.KEY_USER_DATA_FULL_NAME));
        assertEquals("D100", am.getUserData(account, AccountAuthenticator.KEY_USER_DATA_DEALER_CODE));
        assertEquals("Northside Motors", am.getUserData(account, AccountAuthenticator.KEY_USER_DATA_DEALER_NAME));
        // AccountManager user data are strings, so the internal flag is stored as "false".
        assertEquals("false", am.getUserData(account, AccountAuthenticator.KEY_USER_DATA_IS_INTERNAL));
        assertFalse(am.peekAuthToken(account, "full").isEmpty());
        // The login also stores the user's dealers locally: one dealer for this user.
        List<Dealer> dealers = DBHelper.instance().getDealers();
        assertEquals(1, dealers.size());
        assertEquals("Northside Motors", dealers.get(0).DealerName);

        assertTrue(response.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertEquals(USER, response.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(type, response.result.getString(AccountManager.KEY_ACCOUNT_TYPE));
    }

    @Test
    public void getAuthTokenReturnsCachedTokenOrAsksForLogin() throws Exception {
        Account account = signIn();
        AccountManager am = AccountManager.get(app);
        AccountAuthenticator authenticator = new AccountAuthenticator(app);
        String cached = am.peekAuthToken(account, "full");

        // While a token is cached, getAuthToken returns that same token and no KEY_USERDATA.
        Bundle b = authenticator.getAuthToken(null, account, "full", null);
        assertEquals(cached, b.getString(AccountManager.KEY_AUTHTOKEN));
        assertFalse(b.containsKey(AccountManager.KEY_USERDATA));

        // No cached token, and a wrong stored password, then none at all: the login screen for this
        // account.
        am.invalidateAuthToken(account.type, cached);
        Response response = new Response();
        // Two cases: a stored password that the server rejects ("stale") and no password at all
        // (null); both must end in an intent for the login screen, not a token.
        for (String password : new String[] {"stale", null}) {
            am.setPassword(account, password);
            b = authenticator.getAuthToken(new android.accounts.AccountAuthenticatorResponse(response),
                    account, "full", null);
            assertNull(b.getString(AccountManager.KEY_AUTHTOKEN));
            Intent intent = b.getParcelable(AccountManager.KEY_INTENT);
            assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(USER, intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
            assertEquals(USER, ((EditText) login.findViewById(R.id.txtUserName)).getText().toString());
        }
    }

    @Test
    public void refusedTokenIsRenewedWithStoredPasswordAndTheCallSentAgain() throws Exception {
        Account account = signIn();
        AccountManager am = AccountManager.get(app);
        String ended = am.peekAuthToken(account, "full");
        // The server's logout URL carries the token in its path and ends it there, so the next
        // call with that token is refused.
        new URL(server.baseApiUrl() + ended + "/logout").openStream().close();
        // Clearing the dealers lets the wait below show that the renewal login stored them again.
        DBHelper.instance().updateDealers(null);

        // The sync runs with the ended token. Three locations come back only if the refused call
        // was renewed and sent again.
        new SdcLocationsSync().run();
        assertEquals(3, DBHelper.instance().getLocations().size());
        String renewed = am.peekAuthToken(account, "full");
        assertNotNull(renewed);
        assertNotEquals(ended, renewed);
        // The fresh login's dealers are stored too.
        waitFor(() -> DBHelper.instance().getDealers().size() == 1);

        // A second call refused with the ended token, once the first has renewed it, is sent again
        // with the renewed one.
        Object interceptor = ReflectionHelpers.callConstructor(Class.forName(ApiHelper.class.getName() + "$AuthInterceptor"),
                ClassParameter.from(ApiHelper.class, ApiHelper.instance()));
        // ApiHelper's nested AuthInterceptor is built by name, with the ApiHelper instance as its
        // outer object. Asked to refresh the ended token, it returns the token already renewed
        // rather than a different one.
        assertEquals(renewed, ReflectionHelpers.callInstanceMethod(interceptor, "refreshToken", ClassParameter.from(String.class, ended)));
    }

    @Test
    public void callsStillRefusedAfterFailedRenewalAreNotTakenAsDone() throws Exception {
        Account account = signIn();
        AccountManager am = AccountManager.get(app);
        String ended = am.peekAuthToken(account, "full");
        // The stored password no longer matches, so renewing the ended token has to fail.
        am.setPassword(account, "changed elsewhere");
        new URL(server.baseApiUrl() + ended + "/logout").openStream().close();

        Repo.instance().setPreferencesNeedSync(true);
        new UserPreferencesSync().run();
        // The failed push leaves preferencesNeedSync set, so the sync is not taken as done.
        assertTrue(Repo.instance().preferencesNeedSync());
        // The ended token is made current again, so updateDevice meets the same refusal and
        // reports false.
        AccountHelper.instance().setAuthToken(ended);
        assertFalse(ApiHelper.instance().updateDevice());
    }
}
