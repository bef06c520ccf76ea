/*
 * Stand-in for the host platform's multi-language text: its value in the current language.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();
}
