/*
 * Preference entry in which Sort and ChildCnt carry neither annotation, so getValues never stores
 * them and toJsonString never writes them. The other five fields are both stored and sent.
 */
package com.prisarix.mdlmobile.data.model.entity;

import com.google.gson.annotations.Expose;
import com.prisarix.mdlmobile.data.model.Model;

public class UserPreference extends Model {
    public static final String USER_PREFERENCES_NOTIFICATIONS = "notifications";
    public static final String USER_PREFERENCES_METHODS       = "methods";

    @DBField
    @Expose
    public boolean Value;

    /**
     * getValues stores a null Integer as 0, and setCursor then reads back 0 rather than null.
     */
    @DBField
    @Expose
    public Integer ConfigId;

    public Integer Sort;

    @DBField
    @Expose
    public Integer ParentId;

    @DBField
    @Expose
    public String Label;

    public Integer ChildCnt;

    @DBField
    @Expose
    public boolean IsMethod;
}
