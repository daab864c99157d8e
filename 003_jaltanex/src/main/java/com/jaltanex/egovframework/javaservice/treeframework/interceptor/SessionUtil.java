package com.jaltanex.egovframework.javaservice.treeframework.interceptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Attributes of the work running on this thread. A value naming a table such as T_ARMS_REQADD_12
 * makes this thread's SQL use it in place of its base table T_ARMS_REQADD (TableNameInterceptor),
 * until the attribute is removed.
 */
public final class SessionUtil {

    private static final ThreadLocal<Map<String, String>> ATTRIBUTES = ThreadLocal.withInitial(HashMap::new);

    private SessionUtil() {
    }

    public static void setAttribute(String name, String value) {
        ATTRIBUTES.get().put(name, value);
    }

    public static void removeAttribute(String name) {
        ATTRIBUTES.get().remove(name);
    }

    static Collection<String> values() {
        return ATTRIBUTES.get().values();
    }
}
