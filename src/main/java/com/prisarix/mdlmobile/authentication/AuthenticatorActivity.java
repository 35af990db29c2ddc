/*
 * Collects the user name, password and optional dealer code, and posts them to the unsecured login
 * API on a background thread. Back on the main thread, a session that carries a security token
 * becomes a stored account with its user data and token, and the dealers are handed to DBHelper.
 * Any other outcome keeps the screen open and shows a message. The response from the launching
 * intent is answered in finish(): with the account bundle when onLogin set one, otherwise as
 * canceled.
 */
package com.prisarix.mdlmobile.authentication;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.newrelic.agent.android.NewRelic;
import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.data.model.entity.Login;
import com.prisarix.mdlmobile.data.model.entity.MobileSession;
import com.prisarix.mdlmobile.net.ApiHelper;

/**
 * The login screen that AccountAuthenticator sends the user to. A good login stores the account,
 * its user data and token, and answers the response that came in the intent.
 */
public class AuthenticatorActivity extends AppCompatActivity {
    /**
     * Null when the screen was started without a response. finish sets it back to null after
     * answering, so a later finish does not answer the same request again.
     */
    private AccountAuthenticatorResponse response;
    /**
     * Stays null until a login succeeds, so finish picks onResult or the canceled error by whether
     * it is set.
     */
    private Bundle result;
    private EditText txtUserName;
    private EditText txtPassword;
    private EditText txtDealerCode;
    private TextView txtLoginMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticator);
        txtUserName = findViewById(R.id.txtUserName);
        txtPassword = findViewById(R.id.txtPassword);
        txtDealerCode = findViewById(R.id.txtDealerCode);
        txtLoginMessage = findViewById(R.id.txtLoginMessage);
        findViewById(R.id.btnSignIn).setOnClickListener(v -> signIn());

        // An account name passed by the account manager prefills the user field, so signing in
        // again needs only the password.
        response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        String accountName = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (accountName != null) {
            txtUserName.setText(accountName);
        }
    }

    private void signIn() {
        Login login = new Login();
        login.UserName = txtUserName.getText().toString().trim();
        login.Password = txtPassword.getText().toString();
        String dealerCode = txtDealerCode.getText().toString().trim();
        // A blank dealer code goes to the server as null, never as an empty string.
        login.DealerCode = dealerCode.isEmpty() ? null : dealerCode;
        login.DeviceId = Repo.instance().getDeviceId();
        txtLoginMessage.setText("");

        // The login call cannot run on the main thread. Its outcome is posted back with
        // runOnUiThread because onLogin changes views.
        new Thread(() -> {
            MobileSession session = null;
            String error = null;
            try {
                session = ApiHelper.instance().getUnsecuredApi().login(login).execute().body();
            } catch (Exception e) {
                NewRelic.recordHandledException(e);
                error = e.getMessage();
            }
            final MobileSession loaded = session;
            // On failure the screen shows the server's LoginMessage if a session came back, else
            // the exception text. If the call returned no body and threw nothing, the message is
            // null and the field ends up blank.
            final String message = session != null ? session.LoginMessage : error;
            runOnUiThread(() -> onLogin(login, loaded, message));
        }).start();
    }

    private void onLogin(Login login, MobileSession session, String message) {
        // A session with an empty or missing token counts as a failed login, just like no session.
        if (session == null || TextUtils.isEmpty(session.SecurityToken)) {
            txtLoginMessage.setText(message);
            return;
        }
        AccountHelper helper = AccountHelper.instance();
        Account account = helper.addAccountExplicitly(login.UserName, login.Password);
        Bundle userData = new Bundle();
        userData.putString(AccountAuthenticator.KEY_USER_DATA_FULL_NAME, session.UserFullName);
        userData.putString(AccountAuthenticator.KEY_USER_DATA_DEALER_NAME, session.DealerName);
        userData.putString(AccountAuthenticator.KEY_USER_DATA_DEALER_CODE, session.DealerCode);
        userData.putString(AccountAuthenticator.KEY_USER_DATA_IS_INTERNAL, String.valueOf(session.IsInternalUser));
        helper.setAccountMeta(account, userData);
        helper.setAuthToken(account, session.SecurityToken);
        DBHelper.instance().updateDealers(session.Dealers);

        // Set before finish() is called, so finish answers the response with this account instead
        // of canceling.
        result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        finish();
    }

    /**
     * Answers the response once: with the account after a good login, else as canceled.
     */
    @Override
    public void finish() {
        if (response != null) {
            if (result != null) {
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            response = null;
        }
        super.finish();
    }
}
