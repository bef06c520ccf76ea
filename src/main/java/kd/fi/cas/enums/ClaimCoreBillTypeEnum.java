/*
 * Core bill types of a claim: the entity numbers of the core bills.
 */
package kd.fi.cas.enums;

public enum ClaimCoreBillTypeEnum {
	SALCONTRACT("conm_salcontract"),
	SALORDER("sm_salorder"),
	FINARBILL("ar_finarbill"),
	CAS_AGENT_PAY_BILL("cas_agentpaybill")
	;

	private String value;

	ClaimCoreBillTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
