/*
 * Stand-in for the host platform's request context: the current user and trace of this thread.
 */
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private String userId = "1";
    private String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return CURRENT.get();
    }

    public String getUserId() {
        return userId;
    }

    public String getTraceId() {
        return traceId;
    }
}
