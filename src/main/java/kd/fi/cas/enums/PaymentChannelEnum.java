/*
 * Payment channels of a bill (paymentchannel): through the bank-enterprise interface.
 */
package kd.fi.cas.enums;

public enum PaymentChannelEnum {
	BEI("bei")
	;

	private String value;

	PaymentChannelEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
