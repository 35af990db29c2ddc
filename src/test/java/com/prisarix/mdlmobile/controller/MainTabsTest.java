package com.prisarix.mdlmobile.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.prisarix.mdlmobile.MdlTestCase;
import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.controller.activity.MainTabs;
import com.prisarix.mdlmobile.controller.fragment.content.tagging.Tagging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends MdlTestCase {

    private MainTabs launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainTabs.class, launcher).setup().get();
    }

    @Test
    public void signedInLaunchShowsBothTabsWithTaggingVisible() {
        signIn();
        MainTabs tabs = launch();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_bar).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.scannertab_content).getVisibility());
        assertEquals("Tagging", tabs.getTitle().toString());
        assertTrue(Tagging.instance.isVisible());
    }
}
