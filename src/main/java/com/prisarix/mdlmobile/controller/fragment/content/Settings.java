/*
 * Lists user preferences as checkboxes read from DBHelper on each onVisible. Without arguments it
 * shows the top level and a logout button; with a parent id it shows that parent's children. Each
 * toggle saves the preference locally and starts a background UserPreferencesSync. A preference
 * with children also gets a button that pushes a child Settings onto the same tab. Logout ends the
 * server session, clears the local data and account, then pops this screen and hands over to
 * MainTabs.signIn.
 */
package com.prisarix.mdlmobile.controller.fragment.content;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.newrelic.agent.android.NewRelic;
import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.authentication.AccountHelper;
import com.prisarix.mdlmobile.controller.activity.MainTabs;
import com.prisarix.mdlmobile.controller.fragment.Content;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.model.entity.UserPreference;
import com.prisarix.mdlmobile.net.ApiHelper;
import com.prisarix.mdlmobile.sync.SyncHelper;
import com.prisarix.mdlmobile.sync.jobs.UserPreferencesSync;

import java.util.List;

/**
 * The user's preferences as checkboxes, saved and pushed up on each change; a preference with
 * children opens them. The first level also logs out.
 */
public class Settings extends Content {
    private static final String TAG = "Settings";
    private static final String ARG_PARENT_ID = "parentId";
    private LinearLayout items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        items = view.findViewById(R.id.lstItems);
        // Null arguments mark the first level, as built by MainTabs.showSettings; children()
        // always sets arguments.
        if (getArguments() == null) {
            Button logout = view.findViewById(R.id.btnLogout);
            logout.setVisibility(View.VISIBLE);
            logout.setOnClickListener(v -> logOut());
        }
        return view;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The list is rebuilt on every onVisible, so coming back from a child level shows the
        // saved values.
        items.removeAllViews();
        List<UserPreference> preferences = getArguments() == null
                ? DBHelper.instance().getPreferences()
                : DBHelper.instance().getChildPreferences(getArguments().getInt(ARG_PARENT_ID));
        for (UserPreference preference : preferences) {
            // The first level shows the top preferences; children open from their parent.
            if (getArguments() == null && preference.ParentId != null && preference.ParentId != 0) {
                continue;
            }
            CheckBox box = new CheckBox(getActivity());
            box.setText(preference.Label);
            box.setChecked(preference.Value);
            // The listener is attached after setChecked, so filling in the initial value triggers
            // no save or sync.
            box.setOnCheckedChangeListener((view, checked) -> {
                preference.Value = checked;
                DBHelper.instance().saveUserPreference(preference);
                new Thread(new UserPreferencesSync()).start();
            });
            items.addView(box);
            if (preference.ChildCnt != null && preference.ChildCnt > 0) {
                Button open = new Button(getActivity());
                open.setText(preference.Label + " \u203A");
                // This preference's ConfigId becomes the parent id of the child screen.
                open.setOnClickListener(v -> transitionTo(children(preference.ConfigId)));
                items.addView(open);
            }
        }
    }

    private static Settings children(int parentId) {
        Settings settings = new Settings();
        Bundle args = new Bundle();
        args.putInt(ARG_PARENT_ID, parentId);
        settings.setArguments(args);
        return settings;
    }

    /**
     * Ends the session at the server, forgets the account's local data and asks for a new sign-in.
     */
    private void logOut() {
        new Thread(() -> {
            // A failed server logout is recorded and logged, and the local cleanup below still
            // runs.
            try {
                ApiHelper.instance().getApi().logout().execute();
            } catch (Exception e) {
                NewRelic.recordHandledException(e);
                Log.e(TAG, "->logOut: " + e.getMessage());
            }
            new SyncHelper(getActivity()).cancelScheduledSync();
            DBHelper.instance().deleteSdcLocations();
            DBHelper.instance().deleteUserPreferences();
            AccountHelper.instance().invalidateToken();
            AccountHelper.instance().clearActiveAccount();
            // goBack pops Settings first, so signIn finds the tab's earlier content on top and
            // hides that one.
            getActivity().runOnUiThread(() -> {
                goBack();
                MainTabs.instance.signIn();
            });
        }).start();
    }

    @Override
    public String getActionTitle() {
        return getString(R.string.settings);
    }
}
