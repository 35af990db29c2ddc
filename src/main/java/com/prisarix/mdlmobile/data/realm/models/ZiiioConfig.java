/*
 * Configuration in which every field has @Expose, so toJsonString writes all of them, while
 * getValues writes none. Model.copy fills only the String fields here, because its type-name test
 * does not match Integer or Double.
 */
package com.prisarix.mdlmobile.data.realm.models;

import com.google.gson.annotations.Expose;
import com.prisarix.mdlmobile.data.model.Model;

public class ZiiioConfig extends Model {
    @Expose
    public String ClientId;

    @Expose
    public Integer AssetMajor;
    @Expose
    public Integer InfrastructureMajor;

    @Expose
    public Double MaxInfrastructureRange;
    @Expose
    public Double MaxAssetRange;

    @Expose
    public String FloorplanId;

    @Expose
    public Integer MaxSightingsInTimeWindow;
    @Expose
    public Integer TimeWindowDurationInSec;
}
