/*
 * Declares the data-change events a form model plugin can handle: property changes, row add,
 * delete and move, entry removal, batch fill, entry totals and grid drags. Every method has an
 * empty default body, so an implementer overrides only the events it needs and the rest do
 * nothing. The interface holds no state of its own. Some before-event arguments carry settable
 * state, such as the predicate of BeforeBatchFillEntryArgs and the cancel flag of
 * BeforeTogetherMoveEntryRowEventArgs.
 */
package kd.bos.entity.datamodel.events;

import kd.sdk.annotation.SdkPlugin;

/**
 * Any method added here should keep a default body; an abstract one would make every existing
 * implementer fail to compile.
 */
@SdkPlugin(name = "表单-运行时模型层-插件事件接口-数据改变事件")
public interface IDataModelChangeListener {
	
    /**
     * 属性改变事件前置。
     * <p>
     * 在属性改变前触发；如果在此事件中引发异常，则抛弃本次数据级事件。
     *
     * @param e 属性更改事件数据
     */
    default void beforePropertyChanged(PropertyChangedArgs e) {
    }

    /**
     * 是否支持批量属性改变，默认false
     */
    default boolean isSupportBatchPropChanged(){
        // Returns false unless an implementer overrides it to report support.
        return false;
    };

    /**
     * 属性改变事件后置
     * <p>如果事件参数中的原始值新值不同，或者清空时，说明数据已经发生变化（原始值如果为null，新值为空字符串，视为不变），
     * 可以使用参数的changeData方法修改新值，存在数据修改时被叠加<p>
     *
     * @param e 属性更改事件数据
     */
    default void propertyChanged(PropertyChangedArgs e) {
    }

    /**
     * 属性初始化事件。
     * <p>该事件触发之前已经完成新增行和初始化新增行，不会触发其他任何级联、字段值改变事件，例如基础资料的名称等。</p>
     * <p>初始化完成后触发。</p>
     *
     * @param e 属性更改事件数据
     */
    default void initPropertyChanged(PropertyChangedArgs e) {
    }

    /**
     * 添加行前事件。
     * <p>值主表单据体新增行时的添加前事件，在此事件中引发异常，则取消添加；</p>
     *
     * @param e 事件数据
     */
    default void beforeAddRow(BeforeAddRowEventArgs e) {
    }

    /**
     * 添加行后事件
     * <p>在此时，单据体已经完成初始化</p>
     *
     * @param e 事件数据
     */
    default void afterAddRow(AfterAddRowEventArgs e) {
    }

    /**
     * 删除行前触发事件
     * <p>在此事件中引发异常，则不会删除行数据</p>
     *
     * @param e 事件参数
     */
    default void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
    }

    /**
     * 删除行后触发事件
     * <p>行已删除</p>
     *
     * @param e 事件数据
     */
    default void afterDeleteRow(AfterDeleteRowEventArgs e) {
    }

    /**
     * 删除分录或移除子分录前触发事件
     * <p>在此事件中引发异常，则分录/子分录没有被移除</p>
     *
     * @param e 事件参数
     */
    default void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
    }

    /**
     * 删除分录或移除子分录后触发事件
     * <p>已移除分录或子分录</p>
     *
     * @param e 事件数据
     */
    default void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
    }

    /**
     * 分录上移行后触发事件,其中e.getIndex()获取的是触发事件前的行号
     *
     * @param e 事件参数
     */
    default void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
    }

    /**
     * 分录下移行后触发事件,其中e.getIndex()获取的同样是触发事件前的行号
     *
     * @param e 事件参数
     */
    default void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
    }

    /**
     * 分录上下联动移动行后触发事件
     *
     * @param e 事件参数
     */
    default void afterTogetherMoveEntryRow(AfterTogetherMoveEntryRowEventArgs e) {
    }
    
    /**
     * 分录上下联动移动行前触发事件
     *
     * @param e 事件参数
     */
    default void beforeTogetherMoveEntryRow(BeforeTogetherMoveEntryRowEventArgs e) {
    }
    
    /**
     * Like every other event here, an empty default, so listeners that ignore item-value setting
     * need not implement it.
     */
    default void beforeSetItemValue(BeforeSetItemValueEventArgs e) {
    	
    }

    /**
     * 分录置底后触发事件,其中e.getIndex()获取的是触发事件前的行号
     *
     * @param e 事件参数
     */
    default void afterSetEntryBottom(AfterMoveEntryEventArgs e) {
    }

    /**
     * 分录置顶后触发事件,其中e.getIndex()获取的同样是触发事件前的行号
     *
     * @param e 事件参数
     */
    default void afterSetEntryTop(AfterMoveEntryEventArgs e) {
    }

    /**
     * 批量填充分录前触发的事件
     * <p>可在此事件中设置批量填充断言</p>
     *
     * @param e 事件参数
     */
    default void beforeBatchFillEntry(BeforeBatchFillEntryArgs e) {
    }
    
    /**
     * 分录汇总前触发的事件
     *
     * @param e 事件参数
     */
    default void totalEntriesByCondition(TotalEntriesEventArgs e) {
    }

    /**
     * 表格拖拽事件。
     * <p>拖拽事件触发（在DragRowGridToGrid插件事件之前，PropertyChanged事件之后）。</p>
     *
     * @param e 表格拖拽插件数据参数
     */
    default void dragRowGridToGrid(DragRowGridToGridEventArgs e){

    }
}
