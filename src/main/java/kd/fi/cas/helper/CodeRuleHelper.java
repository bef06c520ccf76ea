/*
 * Bill numbers from the code rules of an entity.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.fi.cas.util.EmptyUtil;

public class CodeRuleHelper {

    private CodeRuleHelper() {
    }

    /**
     * The next number of the bill from the entity's code rule for the org; defaultNumber when the
     * code rule gives none.
     */
    public static String generateNumber(String entity, DynamicObject bill, String orgId, String defaultNumber) {
        String number = CodeRuleServiceHelper.getNumber(entity, bill, orgId);
        return EmptyUtil.isEmpty(number) ? defaultNumber : number;
    }
}
