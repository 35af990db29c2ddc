/*
 * Realm-persisted dealer; Realm stores its private fields, and Model reflection is not involved.
 */
package com.prisarix.mdlmobile.data.realm.models;

import io.realm.RealmObject;

public class Dealer extends RealmObject {
    private String DealerCode;

    private String DealerName;
}
