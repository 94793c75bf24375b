/*
 * Declares a tree model. It builds and holds a root TreeNode, adds, refreshes and deletes nodes,
 * tracks the current node id and holds display options. It also supplies QFilter lists for the
 * tree and for a list.
 */
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeInitializeInfo;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface ITreeModel {
    TreeNode createRootNode();

    void addNode(Object parentNodeId, TreeNode node);

    /**
     * The default does nothing, so adding several nodes at once has no effect unless overridden;
     * addNode has no default.
     */
    default void addNodes(Object currNodeId, List<TreeNode> newNodeList) {
    }

    void deleteNode(TreeNode node, boolean flag);

    IOperationResult deleteGroup(Object[] groupIds);

    TreeNode getRoot();

    void setRoot(TreeNode root);

    TreeNode refreshNode(Object nodeId);

    Object getCurrentNodeId();

    void setCurrentNodeId(Object currentNodeId);

    boolean isNodeClickExpand();

    /**
     * The setter default is a no-op while isNodeClickExpand is abstract, so the value read back
     * comes only from the implementation.
     */
    default void setNodeClickExpand(boolean nodeClickExpand) {
    }

    boolean isRootVisable();

    void setRootVisable(boolean rootVisable);

    int getDefaultQueryLevel();

    void setDefaultQueryLevel(int defaultQueryLevel);

    void setTextFormat(String textFormat);

    @SdkInternal
    QFilter getListFilter();

    GroupProp getGroupProp();

    List<QFilter> getTreeFilter();

    List<QFilter> getTreeListFilter();

    /**
     * Both defaults do nothing: the setter drops the info and the getter returns null, even after
     * a set.
     */
    default void setTreeInitializeInfo(TreeInitializeInfo event) {
    }

    default TreeInitializeInfo getTreeInitializeInfo() {
        return null;
    }
}
