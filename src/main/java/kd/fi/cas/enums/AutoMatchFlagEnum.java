/*
 * Match flags of agent-pay bills and their entries (matchflag / entrymatchflag): not matched
 * yet, and no match needed.
 */
package kd.fi.cas.enums;

public enum AutoMatchFlagEnum {
	NONE("0"),
	NONEED("1")
	;

	private String value;

	AutoMatchFlagEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
