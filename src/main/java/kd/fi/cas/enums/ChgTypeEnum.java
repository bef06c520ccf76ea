/*
 * Change types of a change bill (chgtype of cas_paychgbill): a receipt change; others are
 * payment changes.
 */
package kd.fi.cas.enums;

public enum ChgTypeEnum {
	RECCHG("recchg")
	;

	private String value;

	ChgTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
