/*
 * Plain result holder pairing a success flag with a login message.
 */
package com.prisarix.mdlmobile.data.model.entity;

public class SuccessResult {
    public boolean success;
    public String LoginMessage;
}
