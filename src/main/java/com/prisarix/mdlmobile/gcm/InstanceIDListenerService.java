package com.prisarix.mdlmobile.gcm;

import android.content.Intent;
import android.util.Log;

public class InstanceIDListenerService extends com.google.android.gms.iid.InstanceIDListenerService {
  private static final String TAG = "InstanceIDListener";

  /**
   * Called when the InstanceID token is updated.
   */
  @Override
  public void onTokenRefresh() {
    Log.d(TAG, "->onTokenRefresh: starting RegisterService service");
    // Start IntentService to register this application with GCM.
    Intent intent = new Intent(this, RegisterService.class);
    // The blocking token request runs in RegisterService, on its IntentService worker thread
    // rather than in this callback.
    startService(intent);
  }
}
