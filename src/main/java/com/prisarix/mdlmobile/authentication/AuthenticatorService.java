/*
 * Each bind builds a new AccountAuthenticator on this service and returns its binder, which is how
 * the system reaches it.
 */
package com.prisarix.mdlmobile.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the app's AccountAuthenticator.
 */
public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new AccountAuthenticator(this).getIBinder();
    }
}
