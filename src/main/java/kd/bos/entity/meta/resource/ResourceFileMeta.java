/*
 * What the resource service tells of one resource file (a bundle name in a locale): the time it
 * was last modified, 0 when unknown. ResourceBundleControl reloads a bundle loaded before that
 * time.
 */
package kd.bos.entity.meta.resource;

public class ResourceFileMeta {
    private final long lastModified;

    public ResourceFileMeta() {
        this(0);
    }

    public ResourceFileMeta(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastModified() {
        return lastModified;
    }
}
