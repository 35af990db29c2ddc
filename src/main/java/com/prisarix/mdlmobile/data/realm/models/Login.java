/*
 * Plain login holder; it extends neither RealmObject nor Model.
 */
package com.prisarix.mdlmobile.data.realm.models;

public class Login {
	public String UserName;
	public String Password;
	public String DealerCode;
	public String DeviceId;
}
