/*
 * Names the entity "cas_closerecord" and its fields for records of a generation run per
 * organisation and period. Each record has a header (status, failure reason, start and end time,
 * executor, trace id) and an entry list of check items. Header status uses the letters "A" to "E",
 * while each entry's check state uses "1", "0" and "2". SELECTOR joins these names for a single
 * query.
 */
package kd.fi.cas.consts;

/**
 * The only constructor is private, so no instances or subclasses can be made outside this class;
 * the fields are read statically. In SELECTOR, entry fields take the ENTRY value "entryentity"
 * plus a dot as a prefix, as in "entryentity.checkitem", and "id" is added first.
 */
public class CloseRecordModel extends BillDataModel {

	/**
	 * 私有构造器
	 */
	private CloseRecordModel() {
	}

	/** 实体标识 */
	public static final String ENTITY = "cas_closerecord";

	/** 单据编号 */
	public static final String HEAD_BILLNO = "billno";

	/** 组织 */
	public static final String HEAD_ORG = "org";

	/** 期间 */
	public static final String HEAD_PERIOD = "period";

	/** 生成状态 */
	public static final String HEAD_CLOSESTATUS = "closestatus";

	/** 失败原因 */
	public static final String HEAD_FAILREASON = "failreason";

	/** 生成开始时间 */
	public static final String HEAD_STARTTIME = "starttime";

	/** 生成结束时间 */
	public static final String HEAD_ENDTIME = "endtime";

	/** 执行人 */
	public static final String HEAD_EXECUTOR = "executor";
	/** traceid */
	public static final String HEAD_TRACEID = "traceid";

	/** 检查项 */
	public static final String ENTRY = "entryentity";

	/** 检查项 */
	public static final String ENTRY_CHECKITEM = "checkitem";

	/** 检查状态 */
	public static final String ENTRY_CHECKSTATE = "checkstate";

	/** 检查失败原因 */
	public static final String ENTRY_CHECKFAILREASON = "checkfailreason";

	/** 单据类型 */
	public static final String ENTRY_FORMNUMBER = "formnumber";

	/** 表单标识 */
	public static final String ENTRY_FORMQUERY = "formquery";

	/** 生成状态-未开始 */
	public static final String CLOSESTATUS_NOT_STARTED = "A";

	/** 生成状态-生成中 */
	public static final String CLOSESTATUS_RUNNING = "B";

	/** 生成状态-已完成 */
	public static final String CLOSESTATUS_COMPLETED = "C";

	/** 生成状态-失败 */
	public static final String CLOSESTATUS_ERROR = "D";

	/** 生成状态-警告 */
	public static final String CLOSESTATUS_WARNING = "E";

	/** 检查状态-成功 */
	public static final String CHECKSTATE_SUCCESS = "1";

	/** 检查状态-失败 */
	public static final String CHECKSTATE_FAIL = "0";

	/** 检查状态-警告 */
	public static final String CHECKSTATE_WARNING = "2";

	/** 实体字段集合 */
	public static final String SELECTOR = "id, billno, org, period, closestatus, failreason, starttime, endtime, " +
			"executor, traceid, entryentity.checkitem, entryentity.checkstate, entryentity.checkfailreason, " +
			"entryentity.formnumber, entryentity.formquery";

}
