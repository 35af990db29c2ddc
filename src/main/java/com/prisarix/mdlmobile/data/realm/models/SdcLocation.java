/*
 * Realm-persisted location with four private String fields; Realm requires the public no-argument
 * constructor.
 */
package com.prisarix.mdlmobile.data.realm.models;

import io.realm.RealmObject;

public class SdcLocation extends RealmObject {
    private String LocationOid;

    private String LocationName;

    private String DealerCode;

    private String selected;

    public SdcLocation() {
    }
}
