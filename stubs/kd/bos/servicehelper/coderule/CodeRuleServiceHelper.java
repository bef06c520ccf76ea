/*
 * Stand-in for the host platform's code-rule service: the code rules of an entity are its
 * bos_coderule records; a bill's number is the first rule's prefix and its sequence plus one,
 * zero-padded to the rule's length, and the rule keeps the number given.
 */
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CodeRuleServiceHelper {

    public List<CodeRuleInfo> getAllCodeRuleByEntity(String entityNumber) {
        List<CodeRuleInfo> rules = new ArrayList<>();
        for (DynamicObject rule : rules(entityNumber)) {
            rules.add(new CodeRuleInfo(rule.getPkValue(), entityNumber));
        }
        return rules;
    }

    /** The next number of a bill of the entity, or null when the entity has no code rule. */
    public static synchronized String getNumber(String entityNumber, DynamicObject bill, String orgId) {
        DynamicObject[] rules = rules(entityNumber);
        if (rules.length == 0) {
            return null;
        }
        DynamicObject rule = rules[0];
        long seq = rule.getLong("seq") + 1;
        rule.set("seq", seq);
        SaveServiceHelper.update(rule);
        return rule.getString("prefix") + StringUtils.leftPad(String.valueOf(seq), rule.getInt("seqlength"), '0');
    }

    private static DynamicObject[] rules(String entityNumber) {
        return BusinessDataServiceHelper.load("bos_coderule", "id,prefix,seq,seqlength",
                new QFilter[]{new QFilter("bizobject", "=", entityNumber)});
    }
}
