/*
 * Checks the historical assignments list opened from Tagging. It shows queued and archived
 * assignments with their state and scan time, rereads the list when something new is queued, and
 * goes back to Tagging on back. A second test checks that Utils.setListViewHeight sets a list's
 * height from its measured row. queue() writes assignments straight to the database, and the row()
 * overloads give an actual row's text and the expected text for comparing them.
 */
package com.prisarix.mdlmobile.controller.fragment.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisarix.mdlmobile.MdlTestCase;
import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.controller.activity.MainTabs;
import com.prisarix.mdlmobile.controller.fragment.content.tagging.Tagging;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.model.entity.TagAssignment;
import com.prisarix.mdlmobile.generic.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoricalAssignmentsTest extends MdlTestCase {

    /**
     * Scan times are in seconds, and every assignment gets the same location and the RFID tag
     * type; the assert stops the test if the database refuses the insert.
     */
    private static TagAssignment queue(String vin, String tag, long scanUtc) {
        TagAssignment a = new TagAssignment();
        a.Vin = vin;
        a.RfidTag = tag;
        a.ScanDateTimeUtc = scanUtc;
        a.LocationOid = "loc-100-front";
        a.TagType = TagAssignment.TAG_TYPE_RFID;
        assertTrue(DBHelper.instance().queueAssignment(a));
        return a;
    }

    private static String row(LinearLayout items, int i) {
        return ((TextView) items.getChildAt(i)).getText().toString();
    }

    private static String row(String vin, String tag, String state, long scanUtc) {
        // The expected text is three lines: VIN, tag, then state and short date. The seconds are
        // multiplied by 1000 for Date; for example, scanUtc 1000 becomes new Date(1000000).
        return "VIN " + vin + "\nTag " + tag + "\n" + state + " " + Utils.toShortDateTimeString(new Date(scanUtc * 1000L));
    }

    @Test
    public void historyListsQueuedThenSentFollowsTheQueueAndBackReturnsToTagging() {
        signIn();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class, launcher).setup().get();
        // Whole seconds, to match the unit of ScanDateTimeUtc.
        long now = System.currentTimeMillis() / 1000;
        TagAssignment sent = queue("1HGCM82633AHIST01", "TAG-HIST-1", now - 3600);
        queue("1HGCM82633AHIST02", "TAG-HIST-2", now - 60);
        // Archiving the older assignment makes it "Sent", while the newer one stays "Queued".
        assertTrue(DBHelper.instance().archiveAssignment(sent));

        Tagging.instance.getView().findViewById(R.id.btnHistorical).performClick();
        assertEquals("Historical Assignments", tabs.getTitle().toString());
        assertFalse(Tagging.instance.isVisible());
        LinearLayout items = tabs.findViewById(R.id.scannertab_content).findViewById(R.id.lstItems);
        // Two rows: the queued HIST02 first, then the sent HIST01.
        assertEquals(2, items.getChildCount());
        assertEquals(row("1HGCM82633AHIST02", "TAG-HIST-2", "Queued", now - 60), row(items, 0));
        assertEquals(row("1HGCM82633AHIST01", "TAG-HIST-1", "Sent", now - 3600), row(items, 1));

        // Queuing while the history is shown re-reads it through the assignments-changed broadcast.
        queue("1HGCM82633AHIST03", "TAG-HIST-3", now);
        // The reread arrives through a broadcast, so it can land after queue() returns.
        waitFor(() -> items.getChildCount() == 3);
        assertEquals(row("1HGCM82633AHIST03", "TAG-HIST-3", "Queued", now), row(items, 0));
        assertEquals(row("1HGCM82633AHIST01", "TAG-HIST-1", "Sent", now - 3600), row(items, 2));

        // Back leaves the history for Tagging and does not finish the activity.
        tabs.onBackPressed();
        assertTrue(Tagging.instance.isVisible());
        assertEquals("Tagging", tabs.getTitle().toString());
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void listHeightCoversEveryRow() {
        ListView list = new ListView(app);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[] {"Front Lot"}));
        // The list holds one row whose height is not yet known.
        Utils.setListViewHeight(list);
        View row = list.getAdapter().getView(0, null, list);
        // A measure spec of 0 is UNSPECIFIED with size 0, so the row takes its natural height,
        // which must then equal the list's height exactly.
        row.measure(0, 0);
        assertTrue(row.getMeasuredHeight() > 0);
        assertEquals(row.getMeasuredHeight(), list.getLayoutParams().height);
    }
}
