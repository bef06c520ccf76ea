/*
 * Source bill types of journal entries: the stored value is the source entity number, with a
 * localized display name. getName gives the name of a stored value, or "" for an unknown one.
 */
package kd.fi.cas.enums;

import kd.bos.permission.enums.MultiLangEnumBridge;

public enum SourceBillTypeEnum {
	PAYBILL("cas_paybill", new MultiLangEnumBridge("付款单", "SourceBillTypeEnum_0", "fi-cas-common")),
	RECBILL("cas_recbill", new MultiLangEnumBridge("收款单", "SourceBillTypeEnum_1", "fi-cas-common")),
	;

	private String value;
	private MultiLangEnumBridge name;

	SourceBillTypeEnum(String value, MultiLangEnumBridge name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public static String getName(String value) {
		for (SourceBillTypeEnum type : SourceBillTypeEnum.values()) {
			if (type.value.equals(value)) {
				return type.name.loadKDString();
			}
		}
		return "";
	}
}
