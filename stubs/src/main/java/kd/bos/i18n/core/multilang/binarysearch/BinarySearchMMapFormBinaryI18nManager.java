/*
 * Stand-in for the platform's shared translation store: one binary file per bundle, locale and
 * form, memory-mapped and searched by binary search. A form's file is
 * <directory>/<bundle name>/<locale id>/<form id>; it holds one line "resourceId=text" per text
 * (UTF-8, lines sorted by resource id). The files are looked up in the first directory given, then
 * in the second.
 */
package kd.bos.i18n.core.multilang.binarysearch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinarySearchMMapFormBinaryI18nManager {
    private final String[] directories;
    private final Map<Path, MappedByteBuffer> files = new ConcurrentHashMap<>();

    public BinarySearchMMapFormBinaryI18nManager(String directory, String otherDirectory) {
        this.directories = new String[] {directory, otherDirectory};
    }

    /** The text of the resource id in the form's file, or null when the file or the id is missing. */
    public String getTranslation(String baseName, String formId, String localeId, String resourceId) {
        MappedByteBuffer file = null;
        for (int i = 0; i < directories.length && file == null; i++) {
            file = files.computeIfAbsent(Paths.get(directories[i], baseName, localeId, formId), this::map);
        }
        if (file == null) {
            return null;
        }
        byte[] key = resourceId.getBytes(StandardCharsets.UTF_8);
        int low = 0;
        int high = file.limit();
        while (low < high) {
            int start = (low + high) >>> 1;
            while (start > low && file.get(start - 1) != '\n') {
                start--;
            }
            int end = start;
            while (end < file.limit() && file.get(end) != '\n') {
                end++;
            }
            int cmp = compareKey(file, start, end, key);
            if (cmp == 0) {
                byte[] text = new byte[end - start - key.length - 1];
                file.get(start + key.length + 1, text);
                return new String(text, StandardCharsets.UTF_8);
            }
            if (cmp < 0) {
                low = end + 1;
            } else {
                high = start;
            }
        }
        return null;
    }

    /** Compares the key of the line [start, end) (the bytes before '=') with the given key. */
    private static int compareKey(MappedByteBuffer file, int start, int end, byte[] key) {
        for (int i = 0; ; i++) {
            boolean lineKeyEnds = start + i >= end || file.get(start + i) == '=';
            if (lineKeyEnds || i == key.length) {
                return (lineKeyEnds ? 0 : 1) - (i == key.length ? 0 : 1);
            }
            int cmp = Byte.toUnsignedInt(file.get(start + i)) - Byte.toUnsignedInt(key[i]);
            if (cmp != 0) {
                return cmp;
            }
        }
    }

    private MappedByteBuffer map(Path path) {
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try (FileChannel channel = FileChannel.open(path)) {
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
