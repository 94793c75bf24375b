/*
 * Reorders string keys and selected list rows after a reference key list, using a LinkedHashMap
 * bucket that counts how often each reference key occurs, in first-seen order. sortListByKeys
 * writes each input key with its bucket count, and putLeftBucketKeys then splices in reference
 * keys the input never contained. For rows, matched keys are emitted in bucket order and the rest
 * follow in their original order. Counts are decremented as keys are placed, so a zero count marks
 * a key as consumed.
 */
package kd.bos.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public final class SortUtil {
    private SortUtil() {

    }

    /**
     * 在库里查询到的数据是按照原来顺序排序的，现在按照listColumnKeys的顺序去重新排序，注意listColumnKeys 重复的情况
     * @param beSortedKeys 待排序
     * @param bucketListColumnKeys：作为桶，需要插入
     */
    public static List<String> sortListByKeys(List<String> beSortedKeys, List<String> bucketListColumnKeys) {
        //用以记录bucketListColumnKeys里列字段及其计数
        HashMap<String, Integer> bucket = new LinkedHashMap<String, Integer>();
        putListInBucket(bucketListColumnKeys, bucket);

        //找出beSortedkeys 中 bucketListColumnKeys没有的字段
        Set<String> bucketListColumnKeysLSet = new HashSet<String>(bucketListColumnKeys);
        // Set.add returns false for keys already present, so this keeps the first occurrence of
        // each key absent from the reference list. For example, input [c, a, c] with reference [a]
        // gives [c], and each such key enters the bucket with count 1 after the reference keys.
        List<String> leftList = beSortedKeys.stream().filter(listColumnKey->bucketListColumnKeysLSet.add(listColumnKey)).collect(Collectors.toList());
        putListInBucket(leftList, bucket);

        //根据查询到的数据数组，构造在bucket已有的数组的基础上更新完数量的bucket
        Set<String> bucketListColumnKeysSet = new HashSet<String>(bucketListColumnKeys);
        Set<String> leftListColumnKeysSet = new HashSet<String>(leftList);
        List<String> sortedListColumnKeys = new ArrayList<String>();
        for (String listcolumnkey : beSortedKeys) {
            if (bucketListColumnKeysSet.add(listcolumnkey) && leftListColumnKeysSet.add(listcolumnkey)) {
                continue;
            }

            Integer count = bucket.get(listcolumnkey);
            // A key is written as many times as the bucket counts it, and its count is then zeroed
            // so later duplicates in the input add nothing. Input [b, c, a] with reference [a, b,
            // b] gives [b, b, c, a].
            while (count > 0) {
                count--;
                sortedListColumnKeys.add(listcolumnkey);
            }

            bucket.put(listcolumnkey, count);
        }
        //作为之前桶结构项的填充项，按照bucket的顺序，依次放入sortedListColumnKeys里
        putLeftBucketKeys(bucket, sortedListColumnKeys);
        return sortedListColumnKeys;
    }

    private static void putListInBucket(List<String> bucketListColumnKeys, HashMap<String, Integer> bucket) {
        for (String bucketListColumnKey : bucketListColumnKeys) {
            Integer count = 1;
            if (bucket.containsKey(bucketListColumnKey)) {
                count = bucket.get(bucketListColumnKey);
                count++;
            }
            bucket.put(bucketListColumnKey, count);
        }
    }

    /**
     * Only keys whose count is still above zero get placed, meaning reference keys the input
     * lacked, each positioned relative to the previous bucket key. For input [b] and reference [a,
     * b, c], a goes to the front and c is appended, giving [a, b, c].
     */
    private static void putLeftBucketKeys(HashMap<String, Integer> bucket, List<String> sortedListColumnKeys) {
        String preKey = null;
        int bucketIndex = 0;
        Object[] bucketKeys = bucket.keySet().toArray();
        int length = bucketKeys.length;
        // Putting a new value for an existing key is not a structural change to an
        // insertion-ordered LinkedHashMap, so this iteration stays valid.
        for (Map.Entry<String, Integer> bucketEntry : bucket.entrySet()) {
            Integer count = bucketEntry.getValue();
            while (count > 0) {
                //查找preKey在sortedListColumnKeys中最后一次出现的位置
                int preKeyIndex = -1;
                int size = sortedListColumnKeys.size();
                for (int i = size - 1; i >= 0; i--) {
                    if (sortedListColumnKeys.get(i).equals(preKey)) {
                        preKeyIndex = i;
                        break;
                    }
                }

                count--;
                //bucketEntry 插到preKey后
                if (preKeyIndex > -1 && preKeyIndex + 1 < size) {
                    sortedListColumnKeys.add(preKeyIndex + 1, bucketEntry.getKey());
                }
                //preKey 不在，添加到头部
                else if (preKeyIndex == -1) {
                    // preKey is null for the first bucket entry, so equals never matches and that
                    // key, if still pending, goes to position 0.
                    sortedListColumnKeys.add(0, bucketEntry.getKey());
                }
                //摆到sortedList中，位于和桶中同样位置的元素位置
                else if (bucketIndex + 1 < length && preKeyIndex - 1 > -1 && bucketIndex < size
                        && bucketKeys[bucketIndex + 1].equals(sortedListColumnKeys.get(preKeyIndex - 1))) {
                    // Reached only when preKey is the last element. If the element just before it
                    // equals the next bucket key, the new key is inserted at its bucket index
                    // instead of appended.
                    sortedListColumnKeys.add(bucketIndex, bucketEntry.getKey());
                }
                // 插入到列表末尾
                else {
                    sortedListColumnKeys.add(bucketEntry.getKey());
                }
                bucket.put(bucketEntry.getKey(), count);
            }
            bucketIndex++;
            preKey = bucketEntry.getKey();
        }
    }

    /**
     * 按sortKeys的顺序对选中行重新排序<br/>
     * 先统计sortKeys中每个key的数量，按桶的顺序放入能匹配到的行；再按原顺序放入桶中数量未耗尽或不在桶中的行。
     *
     * @param newListSelectdRowCollection
     * @param sortKeys
     * @param sortKeyFunction 定义sortkey 的生成
     */
    public static ListSelectedRowCollection getSortedNewListSelectRowCollection(ListSelectedRowCollection newListSelectdRowCollection, List<String> sortKeys, Function<ListSelectedRow, String> sortKeyFunction) {
        ListSelectedRowCollection sortedNewListSelectdRowCollection = new ListSelectedRowCollection();
        //用以记录sortKeys里的key及其计数
        HashMap<String, Integer> bucket = new LinkedHashMap<String, Integer>();
        putListInBucket(sortKeys, bucket);
        putBucketListSelectedRowCollection(newListSelectdRowCollection, sortedNewListSelectdRowCollection, bucket,sortKeyFunction);

        for (ListSelectedRow listSelectedRow : newListSelectdRowCollection) {
            String key = sortKeyFunction.apply(listSelectedRow);
            // Matched keys now have count zero, so their rows are skipped, and rows with keys
            // absent from sortKeys follow in original order. For example, rows keyed [x, y, z]
            // with sortKeys [z, x] give [z, x, y].
            if ((bucket.containsKey(key) && bucket.get(key) > 0) || !bucket.containsKey(key)) {
                sortedNewListSelectdRowCollection.add(listSelectedRow);
            }
        }
        return sortedNewListSelectdRowCollection;
    }

    private static void putBucketListSelectedRowCollection(ListSelectedRowCollection newListSelectdRowCollection,
                                                           ListSelectedRowCollection sortedNewListSelectdRowCollection,
                                                           HashMap<String, Integer> bucket,
                                                           Function<ListSelectedRow, String> sortKeyFunction) {
        Map<String,List<ListSelectedRow>> listSelectedRowMap = new HashMap<>();
        for (ListSelectedRow listSelectedRow : newListSelectdRowCollection) {
            // Rows sharing a sort key are kept together, in their original order.
            listSelectedRowMap.computeIfAbsent(sortKeyFunction.apply(listSelectedRow), k -> new ArrayList<>()).add(listSelectedRow);
        }

        for (Map.Entry<String, Integer> entry : bucket.entrySet()) {
            List<ListSelectedRow> listSelectedRows = listSelectedRowMap.get(entry.getKey());
            if(listSelectedRows != null){
                Integer count = entry.getValue();
                // The count is driven to zero, marking the key as consumed so the caller's second
                // pass skips every row with that key.
                while (count > 0) {
                    count--;
                    bucket.put(entry.getKey(), count);
                }
                if(count == 0 ){
                    bucket.put(entry.getKey(), count);
                    sortedNewListSelectdRowCollection.addAll(listSelectedRows);
                }
            }
        }
    }
}
