/*
 * Fetches SDC locations from the API and passes them to DBHelper.updateSdcLocations only when the
 * list is non-empty, so an empty response leaves stored data untouched; it returns false in every
 * case.
 */
package com.prisarix.mdlmobile.sync.jobs;

import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.model.entity.SdcLocation;
import com.prisarix.mdlmobile.net.MdlApi;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Manage synchronization for Sdc Locations, storing them locally.
 */
public class SdcLocationsSync extends SecuredApiSync {

    @Override
    protected boolean performSync(MdlApi api) throws IOException {
        List<SdcLocation> sdcLocations;
        Response<List<SdcLocation>> request = api.sdcLocations().execute();
        sdcLocations = request.body();

        if(!sdcLocations.isEmpty()) {
            DBHelper.instance().updateSdcLocations(sdcLocations);
        }

        return false;
    }
}
