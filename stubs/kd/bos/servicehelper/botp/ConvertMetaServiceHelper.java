/*
 * Stand-in for the host platform's conversion-metadata service: the conversion rules of a source
 * and target entity are their botp_crlist records, enabled or not, in saving order.
 */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ConvertMetaServiceHelper {

    private ConvertMetaServiceHelper() {
    }

    public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
        List<ConvertRuleElement> rules = new ArrayList<>();
        for (DynamicObject rule : BusinessDataServiceHelper.load("botp_crlist", null, new QFilter[]{
                new QFilter("sourceentitynumber", "=", sourceEntityNumber), new QFilter("targetentitynumber", "=", targetEntityNumber)})) {
            rules.add(new ConvertRuleElement(rule));
        }
        return rules;
    }
}
