/*
 * Stand-in for the host platform's multi-language text: its value in the current language and
 * in English.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();

    String getLocaleValue_en();

    boolean containsValue(String value);
}
