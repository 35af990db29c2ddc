/*
 * Location row whose four String fields all carry @DBField, so Model stores each under its own
 * name.
 */
package com.prisarix.mdlmobile.data.model.entity;

import com.prisarix.mdlmobile.data.model.Model;

public class SdcLocation extends Model {
    @DBField
    public String LocationOid;

    @DBField
    public String LocationName;

    @DBField
    public String DealerCode;

    @DBField
    public String selected;
}
