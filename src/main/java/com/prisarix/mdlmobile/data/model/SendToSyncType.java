/*
 * Integer codes 1 to 3 that name three kinds of data sent for sync.
 */
package com.prisarix.mdlmobile.data.model;

public class SendToSyncType {
    public static final int BLOODHOUND = 1;
    public static final int LOCATIONS = 2;
    public static final int USER_PREF = 3;
}
