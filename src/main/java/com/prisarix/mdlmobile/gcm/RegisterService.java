/*
 * An IntentService that, for each intent, fetches an InstanceID token for the configured sender
 * ID. It stores the token in Repo and then starts UpdateMobileDevice on a new thread. Any failure
 * is recorded to NewRelic and logged. In that case nothing is stored and no update thread starts.
 */
package com.prisarix.mdlmobile.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.sync.jobs.UpdateMobileDevice;
import com.newrelic.agent.android.NewRelic;

public class RegisterService extends IntentService {

  private static final String TAG = "RegisterService";

  public RegisterService() {
    // IntentService uses this name for its worker thread.
    super(".gcm.RegisterService");
    Log.d(TAG, "->Constructor");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(TAG, "->onCreate");
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    try {

      Log.d(TAG, "attempting to register for GCM");
      InstanceID instanceID = InstanceID.getInstance(this);
      // getToken blocks on the network, which is acceptable here because onHandleIntent runs on
      // the IntentService worker thread. A null third argument passes no extra options.
      String token = instanceID.getToken(getString(R.string.SenderID), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
      Log.d(TAG, "->onHandleIntent: Received Token: " + token);

      // The token is stored before the update thread is started.
      Repo.instance().setGCMRegId(token);
      new Thread(new UpdateMobileDevice()).start();

    } catch (Exception e) {
      NewRelic.recordHandledException(e);
      Log.d(TAG, "error: " + e.getMessage());
      e.printStackTrace();
    }

  }
}
