/*
 * Holds two tab containers, scanner and web, each with a stack of Content fragments. As tabs
 * switch, the activity pauses or resumes, or sign-in hides the tabs, the top content of the
 * selected tab is told it became visible or invisible. With no active account, onCreate starts the
 * login flow and the tabs appear through the account callback; otherwise onStart shows them.
 * Showing the tabs starts the registration service, schedules a sync and runs one at once. A local
 * receiver updates the web tab's badge and requests storage permission.
 */
package com.prisarix.mdlmobile.controller.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.application.MDLBroadcastManager;
import com.prisarix.mdlmobile.authentication.AccountHelper;
import com.prisarix.mdlmobile.controller.fragment.Content;
import com.prisarix.mdlmobile.controller.fragment.WebContent;
import com.prisarix.mdlmobile.controller.fragment.content.Settings;
import com.prisarix.mdlmobile.controller.fragment.content.tagging.Tagging;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.gcm.RegisterService;
import com.prisarix.mdlmobile.sync.SyncHelper;

/**
 * The launcher activity: signs in when no account is active, else shows two tabs, the scanner
 * (Tagging) and the dealer's web pages, each with its own stack of contents.
 */
public class MainTabs extends AppCompatActivity {
    /**
     * Set in onCreate to the latest instance so other screens, such as Settings on logout, can
     * call signIn.
     */
    public static MainTabs instance;
    public static final String TAB_SCANNER = "scannertab";
    public static final String TAB_WEB = "webtab";
    private static final int REQUEST_STORAGE = 16;
    private static final long SYNC_SCHEDULE_DELAY = 5000;

    /**
     * Null while the tabs are hidden. onStart, onResume, onPause and onBackPressed use it as the
     * "tabs shown" flag.
     */
    private String currentTab;
    private Button webTab;
    // The content of the current tab was told it is hidden when MainTabs paused.
    private boolean pausedTab;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only two actions, so any other action here is the
            // storage-denied one.
            if (MDLBroadcastManager.INTENT_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Bundle notification = intent.getBundleExtra(getString(R.string.gcm_notification));
                if (notification != null && notification.containsKey(getString(R.string.gcm_badge))) {
                    // The badge is stored as a string in Repo, then re-rendered on the web tab's
                    // label.
                    Repo.instance().setBadgeCount(notification.getString(getString(R.string.gcm_badge)));
                    onSetBadges();
                }
            } else {
                // The queue file could not be backed up: ask for the storage permission.
                ActivityCompat.requestPermissions(MainTabs.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main_tabs);
        webTab = findViewById(R.id.btnWebTab);
        webTab.setOnClickListener(v -> selectTab(TAB_WEB));
        findViewById(R.id.btnScannerTab).setOnClickListener(v -> selectTab(TAB_SCANNER));

        IntentFilter filter = new IntentFilter(MDLBroadcastManager.INTENT_MESSAGE_RECEIVED);
        filter.addAction(MDLBroadcastManager.INTENT_PERMISSION_EXTERNAL_STORAGE_DENIED);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // onStart still runs afterwards but finds no account, so the tabs stay hidden until
        // accountAdded.
        if (AccountHelper.instance().getActiveAccount() == null) {
            signIn();
        }
    }

    @Override
    protected void onStart() {
        // The contents get their views in super.onStart(), so a signed-in start shows the tabs
        // here, not in onCreate.
        super.onStart();
        // Checking currentTab keeps a restart after onStop from adding the tabs a second time.
        if (currentTab == null && AccountHelper.instance().getActiveAccount() != null) {
            showTabs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The content is told it is visible again only if onPause hid it, so a pause while the
        // tabs were hidden does nothing here.
        if (pausedTab && currentTab != null) {
            content(currentTab).onVisible();
        }
        pausedTab = false;
    }

    @Override
    protected void onPause() {
        if (currentTab != null) {
            content(currentTab).onInvisible();
            pausedTab = true;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Hides the tabs and asks for an account through the login screen; the tabs come back once one
     * is added.
     */
    public void signIn() {
        // The shown content gets onInvisible before currentTab is cleared, because content() needs
        // the tag.
        if (currentTab != null) {
            content(currentTab).onInvisible();
            currentTab = null;
        }
        findViewById(R.id.tab_bar).setVisibility(View.GONE);
        findViewById(R.id.scannertab_content).setVisibility(View.GONE);
        findViewById(R.id.webtab_content).setVisibility(View.GONE);
        AccountHelper.instance().addAccount(this, new AccountHelper.AccountCallback() {
            @Override
            public void accountAdded(String accountName) {
                // The callback may arrive off the main thread, and showTabs changes views.
                runOnUiThread(() -> showTabs());
            }
        });
    }

    private void showTabs() {
        FragmentManager fm = getSupportFragmentManager();
        // The fragments are added only once, and a later sign-in reuses them. commitNow makes them
        // findable at once, because selectTab calls content() right after.
        if (fm.findFragmentById(R.id.scannertab_content) == null) {
            fm.beginTransaction()
                    .add(R.id.scannertab_content, new Tagging())
                    .add(R.id.webtab_content, new WebContent())
                    .commitNow();
        }
        findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
        // currentTab is null here, so selectTab does not take its early return and the scanner
        // content gets onVisible.
        selectTab(TAB_SCANNER);
        onSetBadges();

        startService(new Intent(this, RegisterService.class));
        SyncHelper syncHelper = new SyncHelper(this);
        syncHelper.scheduleSync(SYNC_SCHEDULE_DELAY);
        syncHelper.syncNow(null);
    }

    public void selectTab(String tag) {
        // Selecting the current tab again does nothing, so its content is not told twice that it
        // is visible; WebContent would reload.
        if (tag.equals(currentTab)) {
            return;
        }
        if (currentTab != null) {
            content(currentTab).onInvisible();
        }
        currentTab = tag;
        findViewById(R.id.scannertab_content).setVisibility(TAB_SCANNER.equals(tag) ? View.VISIBLE : View.GONE);
        findViewById(R.id.webtab_content).setVisibility(TAB_WEB.equals(tag) ? View.VISIBLE : View.GONE);
        content(tag).onVisible();
    }

    /**
     * The content on top of a tab's stack.
     */
    private Content content(String tag) {
        // Any tag other than TAB_WEB maps to the scanner container. findFragmentById gives the
        // most recently added fragment there, which transitionTo and goBack keep as the top of the
        // stack.
        int container = TAB_WEB.equals(tag) ? R.id.webtab_content : R.id.scannertab_content;
        return (Content) getSupportFragmentManager().findFragmentById(container);
    }

    public void showSettings() {
        // Settings is pushed onto whichever tab is current, so a tab must be shown.
        content(currentTab).transitionTo(new Settings());
    }

    public void onSetBadges() {
        String badge = Repo.instance().getBadgeCount();
        // Example: null, "" or "0" leaves the plain tab title; "3" makes it the title followed by
        // " (3)".
        boolean none = badge == null || badge.isEmpty() || badge.equals("0");
        webTab.setText(getString(R.string.tab_web) + (none ? "" : " (" + badge + ")"));
    }

    @Override
    public void onBackPressed() {
        // Back first pops a content within the tab. It leaves the activity only when no tab is
        // shown or the tab is at its first content.
        if (currentTab == null || !content(currentTab).goBack()) {
            super.onBackPressed();
        }
    }
}
