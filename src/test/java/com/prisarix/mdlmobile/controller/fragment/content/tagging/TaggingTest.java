/*
 * Robolectric tests that drive the scanner tab of MainTabs from start to finish. Barcodes come
 * either from PNG frames in the folder named by the system property "camerakit.frames" or from
 * direct barcodeReady calls, and they fill the tag and VIN fields. A location must be chosen
 * before any scan is accepted. A complete pair shows a confirmation dialog, is sent to the test
 * server and then moves from the queue to the archive. prepare, chooseLocation, click, sent and
 * dialogMessage are shared by the tests, and stopCamera resets the frame property and the activity
 * after each one. The file also covers the VIN check rules and the contents of the on-disk queue
 * file.
 */
package com.prisarix.mdlmobile.controller.fragment.content.tagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.prisarix.mdlmobile.MdlTestCase;
import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.controller.activity.MainTabs;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.model.entity.TagAssignment;
import com.prisarix.mdlmobile.data.model.entity.UserPreference;
import com.prisarix.mdlmobile.generic.Utils;
import com.prisarix.mdlmobile.generic.file.QueueFile;
import com.prisarix.mdlmobile.generic.file.exceptions.MdlFileException;
import com.prisarix.mdlmobile.sync.jobs.SdcLocationsSync;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TaggingTest extends MdlTestCase {
    /**
     * Gives each test its own folder for frame images, removed once the test ends.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so that stopCamera can pause the activity; it stays null in tests that never build
     * MainTabs, such as vinRules and the queue file test.
     */
    private ActivityController<MainTabs> activity;

    @After
    public void stopCamera() {
        // Clearing the property keeps a later test from reading this test's frame folder.
        System.clearProperty("camerakit.frames");
        if (activity != null) activity.pause();
    }

    @Test
    public void cameraFramesPairAtChosenLocationThenSyncAndArchive() throws Exception {
        // The VIN also appears in vinRules' accepted list, and the tag is seven digits like the
        // other tags the tests accept.
        String vin = "1M8GDM9AXKP042788", rfid = "4820175";
        File frames = tmp.newFolder();
        // Each frame holds one code: the VIN as Code 39 and the tag as Code 128, the same formats
        // the other tests pass to barcodeReady.
        writeBarcode(new File(frames, "1.png"), vin, BarcodeFormat.CODE_39);
        writeBarcode(new File(frames, "2.png"), rfid, BarcodeFormat.CODE_128);
        // Set before prepare and before the activity is built, so the frame folder is known when
        // the camera opens.
        System.setProperty("camerakit.frames", frames.getPath());
        prepare();
        // Whole seconds, truncated. For example, 1600000000999 ms becomes 1600000000, a lower
        // bound that the scan time in seconds cannot fall below.
        long before = System.currentTimeMillis() / 1000;
        // Nothing has run on the main looper yet: the camera opens (and the capture timer takes
        // the frames) only once the location is chosen.
        activity = Robolectric.buildActivity(MainTabs.class, launcher()).create().start().postCreate(null).resume();
        Tagging t = Tagging.instance;
        chooseLocation(t, "Front Lot");
        // The button's text changing to the row's name shows that the dialog click was handled.
        assertEquals("Front Lot", ((Button) t.getView().findViewById(R.id.btnLocation)).getText().toString());
        activity.visible();

        // The frames are decoded in the background, so the test waits for the dialog's VIN line
        // and only then checks its tag line.
        waitFor(() -> dialogMessage().contains("VIN Number: " + vin));
        assertTrue(dialogMessage().contains("TAG Code: " + rfid));
        // sent returns null until the upload reaches the test server, so polling it waits out the
        // send.
        waitFor(() -> sent(vin, rfid) != null);
        JsonObject sent = sent(vin, rfid);
        assertEquals("loc-100-front", sent.get("LocationOid").getAsString());
        assertEquals("RFID", sent.get("TagType").getAsString());
        // ScanDateTimeUtc is in seconds, so it is bounded by the truncated start time and the
        // current time in seconds.
        long scanned = sent.get("ScanDateTimeUtc").getAsLong();
        assertTrue(scanned >= before && scanned <= System.currentTimeMillis() / 1000);
        // After a successful send the pair leaves the queue and lands in the archive: one
        // archived, none queued.
        waitFor(() -> DBHelper.instance().getArchivedCnt() == 1);
        assertEquals(0, DBHelper.instance().getQueueCnt());
        // "0 / 1" matches the queue count of 0 and the archive count of 1 checked just above.
        waitFor(() -> "0 / 1".equals(t.txtHistorical.getText().toString()));
        // Concatenating the two fields gives "" only when both were cleared after the pair was
        // completed.
        assertEquals("", t.txtVin.getText().toString() + t.txtRfid.getText());
    }

    @Test
    public void cameraStartsOnceGrantedAndReadsFramesPutInLater() throws Exception {
        File frames = tmp.newFolder();
        System.setProperty("camerakit.frames", frames.getPath());
        // prepare is not used, so the camera permission is not granted when the activity starts.
        signIn();
        new SdcLocationsSync().run();
        activity = Robolectric.buildActivity(MainTabs.class, launcher()).setup();
        Tagging t = Tagging.instance;
        // The system's permission dialog: granted, with MainTabs paused behind it meanwhile.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Pausing and resuming plays the return from the permission dialog, after which the camera
        // can start.
        activity.pause().resume();
        chooseLocation(t, "Front Lot");
        // A code that is neither tag nor VIN does not stop the frames after it.
        String[] codes = {"ABC-1234", "6051234"};
        // Each image is written under a .part name and then renamed, so a .png name only ever
        // points at a complete file; the rename must succeed.
        for (int i = 0; i < codes.length; i++) {
            File part = new File(frames, i + ".part");
            writeBarcode(part, codes[i], BarcodeFormat.CODE_128);
            assertTrue(part.renameTo(new File(frames, i + ".png")));
        }
        // Only the seven-digit code reaches the tag field, which shows that reading went on after
        // the rejected "ABC-1234" frame.
        waitFor(() -> "6051234".equals(t.txtRfid.getText().toString()));
    }

    @Test
    public void typedVinCompletesScannedTagUnlessPreferenceForbidsTyping() {
        prepare();
        activity = Robolectric.buildActivity(MainTabs.class, launcher()).setup();
        Tagging t = Tagging.instance;
        assertTrue(t.txtVin.isEnabled()); // no preference -99 stored: the layout's state
        chooseLocation(t, "Back Lot");
        // Calls barcodeReady directly without the camera; a seven-digit Code 128 value goes to the
        // tag field.
        t.barcodeReady("5930462", FirebaseVisionBarcode.FORMAT_CODE_128);
        assertEquals("5930462", t.txtRfid.getText().toString());
        // Typing a valid VIN completes the pair with the scanned tag, and the confirmation dialog
        // follows without a further tap.
        t.txtVin.setText("1HYJH91714C339785");
        assertTrue(dialogMessage().contains("VIN Number: 1HYJH91714C339785"));
        waitFor(() -> sent("1HYJH91714C339785", "5930462") != null);
        assertEquals("loc-100-back", sent("1HYJH91714C339785", "5930462").get("LocationOid").getAsString());

        // A preference with ConfigId -99 and Value false is the one this test expects to disable
        // the VIN field.
        UserPreference noTyping = new UserPreference();
        noTyping.ConfigId = -99;
        noTyping.ParentId = 0;
        noTyping.Label = "Allow typing the VIN";
        noTyping.Value = false;
        DBHelper.instance().updateUserPreferences(Collections.singletonList(noTyping));
        // The test relies on switching away and back for the scanner tab to pick up the stored
        // preference.
        activity.get().selectTab(MainTabs.TAB_WEB);
        activity.get().selectTab(MainTabs.TAB_SCANNER);
        assertFalse(t.txtVin.isEnabled());
    }

    @Test
    public void scansNeedLocationAndValidInputAndCancelDropsHalfPair() {
        prepare();
        activity = Robolectric.buildActivity(MainTabs.class, launcher()).setup();
        Tagging t = Tagging.instance;
        // Before any location is chosen, a valid tag scan is refused with the location-required
        // dialog and the field stays empty.
        t.barcodeReady("3308121", FirebaseVisionBarcode.FORMAT_CODE_128);
        assertEquals(app.getString(R.string.slimtagging_location_required_message), dialogMessage());
        assertEquals("", t.txtRfid.getText().toString());

        chooseLocation(t, "Service Drive");
        // This differs from the valid 1HGCM82633A004352 only in its last character, so only the
        // check digit fails.
        t.txtVin.setText("1HGCM82633A004353");
        assertEquals("Invalid Vin!", ShadowToast.getTextOfLatestToast());
        // Neither a seven-digit tag nor a valid VIN, so the input is refused.
        t.barcodeReady("ABC-1234", FirebaseVisionBarcode.FORMAT_CODE_128);
        assertEquals("Invalid Scanner Input!", ShadowToast.getTextOfLatestToast());

        t.barcodeReady("7716042", FirebaseVisionBarcode.FORMAT_CODE_128);
        assertEquals("7716042", t.txtRfid.getText().toString());
        // The cancel buttons clear a half-filled pair; click drains the main looper so the next
        // click is not debounced.
        click(t, R.id.imgRfidCancel);
        assertEquals("", t.txtRfid.getText().toString());
        // Seventeen ones pass the VIN check (see vinRules), and as Code 39 the value lands in the
        // VIN field.
        t.barcodeReady("11111111111111111", FirebaseVisionBarcode.FORMAT_CODE_39);
        assertEquals("11111111111111111", t.txtVin.getText().toString());
        click(t, R.id.imgVinCancel);
        assertEquals("", t.txtVin.getText().toString());
        // Neither half pair was queued or archived, so both counts together are still zero.
        assertEquals(0, DBHelper.instance().getQueueCnt() + DBHelper.instance().getArchivedCnt());
    }

    @Test
    public void vinRules() {
        for (String ok : new String[] {"1HYJH91714C339785", "11111111111111111", "1M8GDM9AXKP042788",
                "1hgcm82633a004352", "I1HYJH91714C339785", "1HYJH91714C339785Z"}) {
            assertTrue(ok, Utils.isValidVin(ok));
        }
        // wrong check digit, X where the sum does not give 10, I/O/Q in place of their would-be
        // values 9/6/8, too short, not alphanumeric
        for (String bad : new String[] {"1HGCM82643A004352", "1HGCM826X3A004352", "1M8GDMIAXKP042788",
                "1HGCM82O33A004352", "1MQGDM9AXKP042788", "1HGCM82633A00435", "1HGCM82633A00435*"}) {
            // The input string is the assertion message, so a failure names the rejected or
            // accepted VIN.
            assertFalse(bad, Utils.isValidVin(bad));
        }
    }

    @Test
    public void queueFileListsQueuedPairsNewestFirst() throws Exception {
        // With storage mounted and write permission granted, queuing an assignment also rewrites
        // the queue file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TagAssignment older = pair("1111111", "11111111111111111", 1500000000L);
        TagAssignment newer = pair("2222222", "1HYJH91714C339785", 1600000000L);
        assertTrue(DBHelper.instance().queueAssignment(older));
        assertTrue(DBHelper.instance().queueAssignment(newer));
        // The queue file lives at DCIM/MDL/tagqueue.txt under public external storage.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MDL/tagqueue.txt");
        // Each line is "tag,vin," followed by Date.toString of the scan time converted to
        // milliseconds, for example 1500000000 s becoming 1500000000000 ms.
        String olderLine = "1111111,11111111111111111," + new Date(1500000000000L);
        // The newest scan comes first, even though it was queued second.
        assertEquals(Arrays.asList("2222222,1HYJH91714C339785," + new Date(1600000000000L), olderLine),
                Files.readAllLines(file.toPath()));
        // Archiving a pair drops its line, leaving only the older one.
        assertTrue(DBHelper.instance().archiveAssignment(newer));
        assertEquals(Collections.singletonList(olderLine), Files.readAllLines(file.toPath()));

        // A full disk fails the write.
        Files.delete(file.toPath());
        // Writing to /dev/full fails with no space left, which stands for a full disk.
        Files.createSymbolicLink(file.toPath(), Paths.get("/dev/full"));
        QueueFile full = QueueFile.resolveQueueFile(app);
        // Both writeQueue forms, the list and the single line, report the failure as
        // MdlFileException.
        assertThrows(MdlFileException.class, () -> full.writeQueue(DBHelper.instance().getQueuedAssignments()));
        assertThrows(MdlFileException.class, () -> full.writeQueue(olderLine));
    }

    /**
     * The common setup: signed in, locations synced, storage mounted, and camera and storage
     * permissions granted.
     */
    private void prepare() {
        signIn();
        new SdcLocationsSync().run();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Starts MainTabs with the package's launch intent, as a tap on the launcher icon would.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Builds an RFID pair at a fixed location; scanned is in seconds since the epoch.
     */
    private static TagAssignment pair(String rfid, String vin, long scanned) {
        TagAssignment a = new TagAssignment();
        a.RfidTag = rfid;
        a.Vin = vin;
        a.TagType = "RFID";
        a.LocationOid = "loc-100-front";
        a.ScanDateTimeUtc = scanned;
        return a;
    }

    /**
     * Searches every assignment the test server has received and returns the first whose Vin and
     * RfidTag both match, or null.
     */
    private static JsonObject sent(String vin, String rfid) {
        for (JsonObject a : server.assignments()) {
            if (vin.equals(a.get("Vin").getAsString()) && rfid.equals(a.get("RfidTag").getAsString())) return a;
        }
        return null;
    }

    /** Clicks the button, then lets the click debouncer re-arm. */
    private static void click(Tagging t, int id) {
        t.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the location dialog and clicks the row with that name. */
    private static void chooseLocation(Tagging t, String name) {
        t.getView().findViewById(R.id.btnLocation).performClick();
        // The dialog's ListView is found by walking its decor view, since no id is used to look it
        // up.
        ListView rows = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // The row is clicked with a null view, and every row with a matching name is clicked
            // because the loop does not stop.
            if (name.equals(rows.getAdapter().getItem(i))) rows.performItemClick(null, i, i);
        }
        // Runs the work posted by the click before the caller checks the button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that returns the first ListView found, or null when there is none; a
     * leaf view that is not a ViewGroup skips the loop.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns "" when there is no dialog, when it has been dismissed, or when it has no message
     * view, so polling callers never get null.
     */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /**
     * Renders a barcode as a PNG of about 800 by 200 pixels with a margin of 20.
     */
    private static void writeBarcode(File file, String text, BarcodeFormat format) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(text, format, 800, 200, Map.of(EncodeHintType.MARGIN, 20));
        int w = m.getWidth(), h = m.getHeight();
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            // The pixels are stored row by row at index y*w+x, with set modules drawn black.
            for (int x = 0; x < w; x++) px[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
