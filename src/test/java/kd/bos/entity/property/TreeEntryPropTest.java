/*
 * Checks the static row helpers of a tree entry on a six-row tree whose rows are stored so that
 * each subtree is contiguous. The tests cover where a new child is inserted, which rows follow as
 * siblings, which rows a subtree spans, when deleting is allowed, and which drags keep rows under
 * one parent.
 */
package kd.bos.entity.property;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class TreeEntryPropTest {
    /** A(1) with children B(2) and E(5); B with children C(3) and D(4); F(6) a second root. */
    static DynamicObjectCollection rows;

    @BeforeAll
    static void load() {
        RequestContext.getOrCreate().setAccountId("e1");
        DynamicObject tree = new DynamicObject(ETestSupport.type("e_tree.xml"));
        rows = tree.getDynamicObjectCollection("treeentry");
        // Each pair is an id and a parent id, with 0 meaning a root. The row indexes run A=0, B=1,
        // C=2, D=3, E=4, F=5.
        long[][] idAndPid = { { 1, 0 }, { 2, 1 }, { 3, 2 }, { 4, 2 }, { 5, 1 }, { 6, 0 } };
        for (long[] row : idAndPid) {
            DynamicObject entry = rows.addNew();
            entry.set("id", row[0]);
            entry.set("pid", row[1]);
        }
    }

    @Test
    void childrenGoAfterTheSubtree() {
        // The position is the index right after the row's subtree. C (2) is a leaf, so 3. B (1)
        // spans rows 1 to 3, so 4. F (5) is the last row, so 6, the row count.
        assertEquals(3, TreeEntryProp.getTreeEntryInsertPosition(rows, 2));
        assertEquals(4, TreeEntryProp.getTreeEntryInsertPosition(rows, 1));
        assertEquals(5, TreeEntryProp.getTreeEntryInsertPosition(rows, 4));
        assertEquals(6, TreeEntryProp.getTreeEntryInsertPosition(rows, 5));
        assertEquals(1, TreeEntryProp.getEntryNextRowCount(rows, 1));
        // For B, the one later sibling is E at index 4, and with true the result starts with B
        // itself.
        assertArrayEquals(new int[] { 1, 4 }, TreeEntryProp.getEntryNextRows(rows, 1, true));
        assertArrayEquals(new int[] { 1, 2, 3 }, TreeEntryProp.getTreeEntrySubRowsByIndexs(rows, new int[] { 1 }));
        // Index lists are widened to whole subtrees and merged: A covers rows 0 to 4, so C adds
        // nothing.
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4 }, TreeEntryProp.getTreeEntrySubRowsByIndexs(rows, new int[] { 0, 2 }));
    }

    @Test
    void rowsGoOnlyWithTheirWholeSubtree() {
        // Deleting is allowed only when the selection holds every descendant. B alone leaves C and
        // D behind, and A with B's subtree leaves E behind.
        assertFalse(TreeEntryProp.canDeleteTreeEntryRows(rows, new int[] { 1 }));
        assertFalse(TreeEntryProp.canDeleteTreeEntryRows(rows, new int[] { 0, 1, 2, 3 }));
        assertTrue(TreeEntryProp.canDeleteTreeEntryRows(rows, new int[] { 1, 2, 3 }));
        assertTrue(TreeEntryProp.canDeleteTreeEntryRows(rows, new int[] { 5 }));
    }

    @Test
    void rowsAreDraggedOnlyAmongSiblingsOrOntoTheirParent() {
        // The siblings C and D may go onto their parent B (1), and D may go onto C, but they may
        // not go onto E. B and C have different parents, and a single row with target -1 passes.
        assertTrue(TreeEntryProp.isHasSameParentNode(rows, new int[] { 2, 3 }, 1));
        assertTrue(TreeEntryProp.isHasSameParentNode(rows, new int[] { 3 }, 2));
        assertFalse(TreeEntryProp.isHasSameParentNode(rows, new int[] { 2, 3 }, 4));
        assertFalse(TreeEntryProp.isHasSameParentNode(rows, new int[] { 1, 2 }, 0));
        assertTrue(TreeEntryProp.isHasSameParentNode(rows, new int[] { 5 }, -1));
    }
}
