/*
 * Tag assignment persisted through Model. Its seven @DBField fields become columns, while only the
 * five @Expose fields reach toJsonString, so _id and status stay out of the JSON.
 */
package com.prisarix.mdlmobile.data.model.entity;

import com.google.gson.annotations.Expose;
import com.prisarix.mdlmobile.data.model.Model;

public class TagAssignment extends Model {

    /**
     * The two code groups share values: 1 is both ASSIGNTAG_STATUS_QUEUED and TAG_STATUS_FAIL, so
     * a bare number does not say which group it comes from.
     */
    public static final int ASSIGNTAG_STATUS_QUEUED = 1;
    public static final int ASSIGNTAG_STATUS_ARCHIVED = 2;

    public static final int TAG_STATUS_FAIL = 1;
    public static final int TAG_STATUS_REGISTERED = 9;
    public static final int TAG_STATUS_SUCCESS = 100;
    public static final int TAG_STATUS_NOT_PAIRED_WITH_DEALER = 10;
    public static final int TAG_STATUS_ALREADY_REGISTERED = 20;

    public static final String TAG_TYPE_RFID = "RFID";
    public static final String TAG_TYPE_BEACON = "BEACON";

    @DBField
    public int _id;

    @Expose
    @DBField
    public long ScanDateTimeUtc;

    @Expose
    @DBField
    public String Vin;

    @Expose
    @DBField
    public String RfidTag;

    @Expose
    @DBField
    public String TagType;

    @Expose
    @DBField
    public String LocationOid;

    @DBField
    public int status;

    /**
     * Copies all seven persisted fields, _id included, so the copy yields the same values from
     * getValues as the source.
     */
    public TagAssignment(TagAssignment other) {
        ScanDateTimeUtc = other.ScanDateTimeUtc;
        Vin = other.Vin;
        RfidTag = other.RfidTag;
        TagType = other.TagType;
        LocationOid = other.LocationOid;
        status = other.status;
        _id = other._id;
    }

    /**
     * No-argument constructor needed by Model.getListFromCursor, which creates rows through
     * newInstance.
     */
    public TagAssignment() {

    }

    /**
     * True once both tag and VIN are non-null; empty strings still count as set.
     */
    public boolean isReady() {
        return RfidTag != null && Vin != null;
    }
}
