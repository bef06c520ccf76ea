/*
 * Gives fixed conversion rule ids names, so callers can refer to a rule by constant. getRuleId
 * returns each id unchanged.
 */
package kd.fi.cas.enums;

public enum ConvertRuleIdEnum {

	/**
	 * 自动重开付款通知单（收款）
	 */
    AUTO_RENOTE_PAY_REV("1985604083305886720"),
	/**
	 * 	自动重开付款通知单（代理付款收款）
	 */
    AUTO_RENOTE_AGENT_REV("1985765972493153280"),
	/**
	 * 	付款通知单（协同单据）_收款协同（协同单据）
	 */
    RULE_PAY_TO_REC_COORDINATION("348302813954052096"),
	/**
	 * 收款协同生成付款通知单
	 */
	RULE_REC_TO_PAY_COORDINATION("211894680978246656"),
	/**
	 * 认领单生成收款协同(协同单据)
	 */
	RULE_CLAIM_TO_REC_COORDINATION("2088369785762308096"),
	/**
	 * 移动端发起应收应付单
	 */
	RULE_TRANSUP_PAY_REC("1527539030173319168");


    /**
     * The ids are held as strings rather than numbers, so compare them with equals.
     */
    private final String ruleId;

    ConvertRuleIdEnum(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleId() {
        return ruleId;
    }
}
