/*
 * Plain holder pairing a success flag with a login message.
 */
package com.prisarix.mdlmobile.data.realm.models;

public class SuccessResult {
    public boolean success;
    public String LoginMessage;
}
