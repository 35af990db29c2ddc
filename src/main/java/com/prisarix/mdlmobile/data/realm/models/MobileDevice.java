/*
 * Plain holder for device identity, versions and permission flags; unlike Dealer in this package,
 * it does not extend RealmObject.
 */
package com.prisarix.mdlmobile.data.realm.models;

public class MobileDevice {
    public String UserName;
    public String  DeviceId;
    public String GcmId;
    public String ApnId;
    public String NotificationId;
    public int     DealerMasterId;
    public int DeviceType;
    public String OsVersion;
    public String AppVersion;
    public boolean HasCameraPermission;
    public boolean HasLocationPermission;
    public boolean IsDev;
}
