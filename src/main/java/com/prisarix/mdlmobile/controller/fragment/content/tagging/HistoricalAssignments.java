/*
 * Shows tag assignments as text rows: queued ones first, labeled "Queued", then archived ones,
 * labeled "Sent". The list is rebuilt from DBHelper when this content becomes visible. While it
 * stays visible, it is rebuilt again on each assign-tags-updated local broadcast.
 */
package com.prisarix.mdlmobile.controller.fragment.content.tagging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.application.MDLBroadcastManager;
import com.prisarix.mdlmobile.controller.fragment.Content;
import com.prisarix.mdlmobile.data.DBHelper;
import com.prisarix.mdlmobile.data.model.entity.TagAssignment;
import com.prisarix.mdlmobile.generic.Utils;

import java.util.Date;
import java.util.List;

/**
 * The queued assignments, then the archived ones, each with VIN, tag and scan time. Read again
 * whenever the queue may have changed.
 */
public class HistoricalAssignments extends Content {
    private LinearLayout items;

    /**
     * Registered in onVisible and unregistered in onInvisible, so updates redraw the list only
     * while it is shown.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAssignments();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        items = view.findViewById(R.id.lstItems);
        return view;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        showAssignments();
        // Sent with every queue change, so the list is read once per change.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter(MDLBroadcastManager.INTENT_ASSIGNTAGS_UPDATED));
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    protected void showAssignments() {
        // Clearing first means each rebuild replaces the rows instead of appending to them.
        items.removeAllViews();
        addRows(DBHelper.instance().getQueuedAssignments(), "Queued");
        addRows(DBHelper.instance().getArchivedAssignments(), "Sent");
    }

    private void addRows(List<TagAssignment> assignments, String state) {
        // A null list adds no rows, the same as an empty one.
        if (assignments == null) {
            return;
        }
        for (TagAssignment a : assignments) {
            TextView row = new TextView(getActivity());
            row.setPadding(16, 12, 16, 12);
            row.setText("VIN " + a.Vin + "\nTag " + a.RfidTag + "\n" + state + " "
                    + Utils.toShortDateTimeString(new Date(a.ScanDateTimeUtc * 1000L)));
            items.addView(row);
        }
    }

    @Override
    public String getActionTitle() {
        return "Historical Assignments";
    }
}
