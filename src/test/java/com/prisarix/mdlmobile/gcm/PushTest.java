/*
 * Tests the push paths. GcmListenerService messages are checked for running sync jobs by
 * updateType and for sending notifications with a badge as local broadcasts. A token refresh is
 * checked for starting RegisterService, which stores the push token and sends a device record to
 * the test server. deliver builds the message intent in the same shape GCM uses.
 */
package com.prisarix.mdlmobile.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.prisarix.mdlmobile.MdlTestCase;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.Repo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends MdlTestCase {

    /** Delivers a push message as GCM does: the service started with the message data as extras. */
    private void deliver(Bundle data) {
        // The GCM receive action, with the message data carried as extras and the sender in
        // "from".
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data);
        message.putExtra("from", "mdl-mobile-sender");
        // Robolectric does not start services on its own, so the service is created and given one
        // start command here.
        Robolectric.buildService(GcmListenerService.class, message).create().startCommand(0, 1);
    }

    private static Bundle data(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    @Test
    public void updateTypeMessagesRunTheirSyncJob() {
        signIn();
        // As the assertions show, updateType "2" fills the three locations (Back Lot first) and
        // "3" fills the five preferences.
        deliver(data("updateType", "2"));
        waitFor(() -> DBHelper.instance().getLocations().size() == 3);
        assertEquals("Back Lot", DBHelper.instance().getLocations().get(0).LocationName);
        deliver(data("updateType", "3"));
        waitFor(() -> DBHelper.instance().getPreferences().size() == 5);
    }

    @Test
    public void notificationWithBadgeIsBroadcastWithItsPayload() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.prisarix.mdlmobile.messagereceived"));
        Bundle message = new Bundle();
        // A notification without a badge must not be broadcast.
        message.putBundle("notification", data("title", "Lot check"));
        deliver(message);
        // Draining the main looper lets any posted broadcast arrive before the empty check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());

        // The same bundle is reused with its notification replaced by one that has a badge, plus a
        // body.
        message.putBundle("notification", data("badge", "4"));
        message.putString("body", "4 tags waiting");
        deliver(message);
        waitFor(() -> received.size() == 1);
        // The broadcast carries the whole payload: the notification bundle and the top-level body.
        assertEquals("4", received.get(0).getBundleExtra("notification").getString("badge"));
        assertEquals("4 tags waiting", received.get(0).getStringExtra("body"));
    }

    /**
     * Returns the server record for this device with that token and camera flag, or null; the flag
     * lets the test tell the two registrations apart.
     */
    private JsonObject device(String token, boolean camera) {
        for (JsonObject d : server.devices()) {
            if (d.get("DeviceId").getAsString().equals(Repo.instance().getDeviceId())
                    && d.get("GcmId").getAsString().equals(token)
                    && d.get("HasCameraPermission").getAsBoolean() == camera) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void tokenRefreshRegistersThePushTokenAndSendsTheDevice() {
        signIn();
        Robolectric.buildService(InstanceIDListenerService.class).create().startCommand(0, 1);
        // The token refresh only starts RegisterService; Robolectric records that intent, and the
        // test runs it itself next.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(RegisterService.class.getName(), register.getComponent().getClassName());

        Robolectric.buildService(RegisterService.class, register).create().startCommand(0, 1);
        // The registration id stays empty until RegisterService has stored the token.
        waitFor(() -> !Repo.instance().getGCMRegistrationId().isEmpty());
        String token = Repo.instance().getGCMRegistrationId();
        waitFor(() -> device(token, false) != null);
        assertEquals(USER, device(token, false).get("UserName").getAsString());

        // A second registration keeps the token and sends the device's current state again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // onHandleIntent is called directly with the same intent for the second registration.
        Robolectric.buildService(RegisterService.class, register).create().get().onHandleIntent(register);
        assertEquals(token, Repo.instance().getGCMRegistrationId());
        waitFor(() -> device(token, true) != null);
    }
}
