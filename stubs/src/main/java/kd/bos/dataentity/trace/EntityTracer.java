/*
 * Stand-in for the data-entity layer's EntityTracer: opens trace spans and tags the innermost
 * open span of the thread. Real-time tracing, which makes callers gather their tags, is on when
 * the system property "entity.trace.realtime" is true.
 */
package kd.bos.dataentity.trace;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

public final class EntityTracer {
    private static final ThreadLocal<Deque<EntityTraceSpan>> SPANS = ThreadLocal.withInitial(ArrayDeque::new);

    private EntityTracer() {
    }

    public static boolean isRealtime() {
        return Boolean.getBoolean("entity.trace.realtime");
    }

    public static EntityTraceSpan create(String type, String name) {
        return create(type, name, EntityTraceHint.getHintLinkAPM());
    }

    public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
        EntityTraceSpan span = new EntityTraceSpan(type, name, hint);
        SPANS.get().push(span);
        return span;
    }

    static void end(EntityTraceSpan span) {
        SPANS.get().remove(span);
    }

    public static void addTag(String key, String value) {
        EntityTraceSpan span = SPANS.get().peek();
        if (span != null) {
            span.addTag(key, value);
        }
    }

    public static void addLocaleTag(String key, Object value) {
        EntityTraceSpan span = SPANS.get().peek();
        if (span != null) {
            span.addLocaleTag(key, value);
        }
    }

    /** Records the exception on the innermost open span; the caller throws it. */
    public static void throwException(Throwable e) {
        EntityTraceSpan span = SPANS.get().peek();
        if (span != null) {
            span.throwException(e);
        }
    }

    /** Records the failed step as a span of its own, with its tags; the caller throws the exception. */
    public static void throwException(String type, String name, EntityTraceHint hint, Throwable e,
            Map<String, Object> tags) {
        try (EntityTraceSpan span = create(type, name, hint)) {
            if (tags != null) {
                tags.forEach(span::addLocaleTag);
            }
            span.throwException(e);
        }
    }
}
