/*
 * Answers tree questions about entry rows that form a parent-child tree through each row's "pid"
 * value, which holds the primary key of the parent row; a null, empty or "0" pid marks a top-level
 * row. Every helper is static and works only on row order. They assume each subtree sits
 * contiguously right after its parent row. Insert positions, sibling lists, delete checks, drag
 * checks and subtree expansion are therefore all found by linear scans backward or forward from a
 * row index. The property itself only passes its name and item type on to EntryProp.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class TreeEntryProp extends EntryProp implements ITreeEntryProp {

    private static final long serialVersionUID = -6203696348595789107L;

    public TreeEntryProp() {
    }

    public TreeEntryProp(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);

    }

    /**
     * 获取树关系分录行新增 子行 位置
     */
    public static int getTreeEntryInsertPosition(DynamicObject[] entryRows, int row) {
        // Collects the pid of every row above, back to the nearest top-level row; a later row
        // carrying one of these keys is a sibling of some row above, which marks where the current
        // row's subtree has ended.
        Set<Object> pidSet = new HashSet<>();
        for (int i = row - 1; i >= 0; i--) {
            Object pid = entryRows[i].get("pid");
            if (pid == null || "".equals(String.valueOf(pid)) || "0".equals(String.valueOf(pid))) {
                break;
            }
            pidSet.add(pid);
        }
        int pos = -1;
        Object entryPId = entryRows[row].get("pid");
        // Scans down for the first row outside the subtree of row: a top-level row, a sibling of
        // row, or a sibling of a row above. Example: with A(pid 0), B(pid A), C(pid B), D(pid B),
        // row 2 (C) gives pidSet {A}, and the scan stops at D, so a child of C goes in at index 3.
        for (int i = row + 1; i < entryRows.length; i++) {
            Object pid = entryRows[i].get("pid");
            if (pid == null || "".equals(String.valueOf(pid)) || "0".equals(String.valueOf(pid))
                    || pid.equals(entryPId)) {
                pos = i;
                break;
            }
            if (pidSet.contains(pid)) {
                pos = i;
                break;
            }

        }
        // If no such row is found, the subtree runs to the end, so the new row is appended at
        // entryRows.length.
        return pos != -1 ? pos : entryRows.length;
    }

    public static int getTreeEntryInsertPosition(DynamicObjectCollection entryRows, int row) {
        // Copies the collection to an array and applies the same rule.
        return getTreeEntryInsertPosition(entryRows.toArray(new DynamicObject[0]), row);
    }

    public static int getEntryNextRowCount(DynamicObjectCollection entryRows, int row) {
        // Counts every later row that shares the pid of row, that is its later siblings at any
        // distance, not only adjacent ones.
        int count = 0;
        Object pid = ((DynamicObject) entryRows.get(row)).get("pid");
        for (int i = row + 1; i < entryRows.size(); i++) {
            if (pid.equals(((DynamicObject) entryRows.get(i)).get("pid"))) {
                count++;
            }
        }


        return count;
    }

    public static int[] getEntryNextRows(DynamicObjectCollection entryRows, int row, boolean includeSelf) {
        List<Integer> nextRows = new ArrayList<>();
        // When includeSelf is set, row comes first, followed by its later siblings in ascending
        // index order.
        if (includeSelf) {
            nextRows.add(row);
        }
        Object pid = ((DynamicObject) entryRows.get(row)).get("pid");
        for (int i = row + 1; i < entryRows.size(); i++) {
            if (pid.equals(((DynamicObject) entryRows.get(i)).get("pid"))) {
                nextRows.add(i);
            }
        }

        int[] retRows = new int[nextRows.size()];

        for (int i = 0; i < retRows.length; i++) {
            retRows[i] = nextRows.get(i);
        }
        return retRows;
    }


    public static boolean canDeleteTreeEntryRows(DynamicObjectCollection entryRows, int[] rows) {
        // Groups each row's primary key under its pid, so every parent key maps to its direct
        // children.
        Map<Object, List<Object>> childEntryIds = new HashMap<>();
        HashSet<Object> delEntryIds = new HashSet<>();
        for (int i : rows) {
            Object entryId = entryRows.get(i).getPkValue();
            delEntryIds.add(entryId);
        }

        for (DynamicObject entryRow : entryRows) {
            Object pid = entryRow.get("pid");
            if (!childEntryIds.containsKey(pid)) {
                childEntryIds.put(pid, new ArrayList<>());
            }
            childEntryIds.get(pid).add(entryRow.getPkValue());
        }


        // 被删除行的子行必须同时被删除
        for (Object entryId : delEntryIds) {
            // Only direct children are checked here, but every deleted child is itself in
            // delEntryIds and gets checked in turn, so the rule covers whole subtrees; rows
            // without children have no map entry and pass.
            if (childEntryIds.containsKey(entryId)) {
                for (Object childEntryId : childEntryIds.get(entryId)) {
                    if (!delEntryIds.contains(childEntryId)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * @return 拖动的行是否同属一个父节点,且目标行与其同级或为其父节点
     */
    public static boolean isHasSameParentNode(DynamicObjectCollection entryRows, int[] formIndexs, int toIndex) {
        // Every dragged row must share the pid of the first dragged row.
        Object firstPid = entryRows.get(formIndexs[0]).get("pid");
        for (int i = 0; i < formIndexs.length; i++) {
            if (!firstPid.equals(entryRows.get(formIndexs[i]).get("pid"))) {
                return false;
            }
        }

        // A target index of -1 is treated as the first row.
        if (toIndex == -1) {
            toIndex = 0;
        }
        Object toPid = entryRows.get(toIndex).get("pid");
        Object toId = entryRows.get(toIndex).getPkValue();

        // The target passes when it is a sibling of the dragged rows (same pid) or is their parent
        // (its key equals their pid).
        if ((!firstPid.equals(toPid)) && (!firstPid.equals(toId))) {
            return false;
        }
        return true;
    }


    /**
     * 根据树结构分录行号集合   获取这 行 以及所有子行的 行号
     */
    public static int[] getTreeEntrySubRowsByIndexs(DynamicObjectCollection entryRows, int[] indexs) {
        // Seeds the set with the keys of the selected rows; keys of descendants are added while
        // scanning, so grandchildren are picked up too.
        Set<Object> pidList = new HashSet<>(indexs.length);
        for (int i = 0; i < indexs.length; i++) {
            pidList.add(entryRows.get(indexs[i]).getPkValue());
        }

        List<Integer> retRowList = new ArrayList<>(10);

        // The scan starts at indexs[0] and only moves forward, so it relies on children lying
        // after their parents and on indexs[0] being the lowest selected index. Example: selecting
        // B in A, B(pid A), C(pid B), D(pid B), E(pid A) yields [1, 2, 3].
        for (int i = indexs[0]; i < entryRows.size(); i++) {

            if (pidList.contains(entryRows.get(i).getPkValue())) {
                retRowList.add(i);
            }
            if (pidList.contains(entryRows.get(i).get("pid"))) {
                // This check keeps a row that is both selected and a child of a selected row from
                // being listed twice.
                if (!retRowList.contains(i)) {
                    retRowList.add(i);
                    pidList.add(entryRows.get(i).getPkValue());
                }
            }
        }


        int[] rows = new int[retRowList.size()];
        for (int i = 0; i < retRowList.size(); i++) {
            rows[i] = retRowList.get(i);
        }

        return rows;
    }


}
