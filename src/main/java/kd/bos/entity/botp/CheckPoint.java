/*
 * A place that a check looks at, such as a conversion rule or one of its formulas, shown by its
 * name. Check points form a tree: a point made under a parent takes the parent's next number, and
 * its sequence path is the parent's path plus that number, e.g. [1, 2] for the second point under
 * the first. A point without a parent has an empty path. Messages are sorted by these paths.
 */
package kd.bos.entity.botp;

import java.util.Arrays;

public class CheckPoint {
    private final int[] seqArray;
    private final String name;
    private int childCount;

    public CheckPoint(CheckPoint parent, String name) {
        this.name = name;
        if (parent == null) {
            this.seqArray = new int[0];
        } else {
            this.seqArray = Arrays.copyOf(parent.seqArray, parent.seqArray.length + 1);
            this.seqArray[this.seqArray.length - 1] = ++parent.childCount;
        }
    }

    public int[] getSeqArray() {
        return seqArray;
    }

    @Override
    public String toString() {
        return name;
    }
}
