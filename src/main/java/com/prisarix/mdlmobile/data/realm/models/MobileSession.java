/*
 * Plain session holder; its Dealers list resolves to the RealmObject Dealer in this same package.
 */
package com.prisarix.mdlmobile.data.realm.models;

import java.util.ArrayList;

public class MobileSession {
	public String SecurityToken;
	public Boolean SecurityTokenValid;
	public String DealerCode;
	public String DealerName;
	public String UserFullName;
	public String LoginMessage;
	public boolean IsInternalUser;
	public ArrayList<Dealer> Dealers;
}
