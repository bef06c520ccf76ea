/*
 * Stand-in for the host platform's code rule: the rule's id and the entity whose bills it
 * numbers, read from a bos_coderule record.
 */
package kd.bos.coderule.api;

public class CodeRuleInfo {

    private final Object id;
    private final String bizObjectId;

    public CodeRuleInfo(Object id, String bizObjectId) {
        this.id = id;
        this.bizObjectId = bizObjectId;
    }
}
