/*
 * Turns a string into Base64 text of its gzip-compressed UTF-8 bytes and reverses the process. Any
 * IOException becomes a KDBizException whose localized message carries the cause's text.
 */
package kd.bos.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public final class StringCompressUtil {
	
	private StringCompressUtil() {

	}
	
	/**
	 * 字符串压缩
     *
	 * @param jsonString
	 */
    public static String compress(String jsonString) {
        // 创建一个字节数组输出流，用于存储压缩后的字节
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            // 创建一个 GZIP 输出流，将压缩后的数据输出到字节数组输出流
            gzip = new GZIPOutputStream(byteArrayOutputStream);

            // 将 JSON 字符串转换为字节数组，并写入 GZIP 输出流
            gzip.write(jsonString.getBytes(StandardCharsets.UTF_8));
            // 关闭 GZIP 输出流
            gzip.close();
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("字段信息压缩异常：%s，请联系管理员。", "FilterGrid_3",
                    "bos-form-metadata", new Object[] { e.getMessage() }));
        }

        // 将压缩后的字节数组转换为 Base64 编码的字符串
        byte[] compressedBytes = byteArrayOutputStream.toByteArray();
        // close() above finishes the gzip stream and writes its trailer, so the buffer read here
        // is complete. The standard encoder emits the '+' and '/' alphabet with '=' padding.
        return Base64.getEncoder().encodeToString(compressedBytes);
    }
    
    /**
     * 字符串解压缩
     * 
     * @param baseCompressed
     */
    public static String decompress(String baseCompressed) {
        // 将 Base64 编码的字符串解码为字节数组
        byte[] compressedBytes = Base64.getDecoder().decode(baseCompressed);
        // 创建一个字节数组输入流，用于读取压缩后的字节
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressedBytes);
        // 创建一个 GZIP 输入流，用于解压缩数据
        GZIPInputStream gzip = null;
        try {
            // Base64 decoding happens before this try, so malformed Base64 raises the decoder's
            // IllegalArgumentException unwrapped, while bytes that are not gzip fail here as an
            // IOException.
            gzip = new GZIPInputStream(byteArrayInputStream);
            // 创建一个 InputStreamReader 和 BufferedReader 用于读取解压缩后的数据
            InputStreamReader inputStreamReader = new InputStreamReader(gzip, StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // 创建一个字符串构建器，用于构建解压缩后的字符串
            StringBuilder outStr = new StringBuilder();
            String line;
            // readLine drops line terminators and the lines are joined without them, so "a\nb"
            // comes back as "ab". Single-line input such as compact JSON round-trips unchanged.
            while ((line = bufferedReader.readLine()) != null) {
                outStr.append(line);
            }
            return outStr.toString();
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("字段信息解压缩异常：%s，请联系管理员。", "FilterGrid_4",
                    "bos-form-metadata", new Object[] { e.getMessage() }));
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException ignored) {
                    // 关闭失败不影响已解压的结果
                }
            }
        }
    }

}
