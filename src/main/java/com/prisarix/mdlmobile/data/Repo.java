/*
 * Wraps the app's private SharedPreferences file, named after the package, in a lazily created
 * singleton whose typed getters and setters each read or write one key. instance() builds the
 * object on first use from MdlMobile.getContext(), so that context must exist before any call.
 * Setters returning boolean use commit(), which writes synchronously and reports success; the
 * others use apply(), which returns at once and writes in the background. Licensed features are
 * stored as one Gson JSON string and parsed again on every read.
 */
package com.prisarix.mdlmobile.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisarix.mdlmobile.application.MdlMobile;
import com.prisarix.mdlmobile.data.model.entity.LicensedFeature;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

/*
 *
 *
    Singleton class to access SharedPrefs
 *
 *
 */

public class Repo {
    private static final String TAG = "Repo";

    /**
     * Later calls return the same object, so every caller shares one prefs handle.
     */
    public static Repo instance() {
        if (_instance == null) _instance = new Repo(MdlMobile.getContext());
        return _instance;
    }

    private SharedPreferences prefs = null;
    private Context context;
    private static Repo _instance = null;

    private static final String KEYPREF_LAST_APP_VERSION = "lastappversion";
    private static final String KEYPREF_DEVICE_ID = "deviceuuid";
    private static final String KEYPREF_PREFERENCES_NEED_SYNCING = "prefsneedsyncing";
    private static final String KEYPREF_GCM_REGISTRATION_ID = "gcmregid";
    private static final String KEYPREF_FLASH_STATE = "com.prisarix.flashstate";
    private static final String KEYPREF_SDCLOCATION_ID = "sdclocationid";
    private static final String KEYPREF_BADGE_CNT  = "com.prisarix.badgecnt";
    private static final String KEYPREF_LICENSEDFEATURES  = "com.prisarix.licensedfeatures";


    /**
     * Private, so instances come only from instance(); MODE_PRIVATE keeps the file readable only
     * by this app.
     */
    private Repo(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getDeviceId() {
        // Reuse the saved device ID; otherwise derive one from ANDROID_ID,
        // fall back to a random UUID, and save it to SharedPrefs.

        String uniqueID = prefs.getString(KEYPREF_DEVICE_ID, "");
        if (uniqueID.isEmpty()) {
            String android_id = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (android_id != null && !android_id.isEmpty()) {
                // nameUUIDFromBytes gives a name-based MD5 UUID, so the same ANDROID_ID always
                // produces the same ID string.
                uniqueID = UUID.nameUUIDFromBytes(android_id.getBytes()).toString();
            }
            if (uniqueID == null || uniqueID.isEmpty()) {
                // no usable ANDROID_ID, generate one
                uniqueID = UUID.randomUUID().toString();
            }
            // Once saved, later calls find a non-empty value and return it without regenerating.
            prefs.edit().putString(KEYPREF_DEVICE_ID, uniqueID).apply();
        }

        return uniqueID;
    }

    public boolean setBadgeCount(String s) {
        return prefs.edit().putString(KEYPREF_BADGE_CNT, s)
                .commit();
    }

    public String getBadgeCount() {
        return prefs.getString(KEYPREF_BADGE_CNT, null);
    }

    /**
     * Null or empty IDs are ignored, leaving any previously saved location in place.
     */
    public void setSdcLocation(String id) {
        if (id != null && !id.isEmpty())
            prefs.edit().putString(KEYPREF_SDCLOCATION_ID, id).apply();
    }

    /**
     * Replaces the whole stored list; Gson writes a null list as the JSON text null.
     */
    public boolean setLicensedFeatures(List<LicensedFeature> list) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        return editor.putString(KEYPREF_LICENSEDFEATURES, json).commit();
    }

    public List<LicensedFeature> getLicensedFeatures() {
        Gson gson = new Gson();
        String json = prefs.getString(KEYPREF_LICENSEDFEATURES, "");
        Type type = new TypeToken<List<LicensedFeature>>() {}.getType();
        // With nothing stored the default "" is parsed, and Gson returns null for empty input, so
        // callers get null rather than an empty list.
        return gson.fromJson(json, type);
    }

    /**
     * Parses the JSON twice, once for the null check and once for the loop; returns false when no
     * list is stored or no entry's LicenseType equals licenseType.
     */
    public boolean accountHasFeature(int licenseType) {
        boolean hasFeature = false;

        if (getLicensedFeatures() != null) {
            for (LicensedFeature lf: getLicensedFeatures()) {
                if (lf.LicenseType == licenseType) {
                    hasFeature = true;
                    break;
                }
            }
        }
        return hasFeature;
    }


    public String getSdcLocation() {
        return prefs.getString(KEYPREF_SDCLOCATION_ID, null);
    }

    public void setPreferencesNeedSync(boolean pns) {
        // Stored as 1 or 0; preferencesNeedSync() treats only 1 as true and a missing key as 0.
        prefs.edit().putInt(KEYPREF_PREFERENCES_NEED_SYNCING, (pns ? 1 : 0)).apply();
    }

    public boolean preferencesNeedSync() {
        int i = prefs.getInt(KEYPREF_PREFERENCES_NEED_SYNCING, 0);
        return (i == 1);
    }

    public void setGCMRegId(String id) {
        prefs.edit().putString(KEYPREF_GCM_REGISTRATION_ID, id).apply();
    }

    public String getGCMRegistrationId() {
        // Returns "" rather than null when no ID has been saved.
        return prefs.getString(KEYPREF_GCM_REGISTRATION_ID, "");
    }

    public void setFlashState(int s) {
        prefs.edit().putInt(KEYPREF_FLASH_STATE, s).apply();
    }

    public int getFlashState() {
        // Returns 0 when the state was never set.
        return prefs.getInt(KEYPREF_FLASH_STATE, 0);
    }

    /**
     * Writes any caller-chosen key into the same file as the fixed keys above, so reusing one of
     * those names overwrites that value.
     */
    public boolean savePrefString(String name, String s) {
        return prefs.edit().putString(name, s).commit();
    }

    /**
     * Returns null when the key is absent.
     */
    public String getPrefString(String name) {
        return prefs.getString(name, null);
    }
}
