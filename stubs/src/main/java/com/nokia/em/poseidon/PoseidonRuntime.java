/*
 * Replacement of the tool framework's runtime (outside code that cannot be had here): a registry of
 * services, one instance each, made on first use.
 */
package com.nokia.em.poseidon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PoseidonRuntime {
    private static final PoseidonRuntime INSTANCE = new PoseidonRuntime();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

    private PoseidonRuntime() {
    }

    public static PoseidonRuntime getInstance() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.computeIfAbsent(type, key -> {
            try {
                return key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make the service " + key.getName(), e);
            }
        }));
    }
}
