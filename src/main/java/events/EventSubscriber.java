package events;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Keeps the handlers subscribed to each event type, with the executor that each runs on.
 */
public class EventSubscriber {

    private final Map<Class<?>, Map<Consumer<?>, Executor>> handlers = new ConcurrentHashMap<>();

    public <T> void subscribe(Class<T> type, Executor executor, Consumer<? super T> handler) {
        // Subscribing the same handler again for a type replaces its executor instead of adding a
        // second entry.
        handlers.computeIfAbsent(type, key -> new ConcurrentHashMap<>()).put(handler, executor);
    }
}
