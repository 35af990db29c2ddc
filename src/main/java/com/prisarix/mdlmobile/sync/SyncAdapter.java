/*
 * Runs the Android framework's background sync. When the device is connected, it queues the
 * location, preference, tag-assignment and licensed-feature jobs on a single worker thread, waits
 * up to 35 seconds for them, and stamps the sync time through SyncHelper. It then broadcasts sync
 * completion locally, after offline or failed runs too, which is the signal SyncHelper.syncNow's
 * receiver waits for before calling back and unregistering.
 */
package com.prisarix.mdlmobile.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prisarix.mdlmobile.application.MdlMobile;
import com.prisarix.mdlmobile.generic.Utils;
import com.prisarix.mdlmobile.sync.jobs.LicensedFeaturesSync;
import com.prisarix.mdlmobile.sync.jobs.SdcLocationsSync;
import com.prisarix.mdlmobile.sync.jobs.TagAssignmentSync;
import com.prisarix.mdlmobile.sync.jobs.UserPreferencesSync;
import com.prisarix.mdlmobile.application.MDLBroadcastManager;
import com.newrelic.agent.android.NewRelic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Handle the Syncing of Data To/From API
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "SyncAdapter";

    private ContentResolver mContentResolver;

    /**
     * Two-argument form of the framework constructor, which leaves parallel syncs disabled.
     */
    SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();

        Log.d("SyncAdapter.Construct", "Created SyncAdapter Instance!!!!!");
    }
    /**
     * Set up the sync adapter, optionally allowing parallel syncs.
     */
    public SyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);

        mContentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {

        Log.d(TAG, "->onPerformSync EXECUTING SyncJobs.performAllJobs()!!!!!");

        SyncHelper helper = new SyncHelper(getContext());
        // Only connectivity gates the work below; needsSyncing is evaluated just for the log line
        // and skips nothing.
        boolean connected = Utils.isConnected();

        Log.d(TAG, "->onPerformSync needsSyncing: "+helper.needsSyncing()+", isConnected: "+connected);

        if(connected) {
            try {
                Log.d(TAG, "->onPerformSync BACKGROUNDDDD SYNCING HAPPENS HERE!!!!!!");
                Log.d(TAG, "->onPerformSync HAPPENING ON THREAD: "+Thread.currentThread().getId());

                ExecutorService pool;
                // With one thread the four jobs run one after another in submission order, so each
                // job starts only after the previous one returns.
                pool = Executors.newFixedThreadPool(1);

                pool.submit(new SdcLocationsSync());
                pool.submit(new UserPreferencesSync());
                pool.submit(new TagAssignmentSync());
                pool.submit(new LicensedFeaturesSync());

                // shutdown lets the queued jobs finish but accepts no new ones, which is what
                // allows awaitTermination to return once the last job ends.
                pool.shutdown();

                try {
                    // If 35 seconds pass first the wait just returns false, the unfinished jobs
                    // keep running, and the sync time is still recorded below.
                    pool.awaitTermination(35, TimeUnit.SECONDS);
                } catch (Exception e) {
                    Log.d("SyncJobs", "ERROR: " + e.getMessage());
                    e.printStackTrace();
                }

                helper.synced();
                Log.d(TAG, "->onPerformSync COMPLETED ALL THREADS???????????????????????");

            } catch (Exception e) {
                // Failures are reported to New Relic and logged rather than rethrown, so the
                // completion broadcast below still goes out.
                NewRelic.recordHandledException(e);
                Log.e(TAG, "->SyncAdapter "+e.getMessage());
            }
        }

        //Send a broadcast that the sync has completed
        LocalBroadcastManager.getInstance(MdlMobile.getContext())
                .sendBroadcast(
                        new Intent(MDLBroadcastManager.INTENT_SYNC_COMPLETE)
                );
    }

}
