/*
 * Maps each counterparty type to a stored string value and a localized display name. Static
 * lookups work in both directions; each scans values() in declaration order and returns null when
 * nothing matches.
 */
package kd.fi.cas.enums;

import kd.bos.permission.enums.MultiLangEnumBridge;
import kd.sdk.annotation.SdkDeprecated;

public enum AsstActTypeEnum {
	SUPPLIER("bd_supplier", new MultiLangEnumBridge("供应商", "AsstActTypeEnum_0", "fi-cas-common")),
	CUSTOMER("bd_customer", new MultiLangEnumBridge("客户", "AsstActTypeEnum_1", "fi-cas-common")),
	EMPLOYEE("bos_user", new MultiLangEnumBridge("职员", "AsstActTypeEnum_2", "fi-cas-common")),
	COMPANY("bos_org", new MultiLangEnumBridge("公司", "AsstActTypeEnum_3", "fi-cas-common")),
	OTHER("other", new MultiLangEnumBridge("其他", "AsstActTypeEnum_4", "fi-cas-common")),
	;

	private String value;
	private MultiLangEnumBridge name;

	AsstActTypeEnum(String value) {
		this.value = value;
	}

	AsstActTypeEnum(String value, MultiLangEnumBridge name) {
		this.value = value;
		this.name = name;
	}


	@SdkDeprecated
	public String getValue() {
		return value;
	}

	@SdkDeprecated
	public String getName() {
		return name.loadKDString();
	}

	/**
	 * A null or unknown value matches no constant, because equals is called on the constant's
	 * value rather than on the argument, so the result is null.
	 */
	public static String getName(String value) {
		String name = null;
		for (AsstActTypeEnum asstActTypeEnum : AsstActTypeEnum.values()) {
			if (asstActTypeEnum.getValue().equals(value)) {
				name = asstActTypeEnum.getName();
				break;
			}
		}
		return name;
	}

	/**
	 * Compares the input with each constant's loaded display name, not its stored value. The input
	 * must therefore equal the exact text the resources return.
	 */
	public static String getValue(String name) {
		String value = null;
		for (AsstActTypeEnum asstActTypeEnum : AsstActTypeEnum.values()) {
			if (asstActTypeEnum.getName().equals(name)) {
				value = asstActTypeEnum.getValue();
				break;
			}
		}
		return value;
	}

	public static AsstActTypeEnum getEnumByValue(String value) {
		for (AsstActTypeEnum asstActTypeEnum : AsstActTypeEnum.values()) {
			if (asstActTypeEnum.getValue().equals(value)) {
				return asstActTypeEnum;
			}
		}
		return null;
	}
}
