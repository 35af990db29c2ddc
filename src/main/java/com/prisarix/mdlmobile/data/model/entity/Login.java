/*
 * Plain holder of login fields; it does not extend Model, so no Model helpers apply.
 */
package com.prisarix.mdlmobile.data.model.entity;

public class Login {
	public String UserName;
	public String Password;
	public String DealerCode;
	public String DeviceId;
}
