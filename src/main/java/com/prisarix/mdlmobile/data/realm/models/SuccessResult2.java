/*
 * Extends Model, not RealmObject; with no annotated fields, getValues and toJsonString produce no
 * fields.
 */
package com.prisarix.mdlmobile.data.realm.models;

import com.prisarix.mdlmobile.data.model.Model;

public class SuccessResult2 extends Model {
    public boolean success;
    public String message;
}
