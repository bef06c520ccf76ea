/*
 * Claim statuses stored as the digit strings 0 to 6, with localized labels looked up by code from
 * the fi-cas-common resources.
 */
package kd.fi.cas.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.annotation.SdkDeprecated;

public enum ClaimStatusEnum {

	WAIT("0"),/**待认领**/
	PART("1"),/**部分认领**/
	CLAIMED("2"),/**已认领 **/
	SURE("3"),/**已确认**/
	APPEAL("4"),/**申诉中**/
	CHANGE("5"),/**变更中**/
	REJECT("6");/**已拒收**/

	private String value;

	ClaimStatusEnum(String value) {
		this.value = value;
	}

	@SdkDeprecated
	public String getValue() {
		return value;
	}

	public String getName() {
		return getName(value);
	}

	/**
	 * Codes are compared as exact strings: 1 matches, but 01 falls to the default and returns an
	 * empty string. A null code throws NullPointerException in the switch.
	 */
	public static String getName(String value) {
		switch (value) {
			case "0":
				return ResManager.loadKDString("待认领", "ClaimStatusEnum_0", "fi-cas-common");
			case "1":
				return ResManager.loadKDString("部分认领", "ClaimStatusEnum_1", "fi-cas-common");
			case "2":
				return ResManager.loadKDString("已认领", "ClaimStatusEnum_2", "fi-cas-common");
			case "3":
				return ResManager.loadKDString("已确认", "ClaimStatusEnum_3", "fi-cas-common");
			case "4":
				return ResManager.loadKDString("申诉中", "ClaimStatusEnum_4", "fi-cas-common");
			case "5":
				return ResManager.loadKDString("变更中", "ClaimStatusEnum_5", "fi-cas-common");
			case "6":
				return ResManager.loadKDString("已拒收", "ClaimStatusEnum_6", "fi-cas-common");
			default:
				return "";
		}
	}
}
