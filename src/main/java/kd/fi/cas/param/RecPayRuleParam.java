/*
 * Carries inputs for a receipt and payment matching rule: payer and payee with their types, a
 * name, an opposite bank number, an org, a business type, a match flag and a notification tag.
 * Most party fields are typed Object, so any value is accepted and callers must agree on the type
 * they pass.
 */
package kd.fi.cas.param;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 收付款匹配规则入参
 */
public class RecPayRuleParam {
    private Object payerType;
    private Object payer;
    private Object payeeType;
    private Object payee;
    private boolean isMatch;
    private String saveNotifiTAG;
    private Long org;
    private Object name;
    private Object oppBankNumber;
    private String businessType;

    /**
     * Public string constants holding the literal values IsCustomer() and IsSupplier(); this class
     * itself never reads them.
     */
    public static final String IsCustomer ="IsCustomer()";
    public static final String IsSupplier ="IsSupplier()";

    @SdkDeprecated
    public Object getPayerType() {
        return payerType;
    }

    @SdkDeprecated
    public void setPayerType(Object payerType) {
        this.payerType = payerType;
    }

    @SdkDeprecated
    public Object getPayer() {
        return payer;
    }

    @SdkDeprecated
    public void setPayer(Object payer) {
        this.payer = payer;
    }

    /**
     * Returns the primitive flag, which is false when unset.
     */
    public boolean getIsMatch() {
        return isMatch;
    }

    @SdkDeprecated
    public void setIsMatch(boolean isMatch) {
        this.isMatch = isMatch;
    }

    public String getSaveNotifiTAG() {
        return saveNotifiTAG;
    }

    @SdkDeprecated
    public void setSaveNotifiTAG(String saveNotifiTAG) {
        this.saveNotifiTAG = saveNotifiTAG;
    }

    /**
     * org is a boxed Long and is null when unset.
     */
    public Long getOrg() {
        return org;
    }

    @SdkDeprecated
    public void setOrg(Long org) {
        this.org = org;
    }

    public Object getName() {
        return name;
    }

    @SdkDeprecated
    public void setName(Object name) {
        this.name = name;
    }

    public Object getOppBankNumber() {
        return oppBankNumber;
    }

    @SdkDeprecated
    public void setOppBankNumber(Object oppBankNumber) {
        this.oppBankNumber = oppBankNumber;
    }

    public String getBusinessType() {
        return businessType;
    }

    @SdkDeprecated
    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public Object getPayeeType() {
        return payeeType;
    }

    public void setPayeeType(Object payeeType) {
        this.payeeType = payeeType;
    }

    public Object getPayee() {
        return payee;
    }

    public void setPayee(Object payee) {
        this.payee = payee;
    }

}
