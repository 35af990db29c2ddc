/*
 * Static helpers for screen measurements, dp-to-pixel conversion, VIN checksum validation, date
 * formatting, list sizing, app and device info, and connectivity. They share class-level state: a
 * density value cached on first use, one SimpleDateFormat reused by every format method, and a
 * ConnectivityManager fetched when the class loads. MdlMobile.getContext() must already return a
 * context before Utils is first touched, since the static initializer calls it.
 */
package com.prisarix.mdlmobile.generic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prisarix.mdlmobile.application.MdlMobile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

  protected static  String TAG                  = "Utils";
  /**
   * Zero means not yet read; dpToPx fills it on first call.
   */
  protected static  float density               = 0;
  /**
   * Shared by all format methods; each one re-applies its own pattern before formatting.
   */
  protected static  SimpleDateFormat _df        = null;
  /**
   * Fetched once at class load and reused by isConnected.
   */
  protected static  ConnectivityManager cm      =
          (ConnectivityManager) MdlMobile.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

  public static int combinedActionAndStatusBarHeight() {
    return getActionBarHeight() + getStatusBarHeight();
  }

  public static int getStatusBarHeight() {
      int resourceId = MdlMobile.getContext().getResources()
              .getIdentifier("status_bar_height", "dimen", "android");
      // A zero resource id means the platform has no such dimension, so 0 is returned.
      return resourceId > 0 ? MdlMobile.getContext().getResources().getDimensionPixelSize(resourceId) : 0;
  }

  public static int getActionBarHeight() {
    int actionBarHeight = 0;
    TypedValue tv = new TypedValue();
    // Returns 0 when the current theme does not resolve actionBarSize.
    if (MdlMobile.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
      actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, MdlMobile.getContext().getResources().getDisplayMetrics());
    }
    return Math.round(actionBarHeight);
  }

  /**
   * Only whole numbers in int range pass. For example, "12.5", "" and "99999999999" return false,
   * and null also returns false because parseInt(null) throws NumberFormatException.
   */
  public static boolean isNumeric(String instr) {
    try {
      int l = Integer.parseInt(instr);
      return true;
    } catch (NumberFormatException nfe) {
      return false;
    }
  }

  /*
   * The following method returns true if the incoming Vin parameter is a valid VIN
   */
  public static boolean isValidVin(String vin) {

    // lKey is indexed by a letter's offset from 'A', and a zero entry rejects that letter. lPos
    // holds the weight for each of the 17 positions.
    int[] lKey    = {1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 2, 3, 4, 5, 0, 7, 0, 9, 2, 3, 4, 5, 6, 7, 8, 9};
    int[] lPos    = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
    int lSum      = 0;
    int lNum;
    int lAlpha;
    int lPosTemp;
    char lChkDigit;

    // A single leading "I" is dropped before any other normalization. A null vin throws
    // NullPointerException here.
    if (vin.startsWith("I")) {
      vin = vin.substring(1);
    }



    // This length check runs on the raw string, before hyphens are removed, and drops the last
    // character.
    if (vin.length() == 18) {
      vin = vin.substring(0, vin.length()-1);
    }
    vin = vin.replaceAll("-", "").toUpperCase();

    if (vin.length() != 17) {
      return false;
    }

    //doing Checksum
    for (int nPos = 0; nPos < 17; nPos++) {

      lAlpha = vin.charAt(nPos);
      lPosTemp = lPos[nPos];

      // Letters take their value from lKey, digits use their own value, and any other character
      // fails the whole VIN.
      if (lAlpha >= 65 && lAlpha <= 90) {  //alpha character
        lAlpha -= 65;
        if (lKey[lAlpha] == 0) {
          return false;
        } else {
          lNum = lKey[lAlpha];
        }

      } else if (lAlpha >= 48 && lAlpha <= 57) {  //numeric character
        lNum = lAlpha - 48;

      } else {
        return false;  //invalid
      }

      // Weights at index 8 are zero, so the check character itself adds nothing to the sum.
      lSum += lNum * lPosTemp;
    }

    // For example, a weighted sum of 98 gives 98 % 11 = 10, which requires 'X' at position 9. A
    // sum of 95 gives 7, which requires '7'.
    int iChkDigit = lSum % 11;

    lChkDigit = vin.charAt(8);

    //the check digit must be X or a numeric character
    if (lChkDigit != 'X' && (lChkDigit < 48 || lChkDigit > 57)) {
      return false;
    }

    if (iChkDigit == 10 && lChkDigit == 'X') {
      return true;
    } else {
      if (iChkDigit == lChkDigit - 48) {
        return true;
      }
    }

    return false;
  }

  public static int dpToPx(int dp) {
    if (density == 0) {
      density = MdlMobile.getContext().getResources().getDisplayMetrics().density;
    }
    // Rounded to the nearest pixel. With density 1.5, 5dp is 7.5, which rounds to 8px. With
    // density 2.0, 16dp gives 32px.
    int px = Math.round(dp * (density));
    return px;
  }

  /**
   * Builds a Rect from dp values, converted to pixels
   */
  public static Rect rectFromDPValues(int l, int t, int r, int b) {
    return new Rect(dpToPx(l), dpToPx(t), dpToPx(r), dpToPx(b));
  }

  /**
   *
   * @param attrs
   * @param attrindexes
   * @param index
   * @return
   */
  public static float getAttributeDimension(AttributeSet attrs, int[] attrindexes, int index) {
    // The typed array is recycled in finally even after the return value is computed. Missing
    // attributes yield 0.
    TypedArray a = MdlMobile.getContext().getTheme().obtainStyledAttributes(attrs, attrindexes, 0, 0);
    try {
      return a.getDimension(index, 0f);
    } finally {
      a.recycle();
    }
  }

  protected static SimpleDateFormat getDF() {
    if (_df == null) {
      // No pattern is set here, because every caller applies its own before formatting.
      _df = new SimpleDateFormat();
      _df.setTimeZone(TimeZone.getDefault());
    }
    return _df;
  }

  /**
   * Return a short date in the format M/d/yy
   * @param date
   * @return
   */
  public static String toShortDateString(Date date) {
    SimpleDateFormat df = getDF();
    df.applyPattern("M/d/yy");
    return df.format(date);
  }

  /**
   * Return a short 12-hour time string in the format hh:mm a
   * @param date
   * @return
   */
  public static String toShortTimeString(Date date) {
    SimpleDateFormat df = getDF();
    df.applyPattern("hh:mm a");
    return df.format(date);
  }

  /**
   * Returns the date portion and time portion in one string
   * @param date
   * @return
   */
  public static String toShortDateTimeString(Date date) {
    SimpleDateFormat df = getDF();
    df.applyPattern("M/d/yy, hh:mm a");
    return df.format(date);
  }

  /**
   * Allows you to format your date as you want
   * @param date
   * @param format
   * @return
   */
  public static String toCustomFormat(Date date, String format) {
    SimpleDateFormat df = getDF();
    df.applyPattern(format);
    return df.format(date);
  }


  /**
   * Sets the height of the listview so it correctly renders within scrollviews
   * @param listView
   */
  public static void setListViewHeight(ListView listView) {
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null) {
      return;
    }

    int totalHeight = 0;
    View view = null;
    for (int i = 0; i < listAdapter.getCount(); i++) {

      view = listAdapter.getView(i, null, listView);
      // Measuring with (0, 0) means UNSPECIFIED, so each row reports its natural height.
      view.measure(0, 0);
      totalHeight += view.getMeasuredHeight();

    }

    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Dividers sit only between rows, hence count minus one. For example, 3 rows of 48px with a
    // 2px divider give 144 + 4 = 148.
    params.height = totalHeight + listView.getDividerHeight()
            * (listAdapter.getCount() - 1);
    listView.setLayoutParams(params);
    listView.requestLayout();
  }

  /**
   * The app version (android versionCode)
   * @return
   */
  public static int getAppVersion() {
    Context context = MdlMobile.getContext();
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return pInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // A missing package turns into an unchecked exception rather than a default value.
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  /**
   * The app version string, formatted as versionName(versionCode)
   * @return
   */
  public static String getAppVersionString() {
    Context context = MdlMobile.getContext();
    String appVersion;
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // For example, versionName "1.2" with versionCode 12 gives "1.2(12)". Any lookup failure
      // returns null instead.
      appVersion = String.format("%s(%s)", pInfo.versionName, pInfo.versionCode+"");
    } catch (Exception e) {
      Log.e(TAG, "error getting app version string: " + e.getMessage());
      e.printStackTrace();
      return null;
    }
    return appVersion;
  }

  public static String getAppPlatform() {
    // The four build fields are joined with ", " in this fixed order.
    return Build.MANUFACTURER + ", " + Build.MODEL + ", " + Build.PRODUCT + ", " + Build.VERSION.RELEASE;
  }

  public static boolean isConnected() {
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    // Connecting counts as connected, and no active network returns false.
    return networkInfo != null && networkInfo.isConnectedOrConnecting();
  }

  public static int PxtoDp() {

    return 0;
  }


}
