/*
 * Bill statuses and their stored codes: saved A, submitted B, audited C, paid D, paying E,
 * refunded F, re-noted G.
 */
package kd.fi.cas.enums;

public enum BillStatusEnum {
	SAVE("A"),
	SUBMIT("B"),
	AUDIT("C"),
	PAY("D"),
	BEING("E"),
	REFUND("F"),
	RENOTE("G")
	;

	private String value;

	BillStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
