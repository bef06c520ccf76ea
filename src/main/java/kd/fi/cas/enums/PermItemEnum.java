/*
 * Holds permission item ids as public static final String constants, one per operation: viewing,
 * editing, workflow, reconciliation, tracing, voucher, export and completion marking. The class
 * has no state and no methods. Because the fields are compile-time constants, their values are
 * inlined into the code that reads them, so callers must be recompiled when a value changes.
 * Several names share one string: VIEW and RENOTE, RECONSET and AUTOSET, CANCELPAY and CANCEL_PAY,
 * BANKVCCHECK_EXPORTEXCEL and EXPORT_EXCEL, and BANKVCCHECK_EXPORTUNCHECK and EXPORT_UNCHECK. A
 * check through either name of a pair tests the same item.
 */
package kd.fi.cas.enums;

/**
 * Despite the Enum suffix this is a plain class, so the constants are not enum values. There is no
 * values() to iterate, and finding a constant by its value needs a manual comparison with equals.
 */
public class PermItemEnum {
	//查看
	public final static String VIEW = "47150e89000000ac";
	//新增
	public final static String ADDNEW = "47156aff000000ac";
	//编辑
	public final static String EDIT = "4715a0df000000ac";
	//删除
	public final static String DELETE = "4715e1f1000000ac";
	//禁用
	public final static String DISABLE = "47160c2b000000ac";
	//审核
	public final static String AUDIT = "47162f66000000ac";
	//反审核
	public final static String ANTIAUDIT = "47165e8e000000ac";
	//反禁用
	public final static String ANTIDISABLE = "4730fc5d000000ac";
	//使用系统桌面功能
	public final static String DESKTOP = "4730fc9d000000ac";
	//打印
	public final static String PRINT = "4730fc9e000000ac";
	//提交
	public final static String SUBMIT = "804f6478000000ac";
	//处理
	public final static String DISPOSE = "80513207000000ac";
	//分配
	public final static String ASSIGN = "80513208000000ac";
	//反分配
	public final static String ANTIASSIGN = "80513209000000ac";
	//支付
	public final static String PAY = "4730fc9f000015ae";
	//撤销
	public final static String CANCELPAY = "4730fc9f000016ae";
	//银企联提交
	public final static String COMMITBE = "4730fc9f000017ae";
	//真假户与验证凭证
	public final static String CONFIRM = "4730fc9f000000ad";
	//退票补点
	public final static String BITBACK = "4730fc9f000000ae";
	//下载
	public final static String DOWNLOAD = "4730fc9f000007ae";
	//核销
	public final static String VCCHECK = "4730fc9f000008ae";
	//查询核对结果
	public final static String CHECKRESULT_VIEW = "53T63OPCBKNF";

	//结束初始化
	public final static String FINISHINIT = "4730fc9f000005ae";
	//反初始化
	public final static String ANTIINIT = "4730fc9f000006ae";
	//作废
	public final static String INVALID = "4730fc9f000027ae";

	//设置银行对账参数
	public final static String RECONSET = "0C4GTWNOP=IC";

	/**
	 * RENOTE holds the same string as VIEW, so checking or granting one cannot be told apart from
	 * the other. Giving it a separate item means changing this value, which affects every check
	 * that uses RENOTE.
	 */
	public final static String RENOTE = "47150e89000000ac";
	//生成调账单
	public final static String CREATEADJUST = "0QEETXG4R41/";
	//查看调账单
	public final static String VIEWADJUST = "0QEEW5JO7058";

	/**
	 * 自动勾对
	 */
	public final static String AUTOSET = "0C4GTWNOP=IC";

	/**
	 * 手动勾对
	 */
	public final static String MANUALMATCH = "43IS9F077KJM";

	/**
	 * 导出quotaId
	 */
	public static final String BALANCEADJUST_EXPORTEXCEL = "4FSKFL+9K26Z";

	/**
	 * Same value as EXPORT_EXCEL further down, so either name can be used in a check. The two stay
	 * equivalent only while their values are changed together.
	 */
	public static final String BANKVCCHECK_EXPORTEXCEL = "4FT13VAN74HJ";

	/**
	 * 导出未核对流水
	 */
	public static final String BANKVCCHECK_EXPORTUNCHECK = "4FT19/GI92BJ";


	/**
	 * 打印列表
	 *
	 * */
	public static final String PRINTALL = "4FSLZMX5JTT1";

	/**
	 * 联查核对日志
	 */
	public static final String LINKQUERY = "4FT8=XP8Q8OF";

	/**
	 * 手工核销
	 */
	public static final String MANUALWRITEOFF = "4GF1DJQRCG5J";

	/**
	 * 导出列表
	 */
	public static final String EXPORTALL = "4FSLVAB29ITT";

	/**
	 * 导入银行对账单流水
	 */
	public static final String BANKSTATEMENT_IMPORT = "4COPGJV1BJHR";

	/**
	 * 追溯-前一节点
	 */
	public static final String TRACK_UP = "0K6+MBJ9Z/Y3";

	/**
	 * 追溯-后一节点
	 */
	public static final String TRACK_DOWN = "0K6+MBJ9Z/Y2";

	/**
	 *追溯 后一节点 (变更)
	 */
	public static final String TRACK_DOWN_CHGBILL = "1I02A9VOE6ND";

	/**
	 * 查看流程图
	 */
	public static final String VIEW_FLOWCHART = "0K6+MBJ9Z+KL";


	/**
	 * 撤销支付结算
	 */
	public static final String CANCEL_PAY = "4730fc9f000016ae";

	/**
	 * 委托支付
	 */
	public static final String ENTRUST_PAY = "4QXKU/=ZUX8G";

	/**
	 * 打印选项
	 */
	public static final String PRINT_SETTING = "220CN+XYRVD6";
	/**
	 * 撤销委托支付
	 */
	public static final String CANCEL_ENTRUST_PAY = "4QXKHZWWIM7U";

	/**
	 * 生成凭证
	 */
	public static final String GENERATE_VOUCHER = "/LRTO/JV2TYZ";

	/**
	 * 凭证追溯
	 */
	public static final String TRACE_VOUCHER = "0F5H0E/N0+8K";

	/**
	 * 查看回单
	 */
	public static final String VIEW_RECEIPT = "4QXLRFN3UAIC";

	/**
	 * 预览凭证
	 */
	public static final String PREVIEW_VOUCHER = "0DYOZWNS6+NX";

	/**
	 * 查看草稿单据
	 */
	public static final String VIEW_DRAFTBILL = "4RCQEFU=CTU4";

	/**
	 * 查看日记账簿
	 */
	public static final String LOOKUP_BOOK = "4RD1FWID4FTI";

	/**
	 * 跟踪银行付款单
	 */
	public static final String TRACE_BANK_PAYMENT_BILL = "4T+1FUQ6Y730";

	/**
	 * 跟踪银行付款凭证
	 */
	public static final String TRACE_BANK_PAYMENT_PAY_BILL = "4ULCY/R73Q0U";


	/**
	 * 标记未完成
	 */
	public static final String MARK_UNCOMPLETE = "3FWRS3L87R36";

	/**
	 * 批量标记未完成
	 */
	public static final String BATCH_MARK_UNCOMPLETE = "44Z8=61ICX9=";

	/**
	 * 标记完成
	 */
	public static final String MARK_COMPLETE = "3FWRQ6W3J9=V";

	/**
	 * 批量标记完成
	 */
	public static final String BATCH_MARK_COMPLETE = "44Z88HM1ZITU";

	/**
	 * 导出EXCEL
	 */
	public static final String EXPORT_EXCEL = "4FT13VAN74HJ";

	/**
	 * 导出未核对流水
	 */
	public static final String EXPORT_UNCHECK = "4FT19/GI92BJ";

	/**
	 * 推送
	 */
	public static final String PUSH = "4730fc9f000002ae";

	/**
	 * 导出
	 */
	public static final String EXPORT_LIST = "5/BGZIM836ES";

	/**
	 * 导入
	 */
	public static final String IMPORT = "4730fc9f000003ae";
}
