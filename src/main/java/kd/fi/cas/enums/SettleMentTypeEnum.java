/*
 * Settlement-type kinds (settlementtype of a settlement type): check 1, promissory note 2,
 * commercial draft 5, bank draft 6, other draft 7; 0 is cash.
 */
package kd.fi.cas.enums;

public enum SettleMentTypeEnum {
	CHECK("1"),
	PROMISSORY("2"),
	BUSINESS("5"),
	BANK("6"),
	DRAFT("7")
	;

	private String value;

	SettleMentTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
