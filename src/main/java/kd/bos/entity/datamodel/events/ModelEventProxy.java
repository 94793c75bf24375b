/*
 * Dispatches data-model events to two ordered groups of listeners: general model listeners in a
 * list and change listeners in an insertion-ordered set. Each public fire method wraps the
 * listener call in a lambda and passes it, with the listener method's name and parameter types, to
 * an invoke helper. The helper loops over the group, asks isNotOverride whether the plugin manager
 * lets that class's method run, and wraps the call in a trace span. Until addPluginManager is
 * called, every listener runs. Registration keeps any DataModelChangeFinalListener instance at the
 * end of its group, so it runs after the others.
 */
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.plugin.manager.EventMethod;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.entity.plugin.manager.IPluginManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ModelEventProxy {

    private static Log logger = LogFactory.getLog(ModelEventProxy.class);

    private static final String PLUGIN = "plugin";

    /**
     * Kept in registration order and invoked in that order. Being a list, the same listener added
     * twice is called twice per event.
     */
    protected List<IDataModelListener> modelListeners = new ArrayList<>();

    /**
     * Insertion order sets the call order. A listener added again is ignored and keeps its old
     * position, which is why the reorder helper removes and re-adds to move one.
     */
    protected LinkedHashSet<IDataModelChangeListener> modelChangeListeners = new LinkedHashSet<>();

    /**
     * Optional. While null, isNotOverride lets every listener method run.
     */
    private IPluginManager pluginManager;

    /**
     * Resolved by name when the class loads, so this proxy can test listeners against that type
     * without compiling against it.
     */
    private static Class dataModelChangeFinalListenerClass;

    static{
        try {
            dataModelChangeFinalListenerClass = Class.forName("kd.bos.mvc.form.DataModelChangeFinalListener");
        } catch (ClassNotFoundException e) {
            // A missing class makes static initialization of this proxy fail, so the type cannot
            // be used without DataModelChangeFinalListener on the class path.
            throw new RuntimeException(e);
        }
    }

    /**
     * 是否存在DataModelChangeFinalListener类型的插件
     */
    private boolean existDataModelChangeFinalListener = false;

    private boolean isNotOverride(Class<?> pluginClass, String methodName, Class<?>... parameterTypes) {

        // Delegates with no condition, so the plugin manager judges only by class, method name and
        // parameter types.
        return isNotOverride(pluginClass, methodName, null, parameterTypes);
    }

    private boolean isNotOverride(Class<?> pluginClass, String methodName, IConditionEvent conditionEvent,
        Class<?>... parameterTypes) {

        // The EventMethod is built before the null check, but it is only used when a plugin
        // manager exists.
        EventMethod eventMethod = EventMethod.create(methodName, conditionEvent, parameterTypes);

        if (Objects.isNull(pluginManager)) {
            return true;
        }

        // A false result means the manager has blocked this listener's method. The caller then
        // skips the listener, and a warning is logged naming the class and method, plus the
        // condition's variable map when a condition was given.
        boolean isNotOverride = pluginManager.isNotOverride(eventMethod, pluginClass);
        if (!isNotOverride) {
            logger.warn(
                pluginClass.getName() + "." + methodName + "禁用执行" + (conditionEvent != null ? "，参数条件：" + conditionEvent.getVarMap() : ""));
        }
        return isNotOverride;
    }

    protected void invokeModelListenerMethod(Consumer<IDataModelListener> consumer, String methodName,
        Class<?>... parameterTypes) {
        for (IDataModelListener l : modelListeners) {
            if (isNotOverride(l.getClass(), methodName, parameterTypes)) {
                // Unlike the other helpers, this one always opens a span with the linked APM hint,
                // whether or not tracing is realtime. The try-with-resources closes the span even
                // if the listener throws.
                try (EntityTraceSpan span = EntityTracer.create(PLUGIN, l.getClass().getName() + "." + methodName,
                    EntityTraceHint.getHintLinkAPM())) {
                    // An exception from a listener propagates out of the loop, so listeners after
                    // it are not called for this event.
                    consumer.accept(l);
                }
            }
        }
    }

    /**
     * Used for the import events. It opens an "importplugin" span only when
     * EntityTracer.isRealtime() is true, so with tracing off, listeners run with no span.
     */
    protected void invokeModelImportListenerMethod(Consumer<IDataModelListener> consumer, String methodName,
        Class<?>... parameterTypes) {
        for (IDataModelListener l : modelListeners) {
            if (isNotOverride(l.getClass(), methodName, parameterTypes)) {
                EntityTraceSpan span = null;
                try {
                    if (EntityTracer.isRealtime()) {
                        span = EntityTracer.create("importplugin",
                            l.getClass().getName() + "." + methodName, EntityTraceHint.getHintDisLinkAPM());
                    }
                    consumer.accept(l);
                } finally {
                    if (span != null) {
                        span.close();
                    }
                }
            }
        }
    }

    /**
     * Same pattern for change listeners, under the plugin category with the unlinked hint. No
     * condition event is given, so blocking depends only on the method signature.
     */
    protected void invokeModelChangeListenerMethod(Consumer<IDataModelChangeListener> consumer, String methodName,
        Class<?>... parameterTypes) {
        for (IDataModelChangeListener l : modelChangeListeners) {
            if (isNotOverride(l.getClass(), methodName, parameterTypes)) {
                EntityTraceSpan span = null;
                try {
                    if (EntityTracer.isRealtime()) {
                        span = EntityTracer.create(PLUGIN, l.getClass().getName() + "." + methodName,
                            EntityTraceHint.getHintDisLinkAPM());
                    }
                    consumer.accept(l);
                } finally {
                    if (span != null) {
                        span.close();
                    }
                }
            }
        }
    }

    /**
     * This overload passes the event itself as an IConditionEvent, so the plugin manager can allow
     * or block a listener based on the event's variables as well as its class and method.
     */
    protected void invokeModelChangeListenerMethod(Consumer<IDataModelChangeListener> consumer, String methodName,
        IConditionEvent conditionEvent, Class<?>... parameterTypes) {

        for (IDataModelChangeListener pl : modelChangeListeners) {
            if (isNotOverride(pl.getClass(), methodName, conditionEvent, parameterTypes)) {
                EntityTraceSpan span = null;
                try {
                    if (EntityTracer.isRealtime()) {
                        span = EntityTracer.create(PLUGIN, pl.getClass().getName() + "." + methodName,
                            EntityTraceHint.getHintDisLinkAPM());
                    }

                    consumer.accept(pl);
                } finally {
                    if (span != null) {
                        span.close();
                    }
                }
            }
        }
    }

    /**
     * 添加plugin管理
     * 
     * @param pluginManager pluginManager
     */
    @SdkInternal
    public void addPluginManager(IPluginManager pluginManager) {
        // Replaces any earlier manager. It only affects calls made after this point.
        this.pluginManager = pluginManager;
    }

    /**
     * 增加模型监听器监听器
     */
    @SdkInternal
    public void addDataModelListener(IDataModelListener l) {
        // A newly added listener lands at the end, possibly behind an earlier final listener. The
        // reorder below moves that final listener back behind it.
        modelListeners.add(l);
        // 确保DataModelChangeFinalListener在所有DataModelChangeListener之后执行
        if (existDataModelChangeFinalListener) {
            moveFinalListenerToEnd(modelListeners);
        }
        // The flag is set after the reorder check, because the first final listener added is
        // already last and needs no move.
        if (dataModelChangeFinalListenerClass.isInstance(l)) {
            existDataModelChangeFinalListener = true;
        }
    }

    /**
     * Scans from the end and moves only the final listener nearest the end. Example: with A, F
     * already present and B just added, the list is A, F, B. F is found at index 1, not 2, so it
     * is removed and re-added, giving A, B, F.
     */
    private void moveFinalListenerToEnd(List<IDataModelListener> listeners) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (dataModelChangeFinalListenerClass.isInstance(listeners.get(i))) {
                // 找到DataModelChangeFinalListener，将其移至列表最后
                if (i == listeners.size() - 1) {
                    // 已经在最后了，退出循环
                    break;
                } else {
                    // 将其从当前位置移至最后
                    IDataModelListener listener = listeners.get(i);
                    listeners.remove(i);
                    listeners.add(listener);
                    break;
                }
            }
        }
    }

    /**
     * 增加模型变更监听器监听器
     */
    @SdkInternal
    public void addDataModelChangeListener(IDataModelChangeListener l) {
        modelChangeListeners.add(l);
        // 确保DataModelChangeFinalListener在所有DataModelChangeListener之后执行
        if (existDataModelChangeFinalListener) {
            // The set cannot be indexed, so the helper below finds the target by iterating
            // instead.
            moveFinalListenerToEnd(modelChangeListeners);
        }
        if (dataModelChangeFinalListenerClass.isInstance(l)) {
            existDataModelChangeFinalListener = true;
        }
    }

    /**
     * Iterates once, remembering the last final listener seen and the last element overall. It
     * moves the target only when it is not already last. For example, the set F, B becomes B, F
     * after removing F and adding it again.
     */
    private void moveFinalListenerToEnd(LinkedHashSet<IDataModelChangeListener> listeners) {
        IDataModelChangeListener target = null;
        IDataModelChangeListener last = null;
        for (IDataModelChangeListener listener : listeners) {
            if (dataModelChangeFinalListenerClass.isInstance(listener)) {
                target = listener;
            }
            last = listener;
        }
        if (target != null && target != last) {
            listeners.remove(target);
            listeners.add(target);
        }
    }

    /**
     * 触发创建新数据后事件。<br>
     * 事件等同{@link IDataModelListener#afterCreateNewData(EventObject)}
     */
    public void fireAfterCreateNewData(final EventObject e) {
        invokeModelListenerMethod(modelListener -> modelListener.afterCreateNewData(e), "afterCreateNewData",
            EventObject.class);
    }

    /**
     * 触发初始化导入数据。<br>
     * 事件等同{@link IDataModelListener#initImportData(InitImportDataEventArgs)}
     */
    public void fireInitImportData(final InitImportDataEventArgs e) {
        invokeModelImportListenerMethod(modelListener -> modelListener.initImportData(e), "initImportData",
            InitImportDataEventArgs.class);
    }

    /**
     * 触发导入数据前事件。<br>
     * 事件等同{@link IDataModelListener#beforeImportData(BeforeImportDataEventArgs)}
     */
    public void fireBeforeImportData(BeforeImportDataEventArgs e) {
        invokeModelImportListenerMethod(modelListener -> modelListener.beforeImportData(e), "beforeImportData",
            BeforeImportDataEventArgs.class);
    }

    /**
     * 触发查询导入基础资料。<br>
     * 事件等同{@link IDataModelListener#queryImportBasedata(QueryImportBasedataEventArgs)}
     */
    public void fireQueryImportBasedata(QueryImportBasedataEventArgs e) {
        invokeModelImportListenerMethod(modelListener -> modelListener.queryImportBasedata(e), "queryImportBasedata",
            QueryImportBasedataEventArgs.class);

    }

    /**
     * 触发导入分录数据前事件。<br>
     * 事件等同{@link IDataModelListener#beforeImportEntry(BeforeImportEntryEventArgs)}
     */
    public void fireBeforeImportEntry(BeforeImportEntryEventArgs e) {
        invokeModelImportListenerMethod(modelListener -> modelListener.beforeImportEntry(e), "beforeImportEntry",
            BeforeImportEntryEventArgs.class);
    }

    /**
     * 触发导入数据后事件。<br>
     * 事件等同{@link IDataModelListener#afterImportData(ImportDataEventArgs)}
     */
    public void fireAfterImportData(ImportDataEventArgs e) {
        invokeModelImportListenerMethod(modelListener -> modelListener.afterImportData(e), "afterImportData",
            ImportDataEventArgs.class);
    }

    /**
     * 触发加载数据。<br>
     * 事件等同{@link IDataModelListener#loadData(LoadDataEventArgs)}
     */
    public void fireLoadData(LoadDataEventArgs e) {
        invokeModelListenerMethod(modelListener -> modelListener.loadData(e), "loadData", LoadDataEventArgs.class);
    }

    /**
     * 触发创建新数据事件。<br>
     * 事件等同{@link IDataModelListener#createNewData(BizDataEventArgs)}
     */
    public void fireCreateNewData(BizDataEventArgs e) {
        invokeModelListenerMethod(modelListener -> modelListener.createNewData(e), "createNewData",
            BizDataEventArgs.class);
    }

    /**
     * 触发拷贝完成事件。
     */
    public void fireAfterCopyeData(final EventObject e) {
        // The fire method name and the listener method name differ in spelling, and the listener's
        // name is the one checked against the plugin manager.
        invokeModelListenerMethod(modelListener -> modelListener.afterCopyData(e), "afterCopyData", EventObject.class);
    }

    /**
     * 触发字段变化前事件。
     */
    public void fireBeforePopertyChanged(final PropertyChangedArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforePropertyChanged(e),
            "beforePropertyChanged", PropertyChangedArgs.class);
    }

    /**
     * 触发字段变化事件。<br>
     */
    public void firePopertyChanged(final PropertyChangedArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> {
            // Each listener chooses whether it receives the whole change set at once or one change
            // at a time.
            if (modelChangeListener.isSupportBatchPropChanged()) {
                // 支持批量
                modelChangeListener.propertyChanged(e);
            } else {
                // For a non-batch listener, each ChangeData is wrapped in its own args with the
                // same property. A change set of three rows therefore yields three propertyChanged
                // calls, each carrying a one-element array, in change-set order.
                for (ChangeData changeData : e.getChangeSet()) {
                    PropertyChangedArgs singleArg =
                        new PropertyChangedArgs(e.getProperty(), new ChangeData[] {changeData});
                    modelChangeListener.propertyChanged(singleArg);
                }
            }
        }, "propertyChanged", e, PropertyChangedArgs.class);
    }

    /**
     * 触发[初始化]字段变化事件。<br>
     */
    public void fireInitPopertyChanged(final PropertyChangedArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> {
            // Same batch-or-split choice as propertyChanged, applied to initPropertyChanged.
            if (modelChangeListener.isSupportBatchPropChanged()) {
                // 支持批量
                modelChangeListener.initPropertyChanged(e);
            } else {
                for (ChangeData changeData : e.getChangeSet()) {
                    PropertyChangedArgs singleArg =
                        new PropertyChangedArgs(e.getProperty(), new ChangeData[] {changeData});
                    modelChangeListener.initPropertyChanged(singleArg);
                }
            }
        }, "initPropertyChanged", e, PropertyChangedArgs.class);
    }

    /**
     * 触发新增行前事件。
     */
    public void fireBeforeAddRow(final BeforeAddRowEventArgs e) {
        // No condition event is passed here, while the after-add event below passes one.
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeAddRow(e), "beforeAddRow",
            BeforeAddRowEventArgs.class);
    }

    /**
     * 触发新增行后事件。
     */
    public void fireAfterAddRow(final AfterAddRowEventArgs e) {
        // Passing e as the condition lets the plugin manager decide per event. The row and entry
        // events that follow do the same.
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterAddRow(e), "afterAddRow", e,
            AfterAddRowEventArgs.class);
    }

    /**
     * 触发删除行前事件。
     */
    public void fireBeforeDeleteRow(final BeforeDeleteRowEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeDeleteRow(e), "beforeDeleteRow",
            e, BeforeDeleteRowEventArgs.class);
    }

    /**
     * 触发删除行后事件。
     */
    public void fireAfterDeleteRow(final AfterDeleteRowEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterDeleteRow(e), "afterDeleteRow",
            e, AfterDeleteRowEventArgs.class);
    }

    /**
     * 触发删除分录前事件。
     */
    public void fireBeforeDeleteEntry(final BeforeDeleteEntryEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeDeleteEntry(e),
            "beforeDeleteEntry", e, BeforeDeleteEntryEventArgs.class);
    }

    /**
     * 触发删除分录后事件。
     */
    public void fireAfterDeleteEntry(final AfterDeleteEntryEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterDeleteEntry(e),
            "afterDeleteEntry", e, AfterDeleteEntryEventArgs.class);
    }

    /**
     * 触发上移分录后事件。
     */
    public void fireAfterMoveEntryUp(final AfterMoveEntryEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterMoveEntryUp(e),
            "afterMoveEntryUp", e, AfterMoveEntryEventArgs.class);
    }

    /**
     * 触发下移分录后事件。
     */
    public void fireAfterMoveEntryDown(final AfterMoveEntryEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterMoveEntryDown(e),
            "afterMoveEntryDown", e, AfterMoveEntryEventArgs.class);
    }

    /**
     * 触发上、下移分录后事件
     */
    public void fireAfterTogetherMoveEntryRow(final AfterTogetherMoveEntryRowEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterTogetherMoveEntryRow(e),
            "afterTogetherMoveEntryRow", e, AfterTogetherMoveEntryRowEventArgs.class);
    }

    /**
     * 触发上、下移分录前事件
     */
    public void fireBeforeTogetherMoveEntryRow(final BeforeTogetherMoveEntryRowEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeTogetherMoveEntryRow(e),
            "beforeTogetherMoveEntryRow", e, BeforeTogetherMoveEntryRowEventArgs.class);
    }

    /**
     * 触发获取实体类型。<br>
     */
    public void fireGetEntityType(final GetEntityTypeEventArgs e) {
        // Goes through the model-listener group, so change listeners never see this event.
        invokeModelListenerMethod(dataModelListener -> dataModelListener.getEntityType(e), "getEntityType",
            GetEntityTypeEventArgs.class);
    }

    /**
     * 触发根据名称设置值前的事件
     */
    public void fireBeforeSetItemValueByNumber(final BeforeSetItemValueEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeSetItemValue(e),
            "beforeSetItemValue", BeforeSetItemValueEventArgs.class);
    }

    /**
     * 触发上移至第一行事件
     */
    public void fireAfterSetEntryTop(final AfterMoveEntryEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterSetEntryTop(e),
            "afterSetEntryTop", AfterMoveEntryEventArgs.class);
    }

    /**
     * 触发下移至最后一行事件
     */
    public void fireAfterSetEntryBottom(final AfterMoveEntryEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterSetEntryBottom(e),
            "afterSetEntryBottom", AfterMoveEntryEventArgs.class);
    }

    /**
     * 触发批量填充前事件
     */
    public void fireBeforeBatchFillEntry(BeforeBatchFillEntryArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeBatchFillEntry(e),
            "beforeBatchFillEntry", BeforeBatchFillEntryArgs.class);
    }

    public void fireTotalEntries(TotalEntriesEventArgs e) {
        // The name checked against the plugin manager here is the listener method called,
        // totalEntriesByCondition.
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.totalEntriesByCondition(e),
            "totalEntriesByCondition", TotalEntriesEventArgs.class);
    }

    public void fireDragRowGridToGrid(DragRowGridToGridEventArgs e) {
        invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.dragRowGridToGrid(e),
            "dragRowGridToGrid", DragRowGridToGridEventArgs.class);
    }
}
