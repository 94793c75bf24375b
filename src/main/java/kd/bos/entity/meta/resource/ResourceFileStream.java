/*
 * The content of one resource file (a bundle name in a locale) as the resource service hands it
 * over: whether the file exists, its format ("properties") and its bytes.
 */
package kd.bos.entity.meta.resource;

public class ResourceFileStream {
    private final boolean exists;
    private final String format;
    private final byte[] fileContent;

    public ResourceFileStream(boolean exists, String format, byte[] fileContent) {
        this.exists = exists;
        this.format = format;
        this.fileContent = fileContent;
    }

    public boolean isExists() {
        return exists;
    }

    public String getFormat() {
        return format;
    }

    public byte[] getFileContent() {
        return fileContent;
    }
}
