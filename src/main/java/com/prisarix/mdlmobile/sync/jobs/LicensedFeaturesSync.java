/*
 * Fetches licensed features from the API and hands them to the repository, reporting true only
 * when the list has entries and the repository's store call also returns true.
 */
package com.prisarix.mdlmobile.sync.jobs;

import com.prisarix.mdlmobile.data.Repo;
import com.prisarix.mdlmobile.data.model.entity.LicensedFeature;
import com.prisarix.mdlmobile.net.MdlApi;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * This is used to allow unlocking of specific features of the application.
 */
public class LicensedFeaturesSync extends SecuredApiSync {

    @Override
    protected boolean performSync(MdlApi api) throws IOException {
        Response<List<LicensedFeature>> response = api.licensedFeatures().execute();
        List<LicensedFeature> licensedFeatures = response.body();

        return !licensedFeatures.isEmpty() && Repo.instance().setLicensedFeatures(licensedFeatures);
    }
}
