// Stand-in for Google Play services GCM / InstanceID (which no registry serves here) with only the members the app calls.
// Starting the service stands for a token refresh.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
