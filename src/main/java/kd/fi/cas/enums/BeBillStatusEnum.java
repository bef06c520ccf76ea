/*
 * Lists bank-enterprise bill statuses, each stored as its two-letter code. A code is turned into a
 * localized label from the fi-cas-common resources.
 */
package kd.fi.cas.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.annotation.SdkDeprecated;

public enum  BeBillStatusEnum {
	/**
	 * OP：准备提交；OS:银企处理中；OF:银企异常；BP:银行处理中；TS:交易成功；TF:交易失败；NC:交易未确认；PS: 部分成功
	 */
	OP("OP"),
	OS("OS"),
	OF("OF"),
	BP("BP"),
	TS("TS"),
	TF("TF"),
	NC("NC"),
	PS("PS");

	private String value;

	BeBillStatusEnum(String value) {
		this.value = value;
	}

	@SdkDeprecated
	public String getValue() {
		return value;
	}

	/**
	 * Delegates to the static lookup with this constant's own code, so every constant gets a
	 * non-empty label.
	 */
	public String getName() {
		return getName(value);
	}

	/**
	 * An unknown code returns an empty string, not null. A null code throws NullPointerException,
	 * because switching on a null String does.
	 */
	public static String getName(String value) {
		switch (value) {
			case "OP":
				return ResManager.loadKDString("准备提交", "BeBillStatusEnum_0", "fi-cas-common");
			case "OS":
				return ResManager.loadKDString("银企处理中", "BeBillStatusEnum_1", "fi-cas-common");
			case "OF":
				return ResManager.loadKDString("银企异常", "BeBillStatusEnum_2", "fi-cas-common");
			case "BP":
				return ResManager.loadKDString("银行处理中", "BeBillStatusEnum_3", "fi-cas-common");
			case "TS":
				return ResManager.loadKDString("交易成功", "BeBillStatusEnum_4", "fi-cas-common");
			case "TF":
				return ResManager.loadKDString("交易失败", "BeBillStatusEnum_5", "fi-cas-common");
			case "NC":
				return ResManager.loadKDString("交易未确认", "BeBillStatusEnum_6", "fi-cas-common");
			case "PS":
				return ResManager.loadKDString("部分成功", "BeBillStatusEnum_7", "fi-cas-common");
			default:
				return "";
		}
	}
}
