/*
 * Holds one payment match line (pay amount, agreed rate, bank fee and expected pay date); the
 * outer class has no setters, so values go in only through the nested Builder, and any value not
 * set stays null.
 */
package kd.fi.cas.payment;

import java.math.BigDecimal;
import java.util.Date;

public class MatchDetailAmount {

    //支付金额
    private BigDecimal payAmt;
    //约定汇率
    private BigDecimal agreedRate;
    //银行手续费
    private BigDecimal fee;
    //期望付款日期
    private Date payDate;

    /**
     * Each Builder creates a single instance up front, and build returns that same object, so
     * setters called after build still change it and repeated build calls share one instance.
     */
    public static class Builder {
        private MatchDetailAmount matchDetailAmount = new MatchDetailAmount();

        public Builder setPayAmt(BigDecimal payAmt){
            matchDetailAmount.payAmt = payAmt;
            return this;
        }

        public Builder setAgreedRate(BigDecimal agreedRate){
            matchDetailAmount.agreedRate = agreedRate;
            return this;
        }

        public Builder setFee(BigDecimal fee){
            matchDetailAmount.fee = fee;
            return this;
        }

        public Builder setPayDate(Date payDate){
            matchDetailAmount.payDate = payDate;
            return this;
        }

        public MatchDetailAmount build(){
            return matchDetailAmount;
        }

    }

    public BigDecimal getPayAmt() {
        return payAmt;
    }

    public BigDecimal getAgreedRate() {
        return agreedRate;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public Date getPayDate() {
        return payDate;
    }


}
