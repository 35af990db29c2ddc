/*
 * Runs SyncService's adapter through the ISyncAdapter binder as the system would, then checks both
 * directions of a sync. The adapter pulls locations, preferences and features into the local
 * database, and it pushes queued assignments and locally changed preferences to the test server.
 * sync blocks until the adapter reports it has finished and exactly one synccomplete broadcast has
 * arrived. A final test shows that with no network nothing is pulled or sent but the broadcast
 * still comes.
 */
package com.prisarix.mdlmobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prisarix.mdlmobile.MdlTestCase;
import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.authentication.AccountHelper;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.data.model.entity.SdcLocation;
import com.prisarix.mdlmobile.data.model.entity.TagAssignment;
import com.prisarix.mdlmobile.data.model.entity.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest extends MdlTestCase {

    /** Runs a sync as the system does: binds SyncService and starts a sync on its adapter. */
    private void sync(Account account) throws Exception {
        // One sync must produce exactly one completion broadcast, and this counter counts them.
        AtomicInteger completions = new AtomicInteger();
        AtomicBoolean finished = new AtomicBoolean();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completions.incrementAndGet();
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter("com.prisarix.mdlmobile.synccomplete"));
        // The adapter is kept in a static field; a fresh app needs a fresh one.
        ReflectionHelpers.setStaticField(SyncService.class, "syncAdapter", null);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class)
                .create().get().onBind(new Intent("android.content.SyncAdapter")));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // only the system may start a sync
        // Heartbeats are ignored; only onFinished is recorded.
        adapter.startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() { }
            @Override public void onFinished(SyncResult result) { finished.set(true); }
        }, app.getString(R.string.content_authority), account, new Bundle());
        // Both conditions are needed: onFinished alone would not prove that the broadcast was
        // sent, or that it was sent only once.
        waitFor(() -> finished.get() && completions.get() == 1);
        // Unregistering keeps receivers from earlier sync calls in the same test from piling up.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /**
     * Reads the value the server holds for this user, and fails the test instead of assuming a
     * default when the preference is missing.
     */
    private static boolean serverValue(int configId) {
        for (JsonElement p : server.preferences(USER)) {
            if (p.getAsJsonObject().get("ConfigId").getAsInt() == configId) {
                return p.getAsJsonObject().get("Value").getAsBoolean();
            }
        }
        throw new AssertionError("no preference " + configId);
    }

    private static void queue(String vin, String location) {
        TagAssignment a = new TagAssignment();
        a.Vin = vin;
        // The tag is "T-" plus the VIN from index 9; for 1HGCM82633A004352 that gives
        // "T-3A004352".
        a.RfidTag = "T-" + vin.substring(9);
        a.TagType = TagAssignment.TAG_TYPE_RFID;
        a.LocationOid = location;
        a.ScanDateTimeUtc = System.currentTimeMillis() / 1000;
        assertTrue(DBHelper.instance().queueAssignment(a));
    }

    @Test
    public void syncStoresServerDataSendsQueuedAssignmentsAndBroadcasts() throws Exception {
        Account account = signIn();
        // The system may start the sync in a new process: no token in memory, only AccountManager's.
        ReflectionHelpers.setStaticField(AccountHelper.class, "instance", null);
        // "1SYNC" plus 12 zero-padded digits makes 17 characters. For example, 456789012345 gives
        // 1SYNC456789012345, so this run's assignment stands apart from others the server holds.
        String vin = String.format("1SYNC%012d", System.nanoTime() % 1_000_000_000_000L);
        queue(vin, "loc-100-front");
        // The same VIN with its first character changed, queued at another location; the server is
        // expected to refuse it.
        String badVin = "2" + vin.substring(1);
        queue(badVin, "loc-200-main");

        sync(account);

        List<String> names = new ArrayList<>();
        for (SdcLocation l : DBHelper.instance().getLocations()) {
            names.add(l.LocationName);
        }
        // The locations come back sorted by name.
        assertEquals(List.of("Back Lot", "Front Lot", "Service Drive"), names);
        List<Integer> configIds = new ArrayList<>();
        for (UserPreference p : DBHelper.instance().getPreferences()) {
            configIds.add(p.ConfigId);
        }
        assertTrue(configIds.toString(), configIds.contains(-99));
        // The server's five preferences replace the local set, and -99 is among them.
        assertEquals(5, configIds.size());
        assertTrue(Repo.instance().accountHasFeature(211));
        assertFalse(Repo.instance().accountHasFeature(8));

        JsonObject sent = null;
        for (JsonObject a : server.assignments()) {
            if (a.get("Vin").getAsString().equals(vin)) {
                sent = a;
            }
            // Every record is checked, so the refused VIN must be absent from all of them.
            assertFalse(a.get("Vin").getAsString().equals(badVin));
        }
        assertEquals("loc-100-front", sent.get("LocationOid").getAsString());
        assertEquals(USER, sent.get("UserName").getAsString());
        // The rejected one stays queued for the next sync; the sent one is archived.
        List<TagAssignment> queued = DBHelper.instance().getQueuedAssignments();
        assertEquals(1, queued.size());
        assertEquals(badVin, queued.get(0).Vin);
        assertEquals(vin, DBHelper.instance().getArchivedAssignments().get(0).Vin);
        // A successful sync records its time, so fewer than 60 seconds have passed.
        assertTrue(new SyncHelper(app).elapsedSecondsSinceLastSync() < 60);
    }

    @Test
    public void syncSendsChangedPreferencesInsteadOfPullingThem() throws Exception {
        Account account = signIn();
        sync(account);
        // The preference is read after a first sync, so it exists locally with the server's value.
        UserPreference syncFailed = DBHelper.instance().getPreference(12);
        boolean before = syncFailed.Value;
        try {
            syncFailed.Value = !before;
            // Saving locally marks preferences for sending, so the next sync pushes this value
            // instead of pulling the server's.
            assertTrue(DBHelper.instance().saveUserPreference(syncFailed));
            sync(account);
            assertEquals(!before, serverValue(12));
            assertTrue(serverValue(-99));
            // Once the push succeeds, the pending flag is cleared and the local value is kept.
            assertFalse(Repo.instance().preferencesNeedSync());
            assertEquals(!before, DBHelper.instance().getPreference(12).Value);
        } finally {
            // Restoring the value locally and syncing puts the server back to its starting value
            // for later tests.
            syncFailed.Value = before;
            DBHelper.instance().saveUserPreference(syncFailed);
            sync(account);
        }
        assertEquals(before, serverValue(12));
    }

    @Test
    public void syncWithoutConnectionRunsNoJobButStillBroadcasts() throws Exception {
        Account account = signIn();
        queue("1HGCM82633A004352", "loc-100-back");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        sync(account);

        // Nothing was pulled, the queued assignment stays in place, and a sync is still needed;
        // sync returning at all shows that the broadcast was sent.
        assertTrue(DBHelper.instance().getLocations().isEmpty());
        assertTrue(DBHelper.instance().getPreferences().isEmpty());
        assertFalse(Repo.instance().accountHasFeature(211));
        assertEquals(1, DBHelper.instance().getQueueCnt());
        assertTrue(new SyncHelper(app).needsSyncing());
    }
}
