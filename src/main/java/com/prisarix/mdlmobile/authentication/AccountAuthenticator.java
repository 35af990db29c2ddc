/*
 * Implements the Android account authenticator for the app's account type, which AccountManager
 * calls on behalf of AccountHelper. Adding an account and confirming credentials both return a
 * Bundle with an intent that launches AuthenticatorActivity, and AccountManager starts that
 * activity. getAuthToken first returns a token that is already cached. If none is cached, it logs
 * in with the stored password through ApiHelper and returns the new token under two keys, along
 * with user data from the session. If no token can be obtained, it returns the sign-in intent
 * instead. Updating credentials, checking features and editing properties are not supported and
 * throw.
 */
package com.prisarix.mdlmobile.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.data.model.entity.Login;
import com.prisarix.mdlmobile.data.model.entity.MobileSession;
import com.prisarix.mdlmobile.net.ApiHelper;
import com.newrelic.agent.android.NewRelic;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
  private static final String TAG = "AccountAuthenticator";

  public static final String VALUE_PROD_SOURCE = "PROD";
  public static final String VALUE_QA_SOURCE   = "QA";
  public static final String VALUE_DEV_SOURCE  = "com.prisarix.dev";

  public static final String KEY_MDL_API_HOST = "com.prisarix.baseapi.host";
  public static final String KEY_MDL_TAG_HOST = "com.prisarix.basetagassignment.host";
  public static final String KEY_MDL_WEB_HOST = "com.prisarix.baseweb.host";
  /**
   * These user-data keys name the values in the KEY_USERDATA bundle that getAuthToken returns, and
   * AccountHelper copies them onto the account. The dealer code stored this way is read back to
   * build the next login request.
   */
  public static final String KEY_USER_DATA_DEALER_CODE = "dealer_code";
  public static final String KEY_USER_DATA_IS_INTERNAL = "is_internal";
  public static final String KEY_USER_DATA_DEALER_NAME = "dealer name";
  public static final String KEY_USER_DATA_FULL_NAME = "full name";

  //The only token type used: a full MDL session token.
  public static final String VALUE_AUTH_TOKEN_TYPE_FULL = "full";
  /**
   * getAuthToken also stores the token under this extra key, and AccountHelper.getAuthToken reads
   * this key first, before falling back to KEY_AUTHTOKEN.
   */
  public static final String KEY_MDL_AUTH_TOKEN = "TOKEN_ALA_PEANUT_BUTTER_SANDWICHES";

  /**
   * This context builds the AuthenticatorActivity intents and obtains the AccountManager in
   * getAuthToken.
   */
  private Context mContext;

  public AccountAuthenticator(Context context) {
    super(context);
    this.mContext = context;

  }

  @Override
  public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse,
                           String accountType, String authTokenType, String[] features, Bundle options)
    throws NetworkErrorException {
    // The authTokenType, features and options are ignored. The response object goes into the
    // intent so that the activity can report the result back to AccountManager.
    Intent intent = new Intent(mContext, AuthenticatorActivity.class);
    intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
    intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse);
    Bundle b = new Bundle();
    b.putParcelable(AccountManager.KEY_INTENT, intent);
    return b;
  }

  /**
   * Returns the cached auth token, logging in with the stored password when none is cached.
   * If no token can be obtained, the result holds an intent for {@link AuthenticatorActivity}.
   */
  @Override
  public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse,
                             Account account, String authTokenType, Bundle options)
          throws NetworkErrorException {
    // session stays null when a cached token is found, so user data and dealers are only returned
    // after a fresh login.
    MobileSession session = null;
    AccountManager am = AccountManager.get(mContext);

    Log.d(TAG, "->getAuthToken for " + account.name);
    // peekAuthToken reads AccountManager's cache without calling the server.
    String token = am.peekAuthToken(account, authTokenType);
    Log.d(TAG, "->getAuthToken peek token found: " + !TextUtils.isEmpty(token));

    if (TextUtils.isEmpty(token)) {
      // When no password is stored, no login is attempted, the token stays empty and the sign-in
      // intent is returned.
      String password = am.getPassword(account);
      if (password != null) {
        Login login = new Login();
        login.UserName = account.name;
        login.Password = password;
        login.DeviceId = Repo.instance().getDeviceId();
        // This reads the dealer code that an earlier setAccountMeta call saved under
        // KEY_USER_DATA_DEALER_CODE.
        login.DealerCode = am.getUserData(account, KEY_USER_DATA_DEALER_CODE);

        try {
          // The login runs synchronously on the calling thread. Any exception is logged and
          // reported to NewRelic, and it leaves session null, just as a null response body does.
          session = ApiHelper.instance().getUnsecuredApi().login(login).execute().body();
        } catch (Exception e) {
          NewRelic.recordHandledException(e);
          Log.e(TAG, "->getAuthToken: " + e.getMessage());
          e.printStackTrace();
        }

        if (session != null) {
          // An empty SecurityToken still counts as no token and leads to the intent branch below.
          token = session.SecurityToken;
        }
      }

    }

    Bundle b = new Bundle();
    if (!TextUtils.isEmpty(token)) {
      b.putString(AccountManager.KEY_AUTHTOKEN, token);
      b.putString(KEY_MDL_AUTH_TOKEN, token);

      b.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
      b.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
      if (session != null) {
        Bundle userData = new Bundle();
        userData.putString(KEY_USER_DATA_FULL_NAME, session.UserFullName);
        userData.putString(KEY_USER_DATA_DEALER_NAME, session.DealerName);
        userData.putString(KEY_USER_DATA_DEALER_CODE, session.DealerCode);
        b.putBundle(AccountManager.KEY_USERDATA, userData);
        // The dealer list is written on a separate thread so the token bundle is not held up by
        // the database update. A null or empty list is skipped.
        if (session.Dealers != null && session.Dealers.size() > 0) {
          final MobileSession loadedSession = session;
          new Thread(() -> {
            DBHelper.instance().updateDealers(loadedSession.Dealers);
          }).start();
        }
      }
    } else {
      // Without a token, the intent carries the response, account name and account type so that
      // AuthenticatorActivity can sign the user in again.
      Intent intent = new Intent(mContext, AuthenticatorActivity.class);
      intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse);
      intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
      intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
      b.putParcelable(AccountManager.KEY_INTENT, intent);
    }

    return b;
  }

  @Override
  public String getAuthTokenLabel(String s) {
    // The same label is returned whatever the token type.
    return "MDL Auth Token Type Label!!!!!!!";
  }

  @Override
  public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse,
                                  Account account, String s, Bundle bundle)
    throws NetworkErrorException {
    Log.d(TAG, "updateCredentials Called!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    // Callers of AccountManager.updateCredentials get an UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  @Override
  public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse,
                            Account account, String[] strings)
    throws NetworkErrorException {
    Log.d("hasFeatures", "Called!!!!!!!!!!!!!!");
    throw new UnsupportedOperationException();
  }

  @Override
  public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse,
                               String s) {
    Log.d("editProperties", "Called!!!!!!!!!");
    throw new UnsupportedOperationException();
  }

  @Override
  public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                   Bundle options)
          throws NetworkErrorException {
    Log.d(TAG, "asked to confirm credentials for account: " + account.name);
    // Credentials are always confirmed interactively. The intent carries the account name and
    // response but not the account type.
    Intent intent = new Intent(mContext, AuthenticatorActivity.class);
    intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
    intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
    Bundle b = new Bundle();
    b.putParcelable(AccountManager.KEY_INTENT, intent);
    return b;
  }
}
