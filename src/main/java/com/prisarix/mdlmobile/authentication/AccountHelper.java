/*
 * Wraps AccountManager for the app's account type as a lazily created singleton. It tracks the
 * active account by name in private shared preferences and looks the Account up by scanning that
 * type on each call. getAuthToken serves an in-memory token, or fetches one through
 * AccountManager, which calls AccountAuthenticator.getAuthToken. It then caches the token, stores
 * it on the account and copies any returned user data. invalidateToken clears the cache so the
 * next getAuthToken call fetches again. addAccount and confirmCredentials record the resulting
 * account as active and report through AccountCallback.
 */
package com.prisarix.mdlmobile.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.application.MdlMobile;
import com.prisarix.mdlmobile.data.model.entity.WebCredentials;
import com.newrelic.agent.android.NewRelic;

public class AccountHelper {
  private static final String TAG = "AccountHelper";
  private static final String KEYPREF_ACTIVE_ACCOUNT = "activeaccount";
  /**
   * Created on the first instance() call from MdlMobile's context.
   */
  private static       AccountHelper instance;
  private              Context context;
  /**
   * The preferences file is named after the package and holds only the active account name.
   */
  private              SharedPreferences prefs;
  private              AccountManager aManager;
  private static       String mdlAccountType;
  /**
   * The cached token, where null means it has not been fetched yet or was invalidated. It is
   * volatile so that threads polling in getAuthToken see the value another thread stores.
   */
  private volatile     String authToken;
  /**
   * This flag is true while one caller waits on AccountManager. Other callers poll authToken
   * instead of starting a second fetch.
   */
  private volatile     boolean fetchingNewToken = false;

  private AccountHelper(Context context) {
    this.context = context;
    prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    mdlAccountType = context.getString(R.string.account_type);
    aManager = AccountManager.get(context);
    mdlAccountType = context.getString(R.string.account_type);
  }

  public static AccountHelper instance() {
    if (instance == null) {
      instance = new AccountHelper(MdlMobile.getContext());
    }
    return instance;
  }

  public Account[] getMdlAccounts() {
    return aManager.getAccountsByType(mdlAccountType);
  }

  public void confirmCredentials(Account account, Activity howtodisplayactivity, AccountCallback callback) {
    // The activity lets AccountManager launch the intent from
    // AccountAuthenticator.confirmCredentials. Exceptions from getResult, such as cancellation,
    // are passed to accountError.
    aManager.confirmCredentials(account, null, howtodisplayactivity, new AccountManagerCallback<Bundle>() {
      @Override
      public void run(AccountManagerFuture<Bundle> future) {
        try {
          Bundle bundle = future.getResult();
          if (bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
            setActiveAccountName(bundle.getString(AccountManager.KEY_ACCOUNT_NAME));
            callback.credentialsConfirmed(getActiveAccount());
          } else {
            // A result without a true KEY_BOOLEAN_RESULT becomes a generic error.
            callback.accountError(new Exception("Unknown Error"));
          }
        } catch (Exception e) {
          Log.e(TAG, "error: " + e);
          callback.accountError(e);
        }
      }
    }, null);
  }


  public void addAccount(Activity howToDisplay, final AccountCallback callback) {
    // When the result lacks a true KEY_BOOLEAN_RESULT, neither callback method runs.
    aManager.addAccount(
      context.getString(R.string.account_type),
      AccountAuthenticator.VALUE_AUTH_TOKEN_TYPE_FULL,
      null,
      null,
      howToDisplay,
      (future) -> {
        try {
          Bundle bnd = future.getResult();
          if (bnd.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
            for (String key : bnd.keySet()) {
              Log.d("MDL", "BNDLE KEY: " + key);
            }
            setActiveAccountName(bnd.getString(AccountManager.KEY_ACCOUNT_NAME));
            callback.accountAdded(bnd.getString(AccountManager.KEY_ACCOUNT_NAME));
          }
        } catch (Exception e) {
          Log.e("MDL", "error: " + e.getMessage());
          callback.accountError(e);
        }
      },
      null
    );
  }

  /**
   * An existing account with the same name is reused. A non-null password is written with
   * setPassword in both cases, so an existing account gets the new one, while a null password
   * leaves the stored one unchanged.
   */
  Account addAccountExplicitly(String accountName, String password) {
    Account account = getAccountByName(accountName);
    if (account == null) {
      account = new Account(accountName, context.getString(R.string.account_type));
      aManager.addAccountExplicitly(account, password, null);
    }

    if (password != null) {
      aManager.setPassword(account, password);
    }

    return account;
  }

  void setAccountMeta(Account account, Bundle data) {
    if (data != null) {
      // Each value is read with getString, so a value that is not a String is stored as null. A
      // null bundle changes nothing.
      for (String key : data.keySet()) {
        aManager.setUserData(account, key, data.getString(key));
      }
    }
  }

  public void setAccountMeta(Bundle data) {
    Account account = getActiveAccount();
    setAccountMeta(account, data);
  }

  void setAuthToken(Account account, String token) {
    this.authToken = token;
    // Storing the token in AccountManager lets the later peekAuthToken call in
    // AccountAuthenticator find it.
    aManager.setAuthToken(account, AccountAuthenticator.VALUE_AUTH_TOKEN_TYPE_FULL, token);
  }

  public void setAuthToken(String token) {
    Account account = getActiveAccount();
    setAuthToken(account, token);
  }

  /**
   * This can block the calling thread, either while waiting for the authenticator or for up to 5
   * seconds behind another fetch. It returns null when no token is obtained.
   */
  public String getAuthToken() {
    if (authToken == null) {
      if (fetchingNewToken) {
        // Another call is fetching the token; wait up to 5 seconds for it.
        long time = 0;
        // The loop polls every 500 ms, up to 10 times. For example, a token stored at 1.2 s is
        // returned at the 1.5 s check, and after 5 s it falls through and returns null.
        while (time < 5000) {
          try {
            Thread.sleep(500);
            time += 500;
            if (authToken != null) {
              return authToken;
            }
          } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            break;
          }
        }
      } else {
        // The flag is set before the fetch starts so that concurrent callers take the waiting
        // branch.
        fetchingNewToken = true;
        Log.d("MDL", "No Cached authToken getting from account manager...........");
        Account activeAccount = getActiveAccount();
        if (activeAccount != null) {
          Log.d("MDL", "activeaccount is null: " + (activeAccount == null));
          // notifyAuthFailure is true, which asks AccountManager to notify the user when the
          // authenticator returns an intent instead of a token. Without a callback, the result is
          // read from the future.
          AccountManagerFuture<Bundle> future = aManager.getAuthToken(
                  activeAccount,
                  AccountAuthenticator.VALUE_AUTH_TOKEN_TYPE_FULL,
                  null,
                  true,
                  null,
                  null
          );

          try {
            Log.d("MDL", "CALLING FUTURE>GETRESULT: ");
            Bundle bundle = future.getResult();
            Log.d("MDL", "future response is null: " + (bundle == null));

            if (bundle != null) {
              for (String key : bundle.keySet()) {
                Log.d("MDL", "getAuthToken BNDL KEY: " + key);
              }
            }

            // The app's own key is tried first, then the standard KEY_AUTHTOKEN.
            authToken = bundle.getString(AccountAuthenticator.KEY_MDL_AUTH_TOKEN);
            if (authToken == null) {
              authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            }

            Log.d(TAG, "->getAuthToken->Received AuthToken: " + (authToken != null));

            // The account is updated only for a non-empty token. It stores the token and the full
            // name, dealer name and dealer code that AccountAuthenticator returns after a fresh
            // login.
            if (!TextUtils.isEmpty(authToken)) {
              Log.d("MDL", "Authentication token received from account authenticator");
              setAuthToken(activeAccount, authToken);
              if (bundle.containsKey(AccountManager.KEY_USERDATA)) {
                setAccountMeta(activeAccount, bundle.getBundle(AccountManager.KEY_USERDATA));
              }
            }
          } catch (Exception e) {
            Log.e("MDL", "getAuthToken Error : " + e.getMessage());
            e.printStackTrace();
          } finally {
            // Clearing the flag in finally lets waiting callers stop waiting once the fetch fails.
            fetchingNewToken = false;
          }
        } else {
          // With no active account, the flag is cleared and null is returned.
          fetchingNewToken = false;
        }
      }
    }
    return authToken;
  }

  public void invalidateToken() {
    try {
      // The current token is invalidated for the account type. If this throws, the cached token is
      // kept.
      aManager.invalidateAuthToken(mdlAccountType, authToken);
      authToken = null;
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    }
  }

  private void setActiveAccountName(String acctName) {
    // apply() writes the preference in the background, while later reads in this process already
    // see the new value.
    prefs.edit().putString(KEYPREF_ACTIVE_ACCOUNT, acctName).apply();
  }

  public String getActiveAccountName() {
    return prefs.getString(KEYPREF_ACTIVE_ACCOUNT, null);
  }

  public Account getActiveAccount() {
    return getAccountByName(getActiveAccountName());
  }

  private Account getAccountByName(String accountName) {
    // A null name, meaning no active account has been set, yields null without querying
    // AccountManager.
    if (accountName == null) {
      return null;
    }

    String accountType = context.getString(R.string.account_type);
    Account[] accounts = aManager.getAccountsByType(accountType);
    for (Account a : accounts) {
      if (a.name.equals(accountName)) {
        return a;
      }
    }

    return null;
  }


  public void clearActiveAccount() {
    // Only the stored name is removed, while the account, its password and the cached token stay
    // in place.
    prefs.edit().remove(KEYPREF_ACTIVE_ACCOUNT).apply();
  }

  public String getUserData(String key) {
    try {
      // Any failure, such as the IllegalArgumentException for a null account when none is active,
      // is reported to NewRelic and returns null.
      return aManager.getUserData(getActiveAccount(), key);
    } catch (Exception e) {
      NewRelic.recordHandledException(e);
      return null;
    }
  }

  public String getActivePassword() {
    return aManager.getPassword(getActiveAccount());
  }

  public WebCredentials getWebCredentials() {
    WebCredentials credentials = new WebCredentials();
    // The active account's name and stored password become the web login credentials.
    credentials.Email = getActiveAccountName();
    credentials.PassWord = getActivePassword();
    return credentials;
  }

  /**
   * The callback methods do nothing by default, so callers override only the events they need.
   */
  public static class AccountCallback {
    public void credentialsConfirmed(Account activeAccount) {
    }

    public void accountAdded(String accountName) {
    }

    public void accountError(Exception e) {
    }
  }
}
