/*
 * Stand-in for the data-entity layer's EntityTraceSpan: one traced step, with its tags and the
 * exception it ended with. Closing it ends the step and, when tracing is on, logs it with its
 * duration.
 */
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EntityTraceSpan implements AutoCloseable {
    private static final Log LOG = LogFactory.getLog(EntityTraceSpan.class);

    private final String type;
    private final String name;
    private final EntityTraceHint hint;
    private final long start = System.currentTimeMillis();
    private final Map<String, Object> tags = new LinkedHashMap<>();
    private Throwable error;
    private boolean closed;

    EntityTraceSpan(String type, String name, EntityTraceHint hint) {
        this.type = type;
        this.name = name;
        this.hint = hint;
    }

    public boolean isRealtime() {
        return EntityTracer.isRealtime();
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    /** Tags an object that stays with this process's trace. */
    public void addLocaleTag(String key, Object value) {
        tags.put(key, value);
    }

    /** Records the exception the step failed with; the caller throws it. */
    public void throwException(Throwable e) {
        this.error = e;
    }

    public void error(Throwable e) {
        this.error = e;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        EntityTracer.end(this);
        if (isRealtime() || error != null) {
            LOG.info(type + "." + name + " " + (System.currentTimeMillis() - start) + "ms"
                    + (hint != null && hint.isLinkAPM() ? " apm" : "") + " tags=" + tags
                    + (error == null ? "" : " error=" + error));
        }
    }
}
