/*
 * Extends Model, but no field has @DBField or @Expose, so getValues writes nothing and
 * toJsonString emits an empty object.
 */
package com.prisarix.mdlmobile.data.model.entity;

import com.prisarix.mdlmobile.data.model.Model;

public class SuccessResult2 extends Model {
    public boolean success;
    public String message;
}
