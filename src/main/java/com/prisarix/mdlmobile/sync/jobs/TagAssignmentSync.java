/*
 * Uploads each locally queued tag assignment to the API one at a time. An assignment the API
 * reports as successful is archived through DBHelper, and when archiving moved it, two local
 * broadcasts announce the new queue count and that assignments changed. Rejected or failing
 * assignments are left unarchived.
 */
package com.prisarix.mdlmobile.sync.jobs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.prisarix.mdlmobile.application.MdlMobile;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.model.entity.SuccessResult2;
import com.prisarix.mdlmobile.data.model.entity.TagAssignment;
import com.prisarix.mdlmobile.net.MdlApi;
import com.prisarix.mdlmobile.net.exception.ApiTokenExpiredException;
import com.prisarix.mdlmobile.application.MDLBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * Manage jobs for sending tag assignments up to the API
 */
public class TagAssignmentSync extends SecuredApiSync {

    @Override
    protected boolean performSync(MdlApi api) throws IOException {
        ArrayList<TagAssignment> assignments = DBHelper.instance().getQueuedAssignments();
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager
                .getInstance(MdlMobile.getContext());
        for(TagAssignment assignment : assignments) {
            try {
                Call<SuccessResult2> response = api.assignTag(assignment);
                SuccessResult2 results = response.execute().body();
                // A null body or a success flag of false skips archiving, so that assignment is
                // not marked as synced.
                if(results!=null && results.success) {
                    // items synced, archive them
                    boolean moved = DBHelper.instance().archiveAssignment(assignment);

                    // update the global pending tag cnt broadcast

                    if(moved) {
                        Intent changed =
                                new Intent(MDLBroadcastManager.INTENT_TAG_QUEUE_CHANGED);
                        // The count is read after the archive step, so it already includes the
                        // effect of moving this assignment.
                        changed.putExtra("cnt", DBHelper.instance().getQueueCnt());
                        Intent assignTags =
                                new Intent(MDLBroadcastManager.INTENT_ASSIGNTAGS_UPDATED);

                        localBroadcaster.sendBroadcast(changed);
                        localBroadcaster.sendBroadcast(assignTags);
                    }
                }
            } catch (Exception e) {
                // only an expired token aborts the remaining assignments
                if(e instanceof ApiTokenExpiredException) {
                    // The rethrown exception ends the loop and reaches SecuredApiSync.run, which
                    // logs it, so the remaining assignments in this pass are not sent.
                    throw e;
                }
            }
        }
        // Returns false whether or not any assignment was sent.
        return false;
    }
}
