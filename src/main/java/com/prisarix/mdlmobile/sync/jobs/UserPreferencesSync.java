package com.prisarix.mdlmobile.sync.jobs;

import android.util.Log;

import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.data.model.entity.UserPreference;
import com.prisarix.mdlmobile.net.MdlApi;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * This is used to sync user preferences to the local database, and in the other direction
 *
 * Local preferences are sent up when they need syncing, otherwise they are pulled from the api.
 */
public class UserPreferencesSync extends SecuredApiSync {

    private static final String TAG = "UserPreferencesSync";

    @Override
    protected boolean performSync(MdlApi api) throws IOException {
        // Pushes local preferences when they are flagged and otherwise pulls them, so one sync
        // never does both.
        if(Repo.instance().preferencesNeedSync()) {
            Response<List<UserPreference>> response = api
                    .updateUserPreferences(
                            DBHelper.instance().getPreferences()
                    ).execute();
            // The returned list is not stored. If execute throws or the api answers an error, the
            // flag stays set and the push is retried on the next sync.
            List<UserPreference> prefs = response.body();

            // once the api has taken them, set that we no longer need to sync up
            if (response.isSuccessful()) Repo.instance().setPreferencesNeedSync(false);

        } else {
            Response<List<UserPreference>> response = api.userPreferences().execute();
            List<UserPreference> prefs = response.body();

            // store them in the db
            if(!prefs.isEmpty()) {
                Log.d(TAG, "->performSync"
                        + " prefs coming from api: "+prefs.get(0).toJsonString()
                );

                // Only a non-empty list replaces the stored preferences.
                DBHelper.instance().updateUserPreferences(prefs);
            }
        }

        // Always true, even when nothing was stored.
        return true;
    }
}
