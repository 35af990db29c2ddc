/*
 * Defines the action strings for the app-wide broadcast intents. Senders and receivers must use
 * these constants so that their actions match exactly.
 */
package com.prisarix.mdlmobile.application;

/**
* Actions of the app wide broadcast intents.
*/
public class MDLBroadcastManager {

  // ---------------------------------------------------------------------------------------------
  // Broadcast Intents
  // ---------------------------------------------------------------------------------------------
  public static final String INTENT_MESSAGE_RECEIVED =
    "com.prisarix.mdlmobile.messagereceived";
  /**
   * The value is the action string itself, and it differs from the constant's name.
   */
  public static final String INTENT_ASSIGNTAGS_UPDATED =
    "com.prisarix.mdlmobile.assigntagsmayhavechanged";
  public static final String INTENT_TAG_QUEUE_CHANGED =
    "com.prisarix.mdlmobile.tagqueuechanged";
  public static final String INTENT_SYNC_COMPLETE =
    "com.prisarix.mdlmobile.synccomplete";
  /**
   * Only the action string is defined here; any data carried with the broadcast is left to the
   * sender.
   */
  public static final String INTENT_PERMISSIONS_CHANGED =
    "com.prisarix.mdlmobile.permissionschanged";
  /**
   * Each action string is unique within this class, so no receiver can match two of these
   * broadcasts by mistake.
   */
  public static final String INTENT_PERMISSION_EXTERNAL_STORAGE_DENIED =
          "com.prisarix.mdlmobile.permissionexternalstoragedenied";
}
