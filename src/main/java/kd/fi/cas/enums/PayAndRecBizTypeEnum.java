/*
 * Business types of receiving types (biztype): collection by the settlement centre.
 */
package kd.fi.cas.enums;

public enum PayAndRecBizTypeEnum {
	SETTLCENTER_COLLECT("settlcentercollect")
	;

	private String value;

	PayAndRecBizTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
