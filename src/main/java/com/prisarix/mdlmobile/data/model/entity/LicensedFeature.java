/*
 * Holds one license type code; @Expose makes it the field toJsonString writes.
 */
package com.prisarix.mdlmobile.data.model.entity;

import com.google.gson.annotations.Expose;
import com.prisarix.mdlmobile.data.model.Model;

public class LicensedFeature extends Model {
    @Expose
    public int LicenseType;
}
