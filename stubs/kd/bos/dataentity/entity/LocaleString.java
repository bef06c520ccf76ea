/*
 * Stand-in for the host platform's multi-language text, holding one value for the current
 * language.
 */
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {

    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
