/*
 * Sync job that ignores the given client and delegates entirely to ApiHelper's updateDevice,
 * returning its result.
 */
package com.prisarix.mdlmobile.sync.jobs;

import com.prisarix.mdlmobile.net.ApiHelper;
import com.prisarix.mdlmobile.net.MdlApi;

import java.io.IOException;

public class UpdateMobileDevice extends SecuredApiSync {

    @Override
    protected boolean performSync(MdlApi api) throws IOException {
        return ApiHelper.instance().updateDevice();
    }
}
