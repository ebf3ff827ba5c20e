// Stand-in for Fabric API's EventFactory (not served here): array-backed events whose invoker calls
// the listeners in registration order. clearAll() is the stand-in host's own: each server start
// begins with no listener left over from an earlier start in the same JVM.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class EventFactory {
    private static final List<ArrayBacked<?>> EVENTS = new ArrayList<>();

    private EventFactory() {}

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        ArrayBacked<T> event = new ArrayBacked<>(type, invokerFactory);
        EVENTS.add(event);
        return event;
    }

    public static void clearAll() {
        for (ArrayBacked<?> event : EVENTS) event.clear();
    }

    private static final class ArrayBacked<T> extends Event<T> {
        private final Class<? super T> type;
        private final Function<T[], T> invokerFactory;
        private final List<T> listeners = new ArrayList<>();

        ArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
            this.type = type;
            this.invokerFactory = invokerFactory;
            update();
        }

        @Override
        public void register(T listener) {
            listeners.add(listener);
            update();
        }

        void clear() {
            listeners.clear();
            update();
        }

        @SuppressWarnings("unchecked")
        private void update() {
            invoker = invokerFactory.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
        }
    }
}
