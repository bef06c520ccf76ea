/*
 * Base of the base-data and page field-key classes (ManualMatchModel). It declares no keys of its
 * own.
 */
package kd.fi.cas.consts;

public class BaseDataModel {

    protected BaseDataModel() { }
}
