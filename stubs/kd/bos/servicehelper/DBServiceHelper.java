/*
 * Stand-in for the host platform's id service: new unique long ids and string ids.
 */
package kd.bos.servicehelper;

import kd.bos.stub.Store;

public class DBServiceHelper {

    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return Store.nextId();
    }

    public static String genStringId() {
        return Long.toString(Store.nextId(), 36).toUpperCase();
    }
}
