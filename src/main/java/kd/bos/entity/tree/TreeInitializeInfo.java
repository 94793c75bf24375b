/*
 * What a tree model is initialized with (ITreeModel.setTreeInitializeInfo). The tree runtime fills
 * it; nothing in this module reads a member, so it holds none.
 */
package kd.bos.entity.tree;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TreeInitializeInfo {
}
