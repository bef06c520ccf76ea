/*
 * Stand-in for the host platform's service factory: the implementation of a service interface.
 * The stand-in knows one service, the code-rule service; any other gives null.
 */
package kd.bos.service;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.TypesContainer;

public class ServiceFactory {

    private ServiceFactory() {
    }

    public static Object getService(Class<?> type) {
        return type == ICodeRuleService.class ? TypesContainer.createInstance("kd.bos.coderule.service.CodeRuleServiceImp") : null;
    }
}
