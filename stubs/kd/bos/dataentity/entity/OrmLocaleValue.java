/*
 * Stand-in for the host platform's multi-language value read from the database.
 */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value);
    }
}
