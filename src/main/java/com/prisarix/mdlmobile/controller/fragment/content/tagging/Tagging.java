/*
 * Pairs a scanned VIN with a scanned RFID tag number and queues the pair as a tag assignment.
 * While the fragment is visible and camera permission is granted, a timer grabs a camera frame
 * every 500 ms and hands it to an ML barcode detector. barcodeReady sorts each decoded value into
 * an RFID number, a VIN or a read error, and a typed VIN reaches the same path through
 * vinTxtEditing. onScannerInputReceived fills the shared tagInProgress, starting a 30 s timeout on
 * the first value, and once tagInProgress.isReady() is true it stores a copy through DBHelper and
 * then notifies the delegate or shows a result dialog. The captureInProgress flag, shared by the
 * timer thread and the detector callbacks, holds back the next frame until the current one has
 * been handled.
 */
package com.prisarix.mdlmobile.controller.fragment.content.tagging;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.controller.activity.MainTabs;
import com.prisarix.mdlmobile.controller.fragment.Content;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.data.model.entity.SdcLocation;
import com.prisarix.mdlmobile.data.model.entity.TagAssignment;
import com.prisarix.mdlmobile.data.model.entity.UserPreference;
import com.prisarix.mdlmobile.generic.Audio;
import com.prisarix.mdlmobile.generic.Utils;
import com.prisarix.mdlmobile.sync.jobs.TagAssignmentSync;
import com.prisarix.mdlmobile.application.MDLBroadcastManager;
import com.newrelic.agent.android.NewRelic;
import com.wonderkiln.camerakit.CameraKit;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListener;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;
import com.wonderkiln.camerakit.CameraView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Tagging extends Content {
    private static String TAG = "Tagging";
    /**
     * Set to the most recently created fragment in onCreate and not cleared in this class.
     */
    public static Tagging instance;
    /**
     * Milliseconds a partly filled assignment may wait for its second value before
     * onAssignmentTimedOut clears it.
     */
    public final int ASSIGNMENT_ATTEMPT_TIMEOUT = 30000;
    public final int SCAN_TIMEOUT = 6000;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public final int REQUEST_CAMERA = 15;
    @BindView(R.id.camera_kit_view) protected CameraView cameraView;
    @BindView(R.id.txtVin) protected EditText txtVin;
    @BindView(R.id.txtRfid) protected EditText txtRfid;
    @BindView(R.id.txtHistorical) protected TextView txtHistorical;
    @BindView(R.id.camera_preview) protected ConstraintLayout cameraContainer;

    /**
     * Created in onVisible and unregistered in onInvisible; null until the fragment first becomes
     * visible.
     */
    protected BroadcastReceiver broadcastReceiver = null;
    /**
     * The pair being assembled from scans; null means no value has arrived since the last reset,
     * and it goes back to null after queueing or on reset.
     */
    protected TagAssignment tagInProgress;

    /**
     * Indexed by the flash button's tag: 0 is off and 1 is torch, so icons[next] matches the mode
     * just set.
     */
    private int [] icons = {R.drawable.ic_flash_off, R.drawable.ic_flash};

    /**
     * Set only by the location dialog; barcodeReady refuses every scan while it is null.
     */
    protected String locationId;

    /**
     * Assignment timeout timer, created with the first value of a new pair and cancelled when the
     * pair is queued or reset.
     */
    private Timer tagTimer;


    //region Firebase ML Vision Images variables
    private FirebaseVisionBarcodeDetectorOptions barcodeOptions;
    /**
     * Built once in onCreate and reused for every captured frame.
     */
    private FirebaseVisionBarcodeDetector barcodeDetector;
    //endregion



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // Formats the scanner looks for...
        barcodeOptions = new FirebaseVisionBarcodeDetectorOptions.Builder()
                .setBarcodeFormats(
                        FirebaseVisionBarcode.FORMAT_QR_CODE,
                        FirebaseVisionBarcode.FORMAT_CODE_39,
                        FirebaseVisionBarcode.FORMAT_CODE_93,
                        FirebaseVisionBarcode.FORMAT_CODE_128,
                        FirebaseVisionBarcode.FORMAT_DATA_MATRIX,
                        FirebaseVisionBarcode.FORMAT_AZTEC

                )
                .build();
        // The detector built here reports only the six formats listed above.
        barcodeDetector = FirebaseVision.getInstance().getVisionBarcodeDetector(barcodeOptions);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.frag_tagging, container, false);
        ButterKnife.bind(this, view);

        // Camera-open and captured-image events arrive through cameraKitListener, which drives
        // startCameraView and decodePreview.
        cameraView.addCameraKitListener(cameraKitListener);
        haveCamera();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cancels the capture timer before the camera itself is stopped.
        stopCameraView();
        super.onPause();

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // When the camera is not started yet this call only starts it; captures begin later, when
        // the camera-open event calls startCameraView again.
        startCameraView();
        try{
            // Queue counts are read off the UI thread; SetQueueCount posts the label update back
            // to it.
            new Thread(new SetQueueCount()).start();
            // Recounts each time the tag queue changes while the fragment is visible.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals(MDLBroadcastManager.INTENT_TAG_QUEUE_CHANGED)){
                        new Thread(new SetQueueCount()).start();
                    }
                }
            };

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,new IntentFilter(MDLBroadcastManager.INTENT_TAG_QUEUE_CHANGED));

            // Preference -99 decides whether the VIN field can be typed into; with no stored
            // preference the field keeps its current enabled state.
            UserPreference preference =  DBHelper.instance().getPreference(-99);
            if(preference != null){
                Log.d(TAG, "User Can Edit Vin: " + preference.Value);
                txtVin.setEnabled(preference.Value);
                Log.d(TAG, "Actual txtVin.enabed value: " + txtVin.isEnabled());

            }

        }catch (Exception ex){
            NewRelic.recordHandledException(ex);
            Log.e(TAG, "onVisible: " + ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public void onInvisible() {

        super.onInvisible();

        try {
            // Captures stop first so no new frame starts a scan while the pair is being cleared.
            stopCaptures();

            resetAssignment();

            // Pairs with the registration made in onVisible.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }catch (Exception ex){
           NewRelic.recordHandledException(ex);
        }
    }

    @OnClick(R.id.imgFlash)
    public void imgFlashOnClick(ImageButton btn){
        // The button's tag holds the current mode as 0 or 1 and is parsed from its string form, so
        // Integer.valueOf throws if the tag is not numeric. Example: tag "0" sets the torch,
        // stores 1 and shows icons[1].
        int next = Integer.valueOf(btn.getTag().toString());
        if(next == 0){
            cameraView.setFlash(CameraKit.Constants.FLASH_TORCH);
            next = 1;
        }else{
            cameraView.setFlash(CameraKit.Constants.FLASH_OFF);
            next = 0;
        }
        btn.setTag(next);
        btn.setImageDrawable(getResources().getDrawable(icons[next]));
    }

    @OnClick(R.id.imgSettings)
    public void imgSettingsOnClick(View v){
        MainTabs.instance.showSettings();
    }

    @OnClick(R.id.btnHistorical)
    public void btnHistoricalOnClick(View v){
        Content historical = new HistoricalAssignments();
        transitionTo(historical);
    }

    @OnClick(R.id.btnLocation)
    public void btnLocationOnClick(Button btn){


        // Dialog rows follow the order of getLocations, so a clicked position indexes straight
        // back into locations.
        ArrayList<SdcLocation> locations = DBHelper.instance().getLocations();
        List<String> values = new ArrayList<String>();
        for(SdcLocation loc: locations ){
            values.add(loc.LocationName);
        }
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, values);

        ListView lv = new ListView(this.getActivity());
        lv.setAdapter(myAdapter);

        final Dialog builder = new AlertDialog.Builder(this.getActivity())
                .setTitle("Select Location")
                .setView(lv).create();


        lv.setOnItemClickListener((parent, view, position, id) -> {
            builder.dismiss();
            try{
                SdcLocation location = locations.get(position);
                 // A location with an empty LocationOid is ignored, leaving the previous choice in
                 // place.
                 if(location != null && !location.LocationOid.isEmpty()){
                     //Set global variable.
                     Repo.instance().setSdcLocation(location.LocationOid);
                     //Set current location...
                    locationId = location.LocationOid;
                    btn.setText(location.LocationName);
                 }
            }catch(Exception ex){
                NewRelic.recordHandledException(ex);
                Log.d("SlimTagging", ex.getMessage());
            }
        });

        builder.show();
    }

    @OnClick(R.id.imgVinCancel)
    public void imgVinCancelOnClick(ImageButton btn){
        // Both cancel buttons clear the whole pair, not just their own field.
        Audio.play(R.raw.vinbeep);
        resetAssignment();
    }

    @OnClick(R.id.imgRfidCancel)
    public void imgRfidCancelOnClick(ImageButton btn){
        Audio.play(R.raw.vinbeep);
        resetAssignment();

    }

    /**
     * Runs after every change to the VIN field. The guard skips it once tagInProgress holds a VIN
     * longer than 16 characters, as when onScannerInputReceived writes a scanned VIN into this
     * field, so that VIN is not fed back as input. Unlike barcodeReady, typed input does not check
     * for a selected location.
     */
    public void vinTxtEditing(CharSequence val){
        //If can edit vin...we need to make sure we don't try to assign next vin into tagInProgress object.
        if(txtVin.isEnabled() && (tagInProgress == null || tagInProgress.Vin == null || tagInProgress.Vin.length() <= 16)){
            String vin = val.toString();
            // Lengths 17 to 19 are checked, so typing the 17th character triggers validation; 16
            // characters, or the empty text set by resetAssignment, are ignored.
            if (vin.length() < 20 && vin.length() > 16) {
                if(Utils.isValidVin(vin)) {
                    onScannerInputReceived("vin input received", vin);
                }else{
                    onReadError("Invalid Vin!");
                }
                dismissKeyboard();
            }
        }
    }

    private CameraKitEventListener cameraKitListener = new CameraKitEventListener() {
        @Override
        public void onEvent(CameraKitEvent event) {
            // Only the camera-open event is used; it calls startCameraView again so captures begin
            // once the camera is ready.
            if(event.getType().equals(CameraKitEvent.TYPE_CAMERA_OPEN)){
                onCameraOpened();
            }
        }

        @Override
        public void onError(CameraKitError error) { }

        @Override
        public void onImage(CameraKitImage image) {
            // Each frame requested by the capture timer is decoded here.
            decodePreview(image.getBitmap());
        }

        @Override
        public void onVideo(CameraKitVideo video) { }
    };

    protected void onCameraOpened(){
        Log.d(TAG, "onCameraOpened");
        startCameraView();
    }
    /**
     * Works in stages across calls: without permission it asks, at most once; with a stopped
     * camera it starts it and waits for the camera-open event to call back; with a started camera
     * and a visible fragment it begins captures.
     */
    protected void startCameraView(){
        //If we don't have permission to use the camera then ask for it...
        if(!haveCamera()){
            askForCamera();
        }else if(!cameraView.isStarted()){
            Log.d(TAG, "startCameraView Starting CameraView");
            cameraView.start();
        }
        else if(isvisible){
            startCaptures();
        }
    }

    protected void stopCameraView(){
        this.stopCaptures();
        cameraView.stop();
    }

    private Timer captureTimer;
    /**
     * Takes a frame every 500 ms starting at once. captureInProgress keeps at most one frame in
     * flight; it is cleared by an empty decode, a failed decode, a read error, an incomplete pair,
     * the location dialog's OK, or 2 s after a queue result dialog or failure.
     */
    protected void startCaptures(){
        Log.d(TAG, "startCaptures");
        //Cancel any running capture timer first.
        stopCaptures();

        captureTimer = new Timer();
        //Force the flash off...
        cameraView.setFlash(CameraKit.Constants.FLASH_OFF);
        // The task runs on the Timer's own thread, not the UI thread.
        captureTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //We don't want to try and get another image intil we're done processing the current one...
                if(!captureInProgress){
                    captureInProgress = true;
                    cameraView.captureImage();
                }
            }
        }, 0, 500);
    }

    protected void stopCaptures(){
        // Clearing the flag lets the next startCaptures take a frame right away, even if a decode
        // was still pending.
        captureInProgress = false;
        if(captureTimer != null){
            captureTimer.cancel();
            captureTimer.purge();
            captureTimer = null;
        }
    }

    boolean captureInProgress = false;
    /**
     * Detection is asynchronous: the success listener passes each barcode to barcodeReady in the
     * order returned and frees the next capture when nothing is found. When codes are found, the
     * flag is cleared further down, by onReadError, an incomplete pair, or the delayed reset after
     * a queue result.
     */
    private void decodePreview(Bitmap bitmap) {
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);

        barcodeDetector.detectInImage(image)
                .addOnCompleteListener(task -> {

                })
                .addOnSuccessListener(barcodes -> {

                    // Each barcode in a frame is handled in turn, so a VIN and an RFID code seen
                    // together can complete a pair from one frame.
                    for (FirebaseVisionBarcode barcode: barcodes) {
                        // Get String
                        String rawValue = barcode.getRawValue();
                        // Get Barcode Format
                        int format = barcode.getFormat();
                        barcodeReady(rawValue, format);
                    }

                    //If there was no code found...then reset captureInProgress...
                    if(barcodes.size() == 0){
                        captureInProgress = false;
                    }
                })
                .addOnFailureListener(
                        e -> {
                            // Task failed with an exception
                                Log.e(TAG, e.getLocalizedMessage());
                            e.printStackTrace();
                            captureInProgress = false;

                        }
                );

    }



    /**
     * Returns false and shows the location-required dialog while no location is chosen;
     * captureInProgress stays set until OK is pressed, so scanning pauses while the dialog is
     * open.
     */
    protected Boolean checkLocationSelected(){
        if(locationId == null){
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.slimtagging_location_required_title))
                    .setMessage(getString(R.string.slimtagging_location_required_message))
                    .setPositiveButton("OK",(dialog, which) -> {
                        captureInProgress = false;
                    })
                    .show();
            return false;
        }
        return true;
    }


    protected void barcodeReady(String result, int format){
        //Check if we have a location selected, and if not...then we're outta here!
        if(checkLocationSelected()) {
            Log.d(TAG, "Scanner Result: " + result);
            // After the QR step, whitespace is removed and letters are upper-cased, then 6 to 8
            // digits count as RFID, 17 to 19 characters are checked as a VIN, and anything else is
            // a read error. Example: QR text " 123 4567,X" keeps " 123 4567", which becomes
            // "1234567", an RFID value.
            if (format == FirebaseVisionBarcode.FORMAT_QR_CODE) {
                //Keep only the first comma-separated value.
                String[] split = result.split(",");
                if (split.length > 0) {
                    result = split[0];
                }
            }
            //Are we dealing with a bsncode (barcode) or rfid tag(ddi string)?
            String trim = result.replaceAll("\\s+", "").trim().toUpperCase();
            //if in numbers and is 6 to 8 digits long...it's an RFID...probably.
            if (trim.length() > 5 && trim.length() < 9 && Utils.isNumeric(trim)) {
                onScannerInputReceived("rfid input received", trim);
            } else if (trim.length() < 20 && trim.length() > 16) {
                if (Utils.isValidVin(trim)) {
                    onScannerInputReceived("vin input received", trim);
                } else {
                    onReadError("Invalid Vin!");
                }
            } else {
                onReadError("Invalid Scanner Input!");
            }
        }
    }

    //region Assignment Stuff...
    public void onScannerInputReceived(String inputSource, String value){

        // The first value of a new pair starts the timeout and an empty TagAssignment; later
        // values reuse both.
        if(this.tagInProgress == null){
            this.tagTimer = new Timer();
            this.tagTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer fires on its own thread, so the timeout handler, which touches the
                    // text fields, is run on the UI thread.
                    getActivity().runOnUiThread(() -> onAssignmentTimedOut());
                }
            },ASSIGNMENT_ATTEMPT_TIMEOUT);
            this.tagInProgress = new TagAssignment();
        }
        // Each half is filled only once: a second RFID or VIN before the pair completes is ignored
        // silently, so the first value read stays until a reset.
        if(inputSource.equals("rfid input received") && this.tagInProgress.RfidTag == null){
            this.tagInProgress.RfidTag = value;
            this.tagInProgress.TagType = TagAssignment.TAG_TYPE_RFID;
            Audio.play(R.raw.rfidbeep1);
            txtRfid.setText(value);
        }else if(inputSource.equals("vin input received") && this.tagInProgress.Vin == null){
            this.tagInProgress.Vin = value;
            Audio.play(R.raw.vinbeep1);
            txtVin.setText(value);
        }

        //Now we check if the tagInProgress values are valid. If so, do the assignment.
        if(this.tagInProgress.isReady()){
            // The pair is complete, so the timeout no longer applies.
            if(this.tagTimer != null)
                this.tagTimer.cancel();


            //Make a copy which we then pass along...copy because we're
            //going to be clearing our class variable.
            TagAssignment copy = new TagAssignment(this.tagInProgress);
            // onQueueAssignment stamps location and time onto the copy only; the result handlers
            // get the original, which still has Vin, RfidTag and TagType.
            if(onQueueAssignment(copy)){
                onAssignmentQueued(this.tagInProgress);
            }else{
                onQueueAssignmentFailed(this.tagInProgress);
            }
            this.tagInProgress = null;
        }else{
            // With only one half present, the next frame may be taken at once to look for the
            // other half.
            captureInProgress =false;
        }
    }

    /**
     * Takes the location from Repo, which the location dialog sets. ScanDateTimeUtc is whole
     * seconds since the epoch, for example 1,700,000,000,123 ms gives 1,700,000,000. Returns
     * queueAssignment's result.
     */
    protected boolean onQueueAssignment(TagAssignment assignment){
        assignment.LocationOid = Repo.instance().getSdcLocation();
        assignment.ScanDateTimeUtc = (new Date().getTime() / 1000);
        return DBHelper.instance().queueAssignment(assignment);
    }

    /**
     * Starts a sync job on a new thread, clears the screen, then either notifies the delegate or
     * shows a non-cancellable result dialog.
     */
    protected void onAssignmentQueued(TagAssignment assignment){
        Audio.play(R.raw.ding);

        new Thread(new TagAssignmentSync()).start();
        resetAssignment();

        // A delegate receives only one completion and is then set to null, so a caller must set it
        // again for the next pair.
        if(this.delegate != null){
            this.delegate.onAssignmentComplete(assignment.Vin, assignment.RfidTag);
            this.delegate = null;
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String message = "TAG Code: "+assignment.RfidTag +""+
                    "\nTAG Type: "+assignment.TagType+""+
                    "\nVIN Number: "+assignment.Vin;
            builder.setTitle("Completed Assignment")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Ok", (dialog, which) -> {
                        // Captures stay paused for 2 s after OK before the next frame is taken.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                captureInProgress=false;
                            }
                        }, 2000);
                    }).show();
        }
    }

    //This method is called appropriately when our assignment attempt times out.
    protected void onAssignmentTimedOut(){
        // Discards a half-filled pair after 30 s without a complete one.
        Audio.play(R.raw.vinbeep);
        resetAssignment();
    }

    //This method is called when there was some kind of readError of an RFID tag and/or VIN
    protected void onReadError(String message){
        // Clears the capture flag so the next frame is taken right away; a null or blank message
        // only beeps.
        Audio.play(R.raw.error1);
        captureInProgress = false;
        if(message != null && message.trim().length() > 0)
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
    /**
     * Clears the fields and partial pair at once, then lets capture resume 2 s later.
     */
    protected void onQueueAssignmentFailed(TagAssignment assignment){
        //If there was a Error saving the assignment..then play the sad trombone...LOL
        Audio.play(R.raw.error1);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                captureInProgress=false;
            }
        }, 2000);
        resetAssignment();

        Toast toast = Toast.makeText(getActivity(), "Error Queueing Assignment. \nPlease try again!", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 145);//show it in heigher on the form
        toast.show();
    }
    /**
     * Lets a caller receive the next completed pair in place of the result dialog.
     */
    public interface ScannerDelegate{
        void onAssignmentComplete(String vin, String rfid);
    }
    /**
     * Set from outside this class; used once and cleared by onAssignmentQueued.
     */
    public ScannerDelegate delegate;

    /**
     * Clears both fields and the pending pair and stops the timeout, but leaves captureInProgress
     * as it is. Clearing txtVin triggers vinTxtEditing, which ignores the empty text.
     */
    protected void resetAssignment(){
        txtRfid.setText("");
        txtVin.setText("");
        this.tagInProgress = null;

        if(this.tagTimer != null)
        {
            this.tagTimer.cancel();
            this.tagTimer = null;
        }
        
        //Close Keyboard...if the VIN field is editable.
        if(txtVin.isEnabled()) dismissKeyboard();
    }

    //endregion
    private int askedTimes = 0;
    //Only ask for the camera permission once.
    public void askForCamera(){
        // Later calls do nothing, so after one refusal the camera stays off until a new fragment
        // instance is created.
        if(askedTimes == 0){
            askedTimes++;
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionResult");
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty result array, as when the request is interrupted, is ignored.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onPermission Result: Granted!");
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.camera_permission_explanation_title))
                                .setMessage(getString(R.string.camera_permission_explanation_message))
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                }).create().show();
                    }
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    protected boolean haveCamera(){
        return ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    protected void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm!=null){
            imm.hideSoftInputFromWindow(txtVin.getWindowToken(), 0);
        }
    }

    @Override
    public String getActionTitle() {
        return "Tagging";
    }

    /**
     * Reads the queued and archived counts on a background thread and shows them as "queued /
     * archived", for example 3 and 12 give "3 / 12". Any exception, including one from a detached
     * activity, is recorded and the label keeps its old text.
     */
    protected class SetQueueCount implements Runnable{
        @Override
        public void run() {
            try {
                final int queueCnt = DBHelper.instance().getQueueCnt();
                final int archivedCnt = DBHelper.instance().getArchivedCnt();
                getActivity().runOnUiThread(() -> {
                    String labelValue =String.valueOf(queueCnt) + " / " + String.valueOf(archivedCnt);
                    txtHistorical.setText(labelValue);
                });

            }catch(Exception ex){
                NewRelic.recordHandledException(ex);
            }
        }
    }
}
