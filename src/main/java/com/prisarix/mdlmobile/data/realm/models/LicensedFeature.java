/*
 * Realm-persisted object holding a single private license type code.
 */
package com.prisarix.mdlmobile.data.realm.models;

import io.realm.RealmObject;

public class LicensedFeature extends RealmObject {
    private int LicenseType;
}
