/*
 * Walks the Settings screen opened from Tagging. Toggling the VIN-typing checkbox saves the value
 * locally, marks preferences for a push, reaches the server and is pulled back; a preference with
 * children opens them and hides logout; logout ends the token on the server and clears local data.
 * launch() signs in, starts MainTabs and runs a preference sync so stored preferences exist.
 * shown(), items() and item() find rows in whatever fragment is visible in the scanner content, by
 * widget class and text. serverValue() and status() read the server's side.
 */
package com.prisarix.mdlmobile.controller.fragment.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.prisarix.mdlmobile.MdlTestCase;
import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.authentication.AccountHelper;
import com.prisarix.mdlmobile.controller.activity.MainTabs;
import com.prisarix.mdlmobile.controller.fragment.content.tagging.Tagging;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.sync.jobs.SdcLocationsSync;
import com.prisarix.mdlmobile.sync.jobs.UserPreferencesSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MdlTestCase {
    /**
     * Set by launch(); shown() reads the fragments from it.
     */
    private MainTabs tabs;

    private Account launch() {
        Account account = signIn();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        tabs = Robolectric.buildActivity(MainTabs.class, launcher).setup().get();
        new UserPreferencesSync().run();
        return account;
    }

    /** The view of the content shown on top of the scanner tab. */
    private View shown() {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            // Matching the container id and visibility finds whichever content is on top, whether
            // Settings or one of its child lists.
            if (f.isVisible() && f.getId() == R.id.scannertab_content) {
                return f.getView();
            }
        }
        throw new AssertionError("no content shown");
    }

    private List<TextView> items(Class<? extends TextView> type) {
        LinearLayout list = shown().findViewById(R.id.lstItems);
        List<TextView> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The class filter matters because CheckBox is a kind of Button: items(Button.class)
            // also returns the checkboxes.
            if (type.isInstance(list.getChildAt(i))) {
                views.add((TextView) list.getChildAt(i));
            }
        }
        return views;
    }

    private TextView item(Class<? extends TextView> type, String text) {
        for (TextView v : items(type)) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Null when the server has no entry for that id, so a wait on Boolean.FALSE.equals(...) keeps
     * going until the value arrives.
     */
    private static Boolean serverValue(int configId) {
        for (JsonElement e : server.preferences(USER)) {
            if (e.getAsJsonObject().get("ConfigId").getAsInt() == configId) {
                return e.getAsJsonObject().get("Value").getAsBoolean();
            }
        }
        return null;
    }

    /**
     * getResponseCode returns 401 without throwing, and the connection is closed whether or not
     * the read succeeds.
     */
    private static int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void uncheckingVinTypingSavesPushesPullsBackAndDisablesTheVinField() {
        launch();
        View vin = Tagging.instance.getView().findViewById(R.id.txtVin);
        Tagging.instance.getView().findViewById(R.id.imgSettings).performClick();
        assertEquals("Settings", tabs.getTitle().toString());
        CheckBox box = (CheckBox) item(CheckBox.class, "Allow typing the VIN");
        assertTrue(box.isChecked());

        // The flag as it stands at each change; a change made on the main thread is told at once.
        List<Boolean> marks = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener =
                (p, key) -> marks.add(Repo.instance().preferencesNeedSync());
        // The listener is registered on the preferences file named after the package, in private
        // mode.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(listener);
        box.performClick();
        // The click stores false for preference -99 at once, before any push.
        assertFalse(DBHelper.instance().getPreference(-99).Value);
        assertTrue("the save marks the push", marks.get(0));

        // The push is done when the server holds false and the need-sync flag has been cleared.
        waitFor(() -> Boolean.FALSE.equals(serverValue(-99)) && !Repo.instance().preferencesNeedSync());
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
        // Preference 10 is still true on the server after the push.
        assertEquals(Boolean.TRUE, serverValue(10));
        // Unflagged, the next sync pulls: the server's value replaces what is stored.
        DBHelper.instance().deleteUserPreferences();
        new UserPreferencesSync().run();
        assertFalse(DBHelper.instance().getPreference(-99).Value);
        assertTrue(DBHelper.instance().getPreference(10).Value);

        tabs.onBackPressed();
        assertTrue(Tagging.instance.isVisible());
        // Back on Tagging, the VIN field follows the stored false and is disabled.
        assertFalse(vin.isEnabled());

        // Checking it again enables typing again (and leaves the shared server as it was).
        MainTabs.instance.showSettings();
        item(CheckBox.class, "Allow typing the VIN").performClick();
        // As before, the test waits for the server to hold true and the flag to clear before going
        // back.
        waitFor(() -> Boolean.TRUE.equals(serverValue(-99)) && !Repo.instance().preferencesNeedSync());
        tabs.onBackPressed();
        assertTrue(vin.isEnabled());
    }

    @Test
    public void preferenceWithChildrenOpensThemWithoutLogout() {
        launch();
        MainTabs.instance.showSettings();
        assertEquals(View.VISIBLE, shown().findViewById(R.id.btnLogout).getVisibility());
        // Exactly one Button row ends with "›", which marks a preference that has children. The
        // checkboxes are counted as Buttons here, but none of their texts carries the mark.
        assertEquals(1, items(android.widget.Button.class).stream()
                .filter(v -> v.getText().toString().endsWith("\u203A")).count());
        item(android.widget.Button.class, "Notifications \u203A").performClick();

        List<String> children = new ArrayList<>();
        items(CheckBox.class).forEach(v -> children.add(v.getText().toString()));
        // The child rows appear in this order, and their checked states are the stored ones.
        assertEquals(List.of("Tag assigned", "Sync failed"), children);
        assertTrue(((CheckBox) item(CheckBox.class, "Tag assigned")).isChecked());
        assertFalse(((CheckBox) item(CheckBox.class, "Sync failed")).isChecked());
        // The child list hides logout; back returns to the parent list, where logout shows again
        // under the "Settings" title.
        assertNotEquals(View.VISIBLE, shown().findViewById(R.id.btnLogout).getVisibility());

        tabs.onBackPressed();
        assertEquals(View.VISIBLE, shown().findViewById(R.id.btnLogout).getVisibility());
        assertEquals("Settings", tabs.getTitle().toString());
    }

    @Test
    public void logoutEndsTheTokenClearsLocalDataAndAsksToSignIn() throws Exception {
        Account account = launch();
        // The location sync gives logout some local data to clear.
        new SdcLocationsSync().run();
        assertEquals(3, DBHelper.instance().getLocations().size());
        assertFalse(DBHelper.instance().getPreferences().isEmpty());
        String token = AccountManager.get(app).peekAuthToken(account, "full");
        // This URL carries the token in its path. It answers 200 now and 401 after logout, which
        // shows the token was ended on the server.
        String locations = server.baseApiUrl() + token + "/sdclocation";
        assertEquals(200, status(locations));

        MainTabs.instance.showSettings();
        shown().findViewById(R.id.btnLogout).performClick();
        // Logout finishes asynchronously; the tab bar hiding marks its end.
        waitFor(() -> tabs.findViewById(R.id.tab_bar).getVisibility() == View.GONE);

        assertEquals(401, status(locations));
        assertTrue(DBHelper.instance().getLocations().isEmpty());
        assertTrue(DBHelper.instance().getPreferences().isEmpty());
        // After logout there is no active account and no cached token for it.
        assertNull(AccountHelper.instance().getActiveAccount());
        assertNull(AccountManager.get(app).peekAuthToken(account, "full"));
        // The scanner content is hidden, while the Tagging fragment itself is not marked hidden.
        assertEquals(View.GONE, tabs.findViewById(R.id.scannertab_content).getVisibility());
        assertFalse(Tagging.instance.isHidden());
    }
}
