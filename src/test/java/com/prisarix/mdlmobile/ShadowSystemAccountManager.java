/*
 * Routes addAccount, confirmCredentials and getAuthToken to the app's authenticator binder. Each
 * call is wrapped in a Request, which is at once the authenticator's response object and the
 * future returned to the caller. A remote failure while calling the authenticator completes the
 * request at once with a remote-exception error. Only the first answer, error or cancel settles a
 * Request; anything after that is ignored and posts no callback.
 */
package com.prisarix.mdlmobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.prisarix.mdlmobile.authentication.AuthenticatorService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The system's part of AccountManager in the tests: addAccount, confirmCredentials and
 * getAuthToken go to the app's AuthenticatorService binder. An intent in the answer is started
 * from the activity given, and the request then waits for the login screen's answer; a token in the
 * answer is cached, and a cached token is answered without asking the authenticator. Callbacks run
 * on the main looper.
 */
@Implements(AccountManager.class)
public class ShadowSystemAccountManager extends ShadowAccountManager {
    /**
     * Bound lazily by authenticator() and reused for all later requests on this shadow.
     */
    private IAccountAuthenticator authenticator;

    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        // Built with no account and no token type, so its answers never write to the token cache.
        Request request = new Request(activity, null, null, callback, handler);
        try {
            authenticator().addAccount(request, accountType, authTokenType, requiredFeatures, options);
        } catch (RemoteException e) {
            request.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.getMessage());
        }
        return request;
    }

    @Implementation
    protected AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        Request request = new Request(activity, null, null, callback, handler);
        try {
            authenticator().confirmCredentials(request, account, options);
        } catch (RemoteException e) {
            request.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.getMessage());
        }
        return request;
    }

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
            Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback,
            Handler handler) {
        // Built with no activity, so an intent in the answer is not started; the request completes
        // with that bundle instead.
        Request request = new Request(null, account, authTokenType, callback, handler);
        // A cached token answers at once; the authenticator is asked only on a miss.
        String cached = peekAuthToken(account, authTokenType);
        if (cached != null) {
            Bundle answer = new Bundle();
            answer.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            answer.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            answer.putString(AccountManager.KEY_AUTHTOKEN, cached);
            request.onResult(answer);
            return request;
        }
        try {
            authenticator().getAuthToken(request, account, authTokenType, options);
        } catch (RemoteException e) {
            request.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.getMessage());
        }
        return request;
    }

    /** Binds the app's authenticator service once; the first request comes from the main thread. */
    private synchronized IAccountAuthenticator authenticator() {
        if (authenticator == null) {
            authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                    .buildService(AuthenticatorService.class).create().get()
                    .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        }
        return authenticator;
    }

    /** One request: the authenticator's response on one side, the caller's future on the other. */
    private class Request extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final CompletableFuture<Bundle> result = new CompletableFuture<>();
        private final Activity activity;
        private final Account account;
        private final String authTokenType;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;

        Request(Activity activity, Account account, String authTokenType,
                AccountManagerCallback<Bundle> callback, Handler handler) {
            this.activity = activity;
            this.account = account;
            this.authTokenType = authTokenType;
            this.callback = callback;
            // By default callbacks run on the main looper, which the tests drive with waitFor.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Override
        public void onResult(Bundle answer) {
            Intent intent = answer.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null && activity != null) {
                // The login screen answers this request when it is done.
                activity.startActivity(intent);
                // Returns without completing. The login screen's finish later calls onResult or
                // onError on this same Request.
                return;
            }
            String token = answer.getString(AccountManager.KEY_AUTHTOKEN);
            // Only getAuthToken requests carry a token type, so answers to addAccount and
            // confirmCredentials never fill the cache.
            if (authTokenType != null && token != null) {
                setAuthToken(account, authTokenType, token);
            }
            done(answer, null);
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // A cancel code becomes OperationCanceledException and every other code becomes
            // AuthenticatorException, the two types getResult rethrows.
            done(null, code == AccountManager.ERROR_CODE_CANCELED
                    ? new OperationCanceledException(message) : new AuthenticatorException(message));
        }

        private void done(Bundle answer, Exception error) {
            // complete returns false once the future is settled. Example: after cancel(), a late
            // onResult changes nothing and posts no callback.
            if (error == null ? result.complete(answer) : result.completeExceptionally(error)) {
                if (callback != null) {
                    handler.post(() -> callback.run(this));
                }
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // A cancel settles the future without posting the callback.
            return result.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return result.isCancelled();
        }

        @Override
        public boolean isDone() {
            return result.isDone();
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            // Long.MAX_VALUE milliseconds makes this wait with no practical limit.
            return getResult(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit)
                throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                return result.get(timeout, unit);
            } catch (ExecutionException e) {
                if (e.getCause() instanceof OperationCanceledException) {
                    throw (OperationCanceledException) e.getCause();
                }
                // done stores only OperationCanceledException or AuthenticatorException, so any
                // cause that is not a cancel is an AuthenticatorException.
                throw (AuthenticatorException) e.getCause();
            } catch (InterruptedException | TimeoutException | CancellationException e) {
                // An interrupted wait, a timeout or a cancel through cancel() all surface to the
                // caller as OperationCanceledException.
                throw new OperationCanceledException(e);
            }
        }
    }
}
