/*
 * Email and password pair; toParamString reads these declared fields to build a URL-encoded form
 * string.
 */
package com.prisarix.mdlmobile.data.realm.models;

import com.prisarix.mdlmobile.data.model.Model;

public class WebCredentials extends Model {
	public String Email;
	public String PassWord;
}
