/*
 * Stand-in for the host platform's multi-language text: a value for the current language
 * (Chinese) and an optional English one.
 */
package kd.bos.dataentity.entity;

import java.util.Objects;

public class LocaleString implements ILocaleString {

    private String value;
    private String valueEn;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String getLocaleValue_en() {
        return valueEn;
    }

    public void setLocaleValue_en(String valueEn) {
        this.valueEn = valueEn;
    }

    @Override
    public boolean containsValue(String text) {
        return Objects.equals(value, text) || Objects.equals(valueEn, text);
    }

    @Override
    public String toString() {
        return value;
    }
}
