/*
 * Holds two string keys, one for a source amount and one for a source currency, set either through
 * the two-argument constructor or through the setters.
 */
package kd.fi.cas.info;

public class ExcessValidInfo {
    private String sourceAmtKey;
    private String sourceCurrencyKey;

    /**
     * Leaves both keys null until set.
     */
    public ExcessValidInfo() {

    }

    public ExcessValidInfo(String sourceAmtKey, String sourceCurrencyKey) {
        this.sourceAmtKey = sourceAmtKey;
        this.sourceCurrencyKey = sourceCurrencyKey;
    }

    public void setSourceAmtKey(String sourceAmtKey) {
        this.sourceAmtKey = sourceAmtKey;
    }

    public void setSourceCurrencyKey(String sourceCurrencyKey) {
        this.sourceCurrencyKey = sourceCurrencyKey;
    }

    public String getSourceAmtKey() {
        return sourceAmtKey;
    }

    public String getSourceCurrencyKey() {
        return sourceCurrencyKey;
    }
}
