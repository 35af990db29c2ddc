package com.prisarix.mdlmobile.sync;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.application.MdlMobile;
import com.prisarix.mdlmobile.authentication.AccountHelper;
import com.prisarix.mdlmobile.application.MDLBroadcastManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Self Managed Way of Periodically Syncing Content
 *
 * To make this process much simpler we use the already built SyncAdapter framework in Android,
 * and simply interface with that.
 *
 * Meant to simplify scheduling a sync, instituting those scheduled syncs, then receiving the
 * broadcast that the sync completed.
 */
public class SyncHelper {

    protected String TAG = "SyncHelper";

    private long syncInterval = 0;
    private Context context;
    private Timer delayedSyncTimer;

    private static final String PREFKEY_LAST_SYNC = "lastsynctime";
    private SharedPreferences prefs;

    public SyncHelper(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        // Read in seconds; it is both the needsSyncing threshold and the addPeriodicSync period,
        // which also takes seconds.
        syncInterval = MdlMobile.getContext().getResources().getInteger(R.integer.sync_interval_seconds);
    }

    /**
     * @return time of the last sync in milliseconds, 0 if never synced
     */
    private long lastSyncDate() {
        return prefs.getLong(PREFKEY_LAST_SYNC, 0);
    }

    public void setSyncedDate(long value) {
        prefs.edit().putLong(PREFKEY_LAST_SYNC, value).apply();
    }

    /**
     * @return long
     */
    public long elapsedSecondsSinceLastSync () {
        // With no stored time this gives seconds since the epoch, so needsSyncing returns true.
        // Example: 90500 ms since the last sync gives 90, because integer division truncates.
        return ((new Date()).getTime() - lastSyncDate()) / 1000;
    }

    /**
     * decide if we need to Sync, based on the configured sync interval
     * @return boolean
     */
    boolean needsSyncing() {
        // The comparison is strict: with an interval of 300, exactly 300 elapsed seconds does not
        // need a sync.
        return elapsedSecondsSinceLastSync() > syncInterval;
    }

    public void syncNow(final ContentSyncCallback callback) {
        /*
         * Request the sync for the default account, authority, and
         * manual sync settings
         */
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // The receiver unregisters after the first completion broadcast, so each syncNow call
        // hears one sync end. It only calls onSyncSuccess.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if(callback != null) {
                            callback.onSyncSuccess(intent);
                        }

                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    }
                },
                new IntentFilter(MDLBroadcastManager.INTENT_SYNC_COMPLETE)
        );

        Log.d(TAG, "->syncNow requesting sync now!!!");

        // Any sync that finishes and broadcasts, including a periodic one, triggers the receiver
        // registered above.
        ContentResolver.requestSync(
                AccountHelper.instance().getActiveAccount(), // Sync adapter account
                context.getString(R.string.content_authority),  // Content authority
                bundle);                     // Extras
    }

    private void scheduleSync() {
        /*
         * Turn on the SyncAdapter for Background Syncing
         */
        Account account = AccountHelper.instance().getActiveAccount();
        String authority = context.getString(R.string.content_authority);

        Log.d("SyncHelper", "Setting Sync Interval To: " + syncInterval);

        // The account is made syncable and set to sync automatically before the periodic sync is
        // added.
        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.setSyncAutomatically(account, authority, true);
        ContentResolver.addPeriodicSync(
                account,
                authority,
                Bundle.EMPTY,
                syncInterval);
    }

    /**
     * Cancels any pending delayed schedule, so only the timer from the latest call runs.
     */
    public void scheduleSync(long delayMillis) {
        Log.d(TAG, "scheduling sync after delay: "+delayMillis);
        if(delayedSyncTimer!=null) {
            delayedSyncTimer.cancel();
        }
        delayedSyncTimer = new Timer();
        delayedSyncTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; clearing the field lets cancelScheduledSync skip a
                // timer that already fired.
                delayedSyncTimer = null;
                scheduleSync();
            }
        }, delayMillis);
    }

    /**
     * Stops a pending delayed schedule and any active or pending sync; a periodic sync already
     * added stays in place.
     */
    public void cancelScheduledSync() {
        if(delayedSyncTimer!=null) {
            delayedSyncTimer.cancel();
            delayedSyncTimer = null;
        }
        ContentResolver.cancelSync(
                AccountHelper.instance().getActiveAccount(), // Sync adapter account
                context.getString(R.string.content_authority)  // Content authority
        );
    }

    void synced() {
        // Stores milliseconds since the epoch, the same unit that lastSyncDate returns.
        setSyncedDate((new Date()).getTime());
    }

    /**
     * Both methods are empty by default, so callers override only the ones they need.
     */
    public static class ContentSyncCallback {
        public void onSyncSuccess(Intent result) {}
        public void onSyncError() {}
    }
}
