/*
 * Connects the Tagging fragment's fields and handlers to views in its inflated layout. The
 * constructor looks up each required view by id, stores it in the fragment and attaches listeners;
 * unbind undoes all of it. Every change to the VIN field is routed to vinTxtEditing, and six
 * clicks reach the fragment's click methods through debouncing listeners. The view references kept
 * here exist so unbind can detach those listeners, and unbind may run only once, after which the
 * fragment's bound fields are null.
 */
package com.prisarix.mdlmobile.controller.fragment.content.tagging;

import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prisarix.mdlmobile.R;
import com.wonderkiln.camerakit.CameraView;

public class Tagging_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private Tagging target;

  private View txtVinView;
  /**
   * Kept so unbind removes exactly this watcher.
   */
  private TextWatcher txtVinTextWatcher;
  private View imgFlashView;
  private View imgSettingsView;
  private View btnHistoricalView;
  private View btnLocationView;
  private View imgVinCancelView;
  private View imgRfidCancelView;

  public Tagging_ViewBinding(final Tagging target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the description text names
    // what needed the view in that error.
    view = Utils.findRequiredView(source, R.id.txtVin, "field 'txtVin' and method 'vinTxtEditing'");
    target.txtVin = Utils.castView(view, R.id.txtVin, "field 'txtVin'", EditText.class);
    txtVinView = view;
    txtVinTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // Only afterTextChanged is used, so vinTxtEditing sees the full text once per edit,
        // including edits made by setText in the fragment.
        target.vinTxtEditing(Utils.castParam(p0, "afterTextChanged", 0, "vinTxtEditing", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(txtVinTextWatcher);
    target.txtRfid = Utils.findRequiredViewAsType(source, R.id.txtRfid, "field 'txtRfid'", EditText.class);
    target.txtHistorical = Utils.findRequiredViewAsType(source, R.id.txtHistorical, "field 'txtHistorical'", TextView.class);
    target.cameraContainer = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'cameraContainer'", ConstraintLayout.class);
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_kit_view, "field 'cameraView'", CameraView.class);
    view = Utils.findRequiredView(source, R.id.imgFlash, "method 'imgFlashOnClick'");
    imgFlashView = view;
    // Debounced so a rapid second tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is an ImageButton before the handler receives it.
        target.imgFlashOnClick(Utils.castParam(p0, "doClick", 0, "imgFlashOnClick", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.imgSettings, "method 'imgSettingsOnClick'");
    imgSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imgSettingsOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHistorical, "method 'btnHistoricalOnClick'");
    btnHistoricalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnHistoricalOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLocation, "method 'btnLocationOnClick'");
    btnLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // btnLocationOnClick needs the Button itself so the dialog can show the chosen location
        // name on it.
        target.btnLocationOnClick(Utils.castParam(p0, "doClick", 0, "btnLocationOnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.imgVinCancel, "method 'imgVinCancelOnClick'");
    imgVinCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imgVinCancelOnClick(Utils.castParam(p0, "doClick", 0, "imgVinCancelOnClick", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.imgRfidCancel, "method 'imgRfidCancelOnClick'");
    imgRfidCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imgRfidCancelOnClick(Utils.castParam(p0, "doClick", 0, "imgRfidCancelOnClick", 0, ImageButton.class));
      }
    });
  }

  @Override
  public void unbind() {
    Tagging target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the fragment's bound fields so it no longer holds these views.
    target.txtVin = null;
    target.txtRfid = null;
    target.txtHistorical = null;
    target.cameraContainer = null;
    target.cameraView = null;

    ((TextView) txtVinView).removeTextChangedListener(txtVinTextWatcher);
    txtVinTextWatcher = null;
    txtVinView = null;

    imgFlashView.setOnClickListener(null);
    imgFlashView = null;
    imgSettingsView.setOnClickListener(null);
    imgSettingsView = null;
    btnHistoricalView.setOnClickListener(null);
    btnHistoricalView = null;
    btnLocationView.setOnClickListener(null);
    btnLocationView = null;
    imgVinCancelView.setOnClickListener(null);
    imgVinCancelView = null;
    imgRfidCancelView.setOnClickListener(null);
    imgRfidCancelView = null;
  }
}
