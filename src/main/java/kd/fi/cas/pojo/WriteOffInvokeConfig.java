/*
 * Which fields of a core-bill setting record hold the cloud, app, service and method of one
 * write-off call. The shared templates are copied, and a copy bound to a setting record reads
 * the call's values from it.
 */
package kd.fi.cas.pojo;

import kd.bos.dataentity.entity.DynamicObject;

public class WriteOffInvokeConfig {
    private final String invokeType;
    private final String cloudField;
    private final String appIdField;
    private final String serviceField;
    private final String methodField;
    private DynamicObject dataConfig;

    public WriteOffInvokeConfig(String invokeType, String cloudField, String appIdField, String serviceField, String methodField) {
        this.invokeType = invokeType;
        this.cloudField = cloudField;
        this.appIdField = appIdField;
        this.serviceField = serviceField;
        this.methodField = methodField;
    }

    public WriteOffInvokeConfig copy() {
        return new WriteOffInvokeConfig(invokeType, cloudField, appIdField, serviceField, methodField);
    }

    public void setDataConfig(DynamicObject dataConfig) {
        this.dataConfig = dataConfig;
    }

    public String getInvokeType() {
        return invokeType;
    }

    public String getCloud() {
        return dataConfig.getString(cloudField);
    }

    public String getAppId() {
        return dataConfig.getString(appIdField);
    }

    public String getService() {
        return dataConfig.getString(serviceField);
    }

    public String getMethod() {
        return dataConfig.getString(methodField);
    }
}
