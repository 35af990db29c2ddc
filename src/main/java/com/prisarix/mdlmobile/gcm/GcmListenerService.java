/*
 * Handles incoming GCM messages and reacts to them in two independent ways. If the payload holds a
 * notification bundle with a badge key, the whole payload is rebroadcast in-process. If it holds
 * an update type, a matching sync job is started on its own thread. Both checks run on every
 * message, so one message can do both.
 */
package com.prisarix.mdlmobile.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.application.MdlMobile;
import com.prisarix.mdlmobile.sync.jobs.SdcLocationsSync;
import com.prisarix.mdlmobile.sync.jobs.UserPreferencesSync;
import com.prisarix.mdlmobile.application.MDLBroadcastManager;
import com.prisarix.mdlmobile.data.model.SendToSyncType;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

  private static final String TAG         = "GcmListenerService";
  private static final String UPDATETYPE  = "updateType";

  @Override
  public void onMessageReceived(String from, Bundle payload) {

    Log.d(TAG, "->onMessagesReceived before payload");
    Log.d(TAG, "->onMessagesReceived payload: " + payload);


    //notifications carrying a badge are forwarded as a local broadcast
    if (payload != null && payload.containsKey(getString(R.string.gcm_notification))) {

      Bundle notification = payload.getBundle(getString(R.string.gcm_notification));

      if (notification != null && notification.containsKey(getString(R.string.gcm_badge))) {

        Intent intent = new Intent(MDLBroadcastManager.INTENT_MESSAGE_RECEIVED);
        // Every payload extra is copied onto the intent, not just the notification bundle.
        intent.putExtras(payload);
        // LocalBroadcastManager only delivers to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(MdlMobile.getContext()).sendBroadcast(intent);

      }

    }

    if (payload != null && payload.containsKey(UPDATETYPE)) {

      // The update type arrives as a string, and a non-numeric value throws NumberFormatException
      // out of this method.
      int updateType = Integer.valueOf(payload.getString(UPDATETYPE));

      // Any update type other than locations or user preferences is ignored.
      switch (updateType) {

        case SendToSyncType.LOCATIONS:

          new Thread(new SdcLocationsSync()).start();
          break;

        case SendToSyncType.USER_PREF:

          new Thread(new UserPreferencesSync()).start();
          break;


        default:
          break;

      }

    }
  }

}
