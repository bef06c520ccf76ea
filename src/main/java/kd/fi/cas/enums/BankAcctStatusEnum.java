/*
 * Bank account statuses and their stored values (acctstatus of bd_accountbanks).
 */
package kd.fi.cas.enums;

public enum BankAcctStatusEnum {
	NORMAL("normal"),
	CLOSING("closing"),
	CHANGING("changing"),
	FREEZE("freeze"),
	CLOSED("closed")
	;

	private String value;

	BankAcctStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
