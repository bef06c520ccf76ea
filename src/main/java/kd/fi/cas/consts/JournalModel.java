/*
 * Base of the journal field-key classes (BankJournalModel). It declares no keys of its own.
 */
package kd.fi.cas.consts;

public class JournalModel {

    protected JournalModel() { }
}
