/*
 * Names the parameter keys that pass between bills and the fund scheduling flow, one entity key,
 * and the source types whose bills are not pushed.
 */
package kd.fi.cas.consts;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keys mix styles, for example 'isSchePush' and 'isInitIsWaitSche' in camelCase beside lowercase
 * ones, and comparison is case-sensitive, so always use the constants.
 */
public class PayScheBillConstants {
	//单据是否由资金排程删除参数
	public static final String PARAM_ISDELBYPAYSCHE = "isdelbypaysche";
	//单据是否向资金岗发送数据参数
	public static final String PARAM_ISSCHEPUSH = "isSchePush";
	//单据与资金岗单的关联关系参数
	public static final String PARAM_LINKINFOLIST = "linkInfoList";
	//是否直接生成资金岗单参数
	public static final String PARAM_ISPUSHANDSAVE = "ispushandsave";
	//是否由交易单据推送参数
	public static final String PARAM_ISPUSHBYTRADEBILL = "ispushbytradebill";
	public static final String ENTITY_CDM_DRAFTBILLF7 = "cdm_draftbillf7";
	//是否委托参数
	public static final String PARAM_ENTRUST = "isentrust";

	//不进行推送的数据来源
	public static final Set<String> EXCLUDE_PUSH_SCHE_BILL_TYPES = Stream.of("fca_transdownbill", "fca_transupbill", "cas_recbill", "cas_betransdetail", "bei_transdetail_cas", "bei_intelpay", "bei_transdetail").collect(Collectors.toSet());
	//新建单据是否等待资金岗推送
	public static final String PARAM_INIT_IS_WAIT_SCHE = "isInitIsWaitSche";

}
