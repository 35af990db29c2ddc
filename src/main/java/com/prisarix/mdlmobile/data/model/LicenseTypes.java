/*
 * Integer license-type codes. Every value except BLOODHOUND is a distinct power of two between 1
 * and 1024, so each of those gets its own bit.
 */
package com.prisarix.mdlmobile.data.model;

public class LicenseTypes {
  public static final int SERVICE_DRIVE_CONCIERGE = 1;
  public static final int CAR_WASH = 2;
  public static final int MOBILE_APPS = 4;
  public static final int DISPATCH_MASTER = 8;
  public static final int ZONAL_TRACKING = 16;
  public static final int LOANER_MANAGMENT = 32;
  public static final int ANALYTICS_LITE = 64;
  public static final int ANALYTICS_FULL = 128;
  public static final int BLOODHOUND = 211;
  public static final int INTERNAL_USER = 1024;
}
