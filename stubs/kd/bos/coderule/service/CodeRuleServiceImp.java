/*
 * Stand-in for the host platform's code-rule service implementation: numbers bills through
 * CodeRuleServiceHelper.
 */
package kd.bos.coderule.service;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class CodeRuleServiceImp implements ICodeRuleService {

    @Override
    public String getNumber(String entityNumber, DynamicObject bill, String orgId) {
        return CodeRuleServiceHelper.getNumber(entityNumber, bill, orgId);
    }
}
