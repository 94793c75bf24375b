/*
 * Stand-in for the data-entity layer's EntityTraceHint: whether a trace span is linked to the
 * platform's application monitoring, or kept to the entity trace only.
 */
package kd.bos.dataentity.trace;

public final class EntityTraceHint {
    private static final EntityTraceHint LINK = new EntityTraceHint(true);
    private static final EntityTraceHint DIS_LINK = new EntityTraceHint(false);

    private final boolean linkAPM;

    private EntityTraceHint(boolean linkAPM) {
        this.linkAPM = linkAPM;
    }

    public static EntityTraceHint getHintLinkAPM() {
        return LINK;
    }

    public static EntityTraceHint getHintDisLinkAPM() {
        return DIS_LINK;
    }

    public boolean isLinkAPM() {
        return linkAPM;
    }
}
