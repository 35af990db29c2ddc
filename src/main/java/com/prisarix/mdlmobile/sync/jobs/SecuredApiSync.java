/*
 * Base for sync jobs run as Runnables: run gets the shared API client, calls the subclass's
 * performSync, and logs and reports any exception to New Relic, discarding the boolean result.
 */
package com.prisarix.mdlmobile.sync.jobs;

import android.util.Log;

import com.prisarix.mdlmobile.net.ApiHelper;
import com.prisarix.mdlmobile.net.MdlApi;
import com.newrelic.agent.android.NewRelic;

import java.io.IOException;

public abstract class SecuredApiSync implements Runnable {

    private static final String TAG = "SecuredApiSync";

    @Override
    public void run() {
        MdlApi api = ApiHelper.instance().getApi();
        try {
            performSync(api);
        } catch (Exception e) {
            NewRelic.recordHandledException(e);
            Log.e(TAG, "->run "+e.getMessage());
            e.printStackTrace();
        }
    }

    protected abstract boolean performSync(MdlApi api) throws IOException;
}
