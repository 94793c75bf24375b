/*
 * A node of a tree model (ITreeModel). Tree models are handed in by the tree runtime, which builds
 * and reads the nodes; nothing in this module reads a member, so it holds none.
 */
package kd.bos.entity.tree;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TreeNode implements Serializable {

    private static final long serialVersionUID = 1L;
}
