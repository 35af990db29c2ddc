/*
 * Wraps the app's SQLite database, mdl.db, as a lazily created singleton and provides the reads
 * and writes for tag assignments, locations, user preferences and dealers. Tag assignments are
 * inserted with queued status by queueAssignment and moved to archived status by
 * archiveAssignment. After either change the queued rows are rewritten to a QueueFile backup, and
 * queuing also broadcasts the new queue count from a separate thread. Locations, preferences and
 * dealers are refreshed by deleting a table's rows and reinserting a supplied list inside one
 * transaction. Most errors are caught, logged and reported to NewRelic, so callers mostly see
 * false, null or a default value instead of an exception.
 */
package com.prisarix.mdlmobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prisarix.mdlmobile.application.MdlMobile;
import com.prisarix.mdlmobile.authentication.AccountHelper;
import com.prisarix.mdlmobile.data.model.Model;
import com.prisarix.mdlmobile.data.model.entity.Dealer;
import com.prisarix.mdlmobile.data.model.entity.SdcLocation;
import com.prisarix.mdlmobile.data.model.entity.TagAssignment;
import com.prisarix.mdlmobile.data.model.entity.UserPreference;
import com.prisarix.mdlmobile.generic.Utils;
import com.prisarix.mdlmobile.generic.file.QueueFile;
import com.prisarix.mdlmobile.generic.file.exceptions.MdlExternalStorageNotWritableException;
import com.prisarix.mdlmobile.application.MDLBroadcastManager;
import com.prisarix.mdlmobile.authentication.AccountAuthenticator;
import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Shared helper returned by instance(); it is created on the first call and reused afterwards.
     */
    private static DBHelper instance = null;
    private static final String TAG = "DBHelper";
    private static final String DATABASE_NAME = "mdl.db";
    /**
     * The schema version follows Utils.getAppVersion(), so when this value is higher than the one
     * stored in the database file, the next open runs onUpgrade.
     */
    private static final int DATABASE_VERSION = Utils.getAppVersion();

    /**
     * Builds the helper with the application-wide context from MdlMobile, so callers never pass a
     * Context themselves.
     */
    public static DBHelper instance(){
        if (DBHelper.instance == null){
            DBHelper.instance = new DBHelper(MdlMobile.getContext());
        }
        return DBHelper.instance;
    }

    private DBHelper(Context context){
        super(context, DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder statements = new StringBuilder();
        try {
            Log.d(TAG, "->OnCreate: " + statements.toString());
            db.beginTransactionNonExclusive();
            db.execSQL(DBSchema.AssignTag.getCreateString());
            db.execSQL(DBSchema.Location.getCreateString());
            db.execSQL(DBSchema.UserPreference.getCreateString());
            db.execSQL(DBSchema.Dealer.getCreateString());
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "->onCreate: CREATING MDL DB!");
        } catch (Exception e){
            NewRelic.recordHandledException(e);
            Log.e(TAG+".onCreate",e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG,"onUpgrade from "+oldVersion+" to "+newVersion);
        if (oldVersion <= 23){
            try {
                db.execSQL("drop table if exists appointment");
                db.execSQL("drop table if exists carwash");
                db.execSQL("drop table if exists homepagestatus");
                db.execSQL("drop table if exists loaner");
                db.execSQL("drop table if exists unacknowledgednotification");
                db.execSQL("drop table if exists zonalmovement");
                db.execSQL("drop table if exists untaggedro");
                // Advancing oldVersion records that the drops are done. Even when a drop throws,
                // the old value is still <= 67, so the next step still runs.
                oldVersion = 24;
            } catch (Exception e){
                Log.e(TAG,"Error upgrading db to version "+newVersion);
                e.printStackTrace();
            }
        }
        if (oldVersion <= 67){
            try{
                // Each step has its own catch, so a failing ALTER (for example, the column already
                // exists) is logged and the open continues.
                db.execSQL("alter table tagassignment add column TagType text");
            } catch (Exception e){
                Log.e(TAG, "Error upgrading db to version "+ newVersion);
            }
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.enableWriteAheadLogging();
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst succeeds even when no assignment is
     * queued, and the result is then 0.
     */
    public int getQueueCnt(){
        int cnt = 0;
        String query = String.format("select count(*) cnt from %s where %s=%d",
                "tagassignment",
                "status",
                DBSchema.AssignTag.STATUS_QUEUED);
        Cursor cursor = this.getReadableDatabase().rawQuery(query,null);
        cursor.moveToFirst();
        cnt = cursor.getInt(0);
        cursor.close();
        return cnt;
    }

    /**
     * Same single-row count as getQueueCnt, but it matches the archived status constant.
     */
    public int getArchivedCnt(){
        int cnt = 0;
        String query = String.format("select count(*) cnt from %s where %s=%d",
                "tagassignment",
                "status",
                DBSchema.AssignTag.STATUS_ARCHIVED);
        Cursor cursor = this.getReadableDatabase().rawQuery(query,null);
        cursor.moveToFirst();
        cnt = cursor.getInt(0);
        cursor.close();
        return cnt;
    }

    /**
     * Returns true once the row is inserted, even if the file backup afterwards fails. It returns
     * false when the insert fails or any step before it throws.
     */
    public boolean queueAssignment(TagAssignment assignment){
        long id = -1;
        try {
            // The queued status is what getQueuedAssignments filters on.
            assignment.status = TagAssignment.ASSIGNTAG_STATUS_QUEUED;
            ContentValues values = assignment.getValues();
            // The stored key is dropped so the insert leaves the row id to the database. The id
            // returned by insert is then written back onto the caller's object.
            if (values.containsKey("_id")) {values.remove("_id");}
            SQLiteDatabase db = this.getWritableDatabase();
            id = db.insert("tagassignment",null,values);
            // SQLiteDatabase.insert returns -1 when the row could not be inserted, so only a real
            // row id goes on to the broadcast and the backup.
            if (id > -1){
                assignment._id = (int)id;
                // The count query and both local broadcasts run off the calling thread. Listeners
                // receive the queue-changed intent with the new count in the "cnt" extra, followed
                // by a general assignments-updated intent.
                Thread updateQueue = new Thread(() -> {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MdlMobile.getContext());
                    Intent complete = new Intent(MDLBroadcastManager.INTENT_TAG_QUEUE_CHANGED);
                    int queueCnt = getQueueCnt();
                    Log.d(TAG, "->queueAssignment: adding queue count of: "+queueCnt);
                    complete.putExtra("cnt",queueCnt);
                    Intent mayHaveChanged = new Intent(MDLBroadcastManager.INTENT_ASSIGNTAGS_UPDATED);
                    localBroadcastManager.sendBroadcast(complete);
                    localBroadcastManager.sendBroadcast(mayHaveChanged);
                    Log.d(TAG, "Broadcast queue changed");
                });
                updateQueue.start();
                try {
                    // Rewrites the backup file with every queued row, newest scan first, as
                    // returned by getQueuedAssignments.
                    QueueFile.resolveQueueFile(MdlMobile.getContext()).writeQueue(getQueuedAssignments());
                } catch (MdlExternalStorageNotWritableException e){
                    NewRelic.recordHandledException(e);
                    Thread permissionBroadcast = new Thread(() -> {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MdlMobile.getContext());
                        Intent cantBackupQueue = new Intent(MDLBroadcastManager.INTENT_PERMISSION_EXTERNAL_STORAGE_DENIED);
                        localBroadcastManager.sendBroadcast(cantBackupQueue);
                    });
                    permissionBroadcast.start();
                } catch (Exception e) {
                    NewRelic.recordHandledException(e);
                }
                return true;
            }
        } catch (Exception e){
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns rows with status=1, newest ScanDateTimeUtc first. It returns null, not an empty
     * list, if the query or the mapping throws.
     */
    public ArrayList<TagAssignment> getQueuedAssignments() {
        ArrayList<TagAssignment> list = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cur = db.query("tagassignment",
                    null,
                    "status=1",
                    null,
                    null,
                    null,
                    "ScanDateTimeUtc desc");
            list = Model.getListFromCursor(cur, TagAssignment.class);
        } catch (Exception e) {
            NewRelic.recordHandledException(e);
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each queued row becomes one CRLF-terminated line of dealer code, VIN, RFID tag and scan
     * time. ScanDateTimeUtc is taken as seconds and multiplied by 1000 for Date; for example, 1500
     * becomes new Date(1500000) before it is formatted as MM-dd-yyyy HH:mm:ss.
     */
    public String getQueuedAssignmentsCsv(){
        String text = "";
        List<TagAssignment> queued = getQueuedAssignments();
        // The dealer code comes from the signed-in account's user data and is repeated on every
        // line.
        String dealer = AccountHelper.instance().getUserData(AccountAuthenticator.KEY_USER_DATA_DEALER_CODE);
        for (TagAssignment a: queued){
            text += dealer+", "+a.Vin+", "+a.RfidTag+", "+ Utils.toCustomFormat(new Date(a.ScanDateTimeUtc*1000L), "MM-dd-yyyy HH:mm:ss")+"\r\n";
        }
        // Returns null rather than an empty string when nothing is queued.
        if (text.length() > 0){
            return text;
        } else {
            return null;
        }
    }

    /**
     * Changes the row whose _id matches the assignment, so the object must already carry the id
     * that queueAssignment wrote back. It returns true when at least one row was updated, even if
     * the backup rewrite afterwards throws.
     */
    public boolean archiveAssignment(TagAssignment assignment){
        long result = 0;
        try {
            // The archived status is what getArchivedAssignments filters on.
            assignment.status = TagAssignment.ASSIGNTAG_STATUS_ARCHIVED;
            String where = "_id="+assignment._id;
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = assignment.getValues();
            result = db.update("tagassignment",values,where,null);
            // Rewriting the backup after the status change keeps the file in line with the rows
            // that are still queued.
            QueueFile.resolveQueueFile(MdlMobile.getContext()).writeQueue(getQueuedAssignments());
        } catch (Exception e){
            NewRelic.recordHandledException(e);
            Log.e(TAG,"error archiving tag assignment: "+e.getMessage());
            e.printStackTrace();
        }
        return result > 0;
    }

    /**
     * Returns at most the 100 newest rows with status=2, ordered by ScanDateTimeUtc descending, or
     * null on error.
     */
    public ArrayList<TagAssignment> getArchivedAssignments() {
        ArrayList<TagAssignment> list = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cur = db.query("tagassignment",
                    null,
                    "status=2",
                    null,
                    null,
                    null,
                    "ScanDateTimeUtc desc",
                    "100");
            list = Model.getListFromCursor(cur, TagAssignment.class);
        } catch (Exception e) {
            NewRelic.recordHandledException(e);
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns every location sorted by name, A to Z.
     */
    public ArrayList<SdcLocation> getLocations(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("select * from location order by LocationName asc ",null);
        return Model.getListFromCursor(cur,SdcLocation.class);
    }

    /**
     * "Select Location" is returned when the oid is null or empty. It is also returned when no row
     * matches, because the empty cursor leaves the default.
     */
    public String getSdcLocationName(String locationOid){
        String name = "Select Location";
        if (locationOid != null && !locationOid.isEmpty()){
            String query = String.format("select %s from %s where %s=?",
                    "LocationName",
                    "location",
                    "LocationOid");
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                // The oid is bound as a query argument instead of being formatted into the SQL
                // text.
                Cursor cur = db.rawQuery(query, new String[]{locationOid});
                if (cur.moveToFirst()) name = cur.getString(0);
                cur.close();
            } catch (Exception e) {
                NewRelic.recordHandledException(e);
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        return name;
    }

    /**
     * An empty list leaves the stored locations untouched. Otherwise the delete and all inserts
     * share one transaction, so the table is replaced as a whole. A row that throws is logged and
     * skipped, and the rest are still committed.
     */
    public void updateSdcLocations(List<SdcLocation> locations){
        if (locations.size() > 0){
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from location");
            for (SdcLocation location: locations){
                try {
                    ContentValues values = location.getValues();
                    db.insert("location", null, values);
                } catch (Exception e){
                    Log.e(TAG,"error inserting sdclocation: "+e.getMessage());
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public void deleteSdcLocations(){
        // Passing a null where clause deletes every row in the table.
        this.getWritableDatabase().delete("location",null,null);
    }

    /**
     * Follows the same replace-all pattern as updateSdcLocations: an empty list keeps the existing
     * preferences, and a failed row is skipped while the others are committed.
     */
    public void updateUserPreferences(List<UserPreference> preferences){
        if (preferences.size() > 0){
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from userpreference");
            for (UserPreference pref: preferences){
                Log.d("DBHELPER","inserting user preference: "+pref.toJsonString());
                try {
                    ContentValues values = pref.getValues();
                    db.insert("userpreference", null, values);
                } catch (Exception e){
                    NewRelic.recordHandledException(e);
                    Log.e(TAG,"error inserting preferences: "+e.getMessage());
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public ArrayList<UserPreference> getPreferences(){
        SQLiteDatabase db = this.getReadableDatabase();
        // ChildCnt is a correlated subquery that counts the preferences whose ParentId equals this
        // row's ConfigId. For example, a row with ConfigId 5 and three rows having ParentId 5 gets
        // ChildCnt 3. Rows with IsMethod set sort first, then by ascending ConfigId.
        String query = "select Label, ConfigId, ParentId, Value, IsMethod, "+
                "(select count(*) from userpreference where ParentId = u.ConfigId) ChildCnt "+
                "from userpreference u "+
                "order by IsMethod desc, ConfigId asc";
        Cursor cur = db.rawQuery(query, null);
        return Model.getListFromCursor(cur, UserPreference.class);
    }

    public UserPreference getPreference(int preferenceId){
        UserPreference getOne = new UserPreference();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = "ConfigId="+preferenceId;
        Cursor cur = db.query("userpreference", null, where, null, null, null, null);
        Log.d("DBHelper", "cursor count: "+cur.getCount());
        // Returns null when no row has this ConfigId. Otherwise the cursor is left on the first
        // match for setCursor to read.
        if (!cur.moveToFirst()) return null;
        getOne.setCursor(cur);
        return getOne;
    }

    /**
     * Returns the direct children of one preference, in the same IsMethod-then-ConfigId order as
     * getPreferences.
     */
    public ArrayList<UserPreference> getChildPreferences(int parentId){
        SQLiteDatabase db = this.getReadableDatabase();
        String where =  "ParentId="+parentId;
        Cursor cur = db.query("userpreference",
                null,
                where,
                null,
                null,
                null,
                "IsMethod desc, ConfigId asc");
        return Model.getListFromCursor(cur, UserPreference.class);
    }

    /**
     * Returns true only when exactly one row with the preference's ConfigId was updated. A null
     * preference writes nothing and returns false.
     */
    public boolean saveUserPreference(UserPreference preference){
        int result = 0;
        if (preference != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                String where = "ConfigId=" + preference.ConfigId;
                ContentValues values = preference.getValues();
                result = db.update("userpreference", values, where, null);
                // Marks the preferences as needing sync through Repo after the local update.
                Repo.instance().setPreferencesNeedSync(true);
            } catch (Exception e) {
                NewRelic.recordHandledException(e);
                Log.e(TAG, "error inserting preferences: " + e.getMessage());
                e.printStackTrace();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return result == 1;
    }

    public void deleteUserPreferences(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("userpreference", null, null);
    }

    public int getRecentTagAssignments(){
        int cnt = 0;
        // Cutoff in epoch seconds, 259200 seconds (72 hours) before now. For example, a current
        // time of 1,000,000 s gives 740,800, so only rows scanned at or after that second are
        // counted.
        long recentUtc = ((new Date().getTime()) / 1000) - (3600 * 72); // 72 hours ago
        String query = String.format("select count(*) cnt from %s where %s>=%d",
                "tagassignment",
                "ScanDateTimeUtc",
                recentUtc);
        Cursor cur = this.getReadableDatabase().rawQuery(query,null);
        if (cur != null){
            // Returns 0 when the cursor has no first row.
            if (cur.moveToFirst()){
                cnt = cur.getInt(0);
                cur.close();
            }
        }
        return cnt;
    }

    public ArrayList<Dealer> getDealers(){
        // Reads every dealer row in the table's natural order and closes the cursor after mapping.
        Cursor cursor = this.getReadableDatabase().query("dealer",null,null,null,null,null,null);
        ArrayList<Dealer> list = Model.getListFromCursor(cursor, Dealer.class);
        cursor.close();
        return list;
    }

    /**
     * Unlike the location and preference updates, the delete runs before the null check, so
     * passing null or an empty list clears the dealer table. Per-row insert errors are skipped,
     * and an error outside the loop is recorded and not rethrown.
     */
    public void updateDealers(List<Dealer> dealers){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from dealer");
            if (dealers != null) {
                for (Dealer d : dealers) {
                    try {
                        ContentValues values = d.getValues();
                        db.insert("dealer", null, values);
                    } catch (Exception e) {
                        NewRelic.recordHandledException(e);
                        Log.e(TAG, "error inserting dealer: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e){
            NewRelic.recordHandledException(e);
            Log.e(TAG, "error updating dealers: "+e.getMessage());
            e.printStackTrace();
        }
    }

}
