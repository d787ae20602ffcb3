/*
 * Declares subscription of an EventSubscriber to an event class, with a variant that also takes an
 * Executor.
 */
package app.event;

import java.util.concurrent.Executor;

public interface EventRegistry {
    <T> void register(Class<T> clazz, EventSubscriber<? super T> eventSubscriber);

    <T> void registerOnExecutor(Class<T> clazz, Executor executor, EventSubscriber<? super T> eventSubscriber);
}
