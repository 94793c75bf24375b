/*
 * Finds argument values inside already formatted validation messages and reports their character
 * ranges as MsgReplaceHolder entries keyed by argument key. getMsgReplaceHolder scans the template
 * for %s and %n$s placeholders to learn which argument each one uses, then searches the formatted
 * message for those values from left to right. processPlaceholders builds such a message itself
 * from keys and values and records each range as it appends.
 */
package kd.bos.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.entity.validate.MsgReplaceHolder;
import kd.bos.util.Pair;

public class ValidatorErrMsgUtil {

    /**
     * Matches a plain %s or an explicit position such as %2$s.
     */
    private static final Pattern pattern = Pattern.compile("%(\\d+\\$)?s");

    public static List<MsgReplaceHolder> getMsgReplaceHolder(String msg, String msgTemplate, List<Pair<String, String>> args, Integer... targetIndex) {
        HashSet<Integer> integers = new HashSet<>(Arrays.asList(targetIndex));
        return getReplaceHolder(msg, msgTemplate, args, integers);
    }

    public static Pair<String, List<MsgReplaceHolder>> processPlaceholders(List<String> keys, List<String> values, String placeholderPattern, String connector) {
        // 预分配列表容量（需与keys/values长度一致）
        List<MsgReplaceHolder> placeholderInfos = new ArrayList<>(keys.size());
        StringBuilder contentBuilder = new StringBuilder();  // 内容拼接器
        // 分割占位符模板：例如"[%s]" → ["[", "]"]
        String[] placeholderParts = placeholderPattern.split("%s", -1);
        // The -1 split limit keeps trailing empty parts, so "%s" gives two empty strings, and only
        // the first two parts become prefix and suffix.
        String prefix = placeholderParts.length > 0 ? placeholderParts[0] : "";  // 前缀部分（如"["）
        String suffix = placeholderParts.length > 1 ? placeholderParts[1] : "";  // 后缀部分（如"]"）
        int currentPosition = 0;  // 当前内容位置（累加所有处理过的字符）

        // 遍历所有key-value对
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = values.get(i);
            // 应用占位符：前缀 + value + 后缀 → 如"[aaaa]"
            String formattedValue = prefix + value + suffix;

            // 添加分隔符（第一项前不加）
            if (i > 0) {
                contentBuilder.append(connector);
                currentPosition += connector.length();  // 更新当前位置
            }

            // 创建占位符信息（仅记录中间值的位置）
            // valueStart = 当前位置 + 前缀长度
            int valueStart = currentPosition + prefix.length();   // 如"[aaaa]" 中 aaaa 的起始位置
            // Ranges are end-exclusive. Keys [k1, k2], values [ab, c], pattern "[%s]" and
            // connector ", " build "[ab], [c]" with ranges (1, 3) and (7, 8). values must hold at
            // least as many items as keys.
            int valueEnd = valueStart + value.length();  // 如"[aaaa]" 中 aaaa 的结束位置
            placeholderInfos.add(new MsgReplaceHolder(key, valueStart, valueEnd));

            // 添加带占位符的值到内容
            contentBuilder.append(formattedValue);
            currentPosition += formattedValue.length();  // 更新当前位置（包括前/后缀）
        }

        // 返回结果：拼接后的内容 + 占位符信息列表
        return new Pair<>(contentBuilder.toString(), placeholderInfos);
    }


    private static List<MsgReplaceHolder> getReplaceHolder(String msg, String msgTemplate, List<Pair<String, String>> args, Set<Integer> targetPlaceholderIndex) {
        // 根据消息模板以及参数，获取到与目标的占位符索引相关联的信息
        List<PlaceholderInfo> placeholders = collectPlaceholderInfos(msgTemplate, args);
        // 计算出相关信息在最终的消息里面所占的位置，此处返回的是元素顺序与placeholders有关
        return calculatePositions(msg, placeholders, targetPlaceholderIndex, args);
    }

    private static List<PlaceholderInfo> collectPlaceholderInfos(String msgTemplate, List<Pair<String, String>> args) {
        Matcher matcher = pattern.matcher(msgTemplate);
        List<PlaceholderInfo> placeholders = new ArrayList<>();
        int argIndex = 1;   // 默认序列：当没有%n$时使用

        while (matcher.find()) {
            String placeholder = matcher.group();
            int placeholderIndex;

            // 附带索引号的模式
            if (placeholder.contains("$")) {
                // 解析显式的位置索引(%n$)，n代表参数索引（从1开始）
                placeholderIndex = Integer.parseInt(placeholder.substring(1, placeholder.indexOf('$')));
            } else {
                // The counter advances only on plain %s, so in "%2$s then %s" the plain
                // placeholder maps to argument 1.
                placeholderIndex = argIndex++;
            }

            // An index above args.size() or below 1 makes args.get throw here.
            PlaceholderInfo info = new PlaceholderInfo(matcher.start(), placeholderIndex, args.get(placeholderIndex - 1).getValue());
            info.end = matcher.end();
            placeholders.add(info);
        }
        return placeholders;
    }

    private static List<MsgReplaceHolder> calculatePositions(String formattedString,
                                                             List<PlaceholderInfo> placeholderInfos,
                                                             Set<Integer> targetIndices,
                                                             List<Pair<String, String>> args) {
        List<MsgReplaceHolder> result = new ArrayList<>(placeholderInfos.size());
        int currentPosition = 0;
        int templatePosition = 0;

        for (PlaceholderInfo placeholder : placeholderInfos) {
            // Each value is searched only after the end of the previous found value and the
            // template text that comes before its own placeholder, so repeated values map in
            // template order. A value that is not found is skipped without moving the search
            // position.
            int start = formattedString.indexOf(placeholder.value, currentPosition + placeholder.start - templatePosition);
            templatePosition = placeholder.end;
            if (start == -1) {
                continue;
            }

            int end = start + placeholder.value.length();

            // Non-target placeholders still advance the position. For example, "v2 at v1."
            // formatted from "%2$s at %1$s." with targets {1} yields only argument 1's key, with
            // range (6, 8).
            if (targetIndices.contains(placeholder.argIndex) && placeholder.argIndex <= args.size()) {
                String key = args.get(placeholder.argIndex - 1).getKey();
                result.add(new MsgReplaceHolder(key, start, end));
            }

            currentPosition = end;
        }
        return result;
    }

    private static class PlaceholderInfo {
        int start;
        int end;
        int argIndex;
        String value;

        PlaceholderInfo(int start, int argIndex, String value) {
            this.start = start;
            this.argIndex = argIndex;
            this.value = value;
        }
    }

}
