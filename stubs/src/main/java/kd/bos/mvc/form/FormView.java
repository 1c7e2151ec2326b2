/*
 * 平台替身（stand-in）：表单视图。按表单标识读元数据（实体、插件、控件、操作），按平台顺序运行插件事件；
 * 发往客户端的内容记在 ClientLog；子表单、确认框、关闭回调在视图之间传递。
 * 宿主方法（Driver 调用）：open、itemClick、click、fireCustomEvent、answer、getClientLog、getChildren ...
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.grid.DataGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.ClientLog;
import kd.bos.host.ControlFactory;
import kd.bos.host.Jobs;
import kd.bos.host.Metadata;
import kd.bos.host.Operations;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 表单视图
 */
public class FormView implements IFormView {

    /** 作业进度表单：打开即运行作业并带结果关闭。 */
    public static final String JOB_FORM = "sch_taskprogress";

    /** 关闭时有未保存的修改的询问。 */
    private static final String DATA_CHANGED_TIP = "数据已修改，是否放弃修改并关闭？";

    private static final AtomicLong PAGE_SEQ = new AtomicLong();

    protected final Metadata meta;

    protected final FormShowParameter showParameter;

    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final FormView parent;

    private final String pageId;

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, String> pageCache = new HashMap<>();

    private final ClientLog clientLog = new ClientLog();

    private final List<FormView> children = new ArrayList<>();

    private final List<ConfirmCallBackListener> pendingConfirms = new ArrayList<>();

    /** 关闭时因未保存的修改而询问，等待回答。 */
    private boolean closeAsked;

    private AbstractFormDataModel model;

    private OperationStatus status;

    private Object returnData;

    private boolean closed;

    private String cancelMessage;

    protected FormView(Metadata meta, FormShowParameter showParameter, FormView parent) {
        this.meta = meta;
        this.showParameter = showParameter;
        this.parent = parent;
        this.pageId = meta.getId() + "_" + PAGE_SEQ.incrementAndGet();
    }

    /**
     * 打开表单（列表参数打开列表）；没有元数据时为 null。preOpenForm 取消时视图已关闭，getCancelMessage 为取消信息。
     */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        if (parameter instanceof ListShowParameter) {
            return ListView.open((ListShowParameter) parameter, parent);
        }
        Metadata meta = Metadata.find(parameter.getFormId());
        if (meta == null) {
            return null;
        }
        FormView view = new FormView(meta, parameter, parent);
        view.start(meta.getPlugins());
        return view;
    }

    /** 运行打开事件：initialize、registerListener、preOpenForm、新建或加载数据、beforeBindData、afterBindData。 */
    protected void start(List<String> pluginClasses) {
        if (parent != null) {
            showParameter.setParentFormId(parent.meta.getId());
            showParameter.setRootPageId(parent.showParameter.getRootPageId());
        } else if (showParameter.getRootPageId() == null) {
            showParameter.setRootPageId(pageId);
        }
        for (String cls : pluginClasses) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(cls).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + cls + " of " + meta.getId() + ": " + e, e);
            }
        }
        EventObject e = new EventObject(this);
        each(p -> p.initialize());
        each(p -> p.registerListener(e));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(this, showParameter);
        each(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            cancelMessage = pre.getCancelMessage() == null ? "" : pre.getCancelMessage();
            closed = true;
            return;
        }
        status = showParameter.getStatus();
        createData(e);
        each(p -> p.beforeBindData(e));
        bindData();
        each(p -> p.afterBindData(e));
        for (Map.Entry<String, String> c : meta.getControls().entrySet()) {
            if ("DataGrid".equals(c.getValue())) {
                ((DataGrid) getControl(c.getKey())).bindData();
            }
        }
        if (model != null) {
            model.setDataChanged(false);
        }
    }

    /** 新建数据包（afterCreateNewData），或按打开参数的主键加载记录。 */
    protected void createData(EventObject e) {
        model = new AbstractFormDataModel(meta.entityMeta(), this::firePropertyChanged) { };
        Object pk = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        DynamicObject loaded = pk == null ? null : BusinessDataServiceHelper.loadSingle(pk, meta.getEntity());
        if (loaded != null) {
            model.setDataEntity(loaded);
            return;
        }
        model.setDataEntity(new DynamicObject(EntityMetadataCache.getDataEntityType(meta.getId())));
        each(p -> p.afterCreateNewData(e));
    }

    /** 绑定数据（列表在此取数）。 */
    protected void bindData() {
    }

    protected void each(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    private void firePropertyChanged(PropertyChangedArgs args) {
        each(p -> p.propertyChanged(args));
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control != null) {
            return (T) control;
        }
        String type = meta.getControls().get(key);
        if (type == null) {
            type = editType(key);
        }
        if (type != null) {
            control = ControlFactory.create(type, key, this);
        } else {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            each(p -> p.onGetControl(args));
            control = args.getControl();
        }
        if (control != null) {
            controls.put(key, control);
        }
        return (T) control;
    }

    /** 未声明控件的字段、分录按类型给编辑控件或分录表格。 */
    private String editType(String key) {
        Metadata entity = meta.entityMeta();
        if (entity.findEntry(key) != null) {
            return "EntryGrid";
        }
        Metadata holder = entity.holderOf(key);
        if (holder == null) {
            return null;
        }
        String fieldType = holder.fieldType(key);
        return fieldType.startsWith("ref:") ? "BasedataEdit" : "FieldEdit";
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // Any type other than IClientViewProxy gives null in this stub, while the platform view
        // also serves other service types, such as IPageCache.
        if (type != IClientViewProxy.class) {
            return null;
        }
        return (T) new IClientViewProxy() {
            @Override
            public void invokeControlMethod(String key, String methodName, Object... args) {
                logCall(key, methodName, args);
                Control control = getControl(key);
                if (control != null) {
                    control.invokeClientMethod(methodName, args);
                }
            }

            @Override
            public void setFieldProperty(String key, String property, Object value) {
                logCall(key, property, value);
            }
        };
    }

    private void logCall(String key, String name, Object... args) {
        List<Object> call = new ArrayList<>(Arrays.asList(key, name));
        call.addAll(Arrays.asList(args));
        clientLog.clientCalls.add(call);
    }

    @Override
    public void showTipNotification(String message) {
        clientLog.tips.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        clientLog.successes.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        clientLog.errors.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, null, options, ConfirmTypes.Default, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions) {
        // The options, confirm type and button captions are ignored here. Only the text is
        // recorded, and answer accepts any MessageBoxResult, whereas the platform uses these
        // arguments to choose which buttons the box offers.
        clientLog.confirms.add(detail == null || detail.equals(message) ? message : message + "\n" + detail);
        pendingConfirms.add(listener);
    }

    /** 宿主：回答最近一个未回答的确认框，回到其监听插件的 confirmCallBack。 */
    public void answer(MessageBoxResult result) {
        if (pendingConfirms.isEmpty()) {
            throw new IllegalStateException("no confirm pending on " + pageId);
        }
        ConfirmCallBackListener listener = pendingConfirms.remove(pendingConfirms.size() - 1);
        if (listener == null && closeAsked) {
            closeAsked = false;
            if (result == MessageBoxResult.Yes) {
                release();
            }
            return;
        }
        if (listener != null && listener.getPlugin() != null) {
            listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        clientLog.forms.add(parameter);
        if (JOB_FORM.equals(parameter.getFormId())) {
            parameter.setParentFormId(meta.getId());
            closedCallBack(parameter.getCloseCallBack(), Jobs.run(parameter));
            return;
        }
        FormView child = open(parameter, this);
        if (child != null) {
            children.add(child);
        }
    }

    /** 子表单关闭：回到登记回调的插件。 */
    private void closedCallBack(CloseCallBack callBack, Object data) {
        if (callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), data));
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * 运行操作：beforeDoOperation（取消则到此为止，返回 null），按元数据的操作类型做数据动作，再 afterDoOperation。
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        String type = Operations.typeOf(meta.getId(), operateKey);
        FormOperate operate = new FormOperate(operateKey, type, option == null ? OperateOption.create() : option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        each(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = doOperation(operate);
        if (!result.isSuccess()) {
            String message = result.getMessage() != null ? result.getMessage() : String.valueOf(result.getAllErrorOrValidateInfo());
            clientLog.errors.add(message);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        each(p -> p.afterDoOperation(after));
        return result;
    }

    /** 表单的数据动作：对模型的数据包执行；refresh 重新加载记录，deleteentry 删分录选中行（否则当前行）。 */
    protected OperationResult doOperation(FormOperate operate) {
        OperationResult result = Operations.execute(meta.getId(), operate.getOperateKey(),
                new DynamicObject[] {model.getDataEntity()}, operate.getOption());
        Object pk = model.getDataEntity().getPkValue();
        if ("refresh".equals(operate.getOperateType()) && pk != null && !Long.valueOf(0L).equals(pk)) {
            DynamicObject loaded = BusinessDataServiceHelper.loadSingle(pk, meta.getEntity());
            if (loaded != null) {
                model.setDataEntity(loaded);
            }
        } else if ("deleteentry".equals(operate.getOperateType())) {
            Object def = meta.getRaw().getJSONObject("operations").get(operate.getOperateKey());
            String entry = def instanceof Map ? (String) ((Map<?, ?>) def).get("entry") : null;
            if (entry == null) {
                entry = meta.entityMeta().getEntries().keySet().iterator().next();
            }
            EntryGrid grid = getControl(entry);
            int[] rows = grid == null ? new int[0] : grid.getSelectRows();
            model.deleteEntryRows(entry, rows.length > 0 ? rows : new int[] {model.getEntryCurrentRowIndex(entry)});
        }
        return result;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            clientLog.visible.put(key, visible);
            Control control = getControl(key);
            if (control != null) {
                control.setVisible(visible);
            }
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            clientLog.enabled.put(key, enable);
            Control control = getControl(key);
            if (control != null) {
                control.setEnable(enable);
            }
        }
    }

    /** 宿主：控件是否可见（设过的值，否则控件状态，默认可见）。 */
    public boolean isVisible(String key) {
        Boolean v = clientLog.visible.get(key);
        Control control = controls.get(key);
        return v != null ? v : control == null || control.isVisible();
    }

    /** 宿主：控件是否可用（设过的值，否则控件状态，默认可用）。 */
    public boolean isEnable(String key) {
        Boolean v = clientLog.enabled.get(key);
        Control control = controls.get(key);
        return v != null ? v : control == null || control.isEnable();
    }

    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public void updateView() {
        clientLog.updated.add("");
    }

    @Override
    public void updateView(String key) {
        clientLog.updated.add(key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        clientLog.controlMetadata.put(key, metadata);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public void download(String url) {
        clientLog.downloads.add(url);
    }

    @Override
    public void openUrl(String url) {
        clientLog.urls.add(url);
    }

    /** 关闭：beforeClosed，pageRelease，再把返回数据交给打开者插件的 closedCallBack。 */
    @Override
    public void close() {
        close(false);
    }

    /** 宿主：用户关闭页面；单据或基础资料有未保存的修改且插件未关掉检查时，先询问，回答 OK 才关闭。 */
    public void close(boolean byUser) {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        each(p -> p.beforeClosed(before));
        if (byUser && !"dynamic".equals(meta.getModel()) && before.isCheckDataChange() && model != null
                && model.isDataChanged()) {
            closeAsked = true;
            showConfirm(DATA_CHANGED_TIP, MessageBoxOptions.OKCancel);
            return;
        }
        release();
    }

    private void release() {
        EventObject e = new EventObject(this);
        each(p -> p.pageRelease(e));
        closed = true;
        if (parent != null) {
            parent.closedCallBack(showParameter.getCloseCallBack(), returnData);
        }
    }

    /** 宿主：点击工具栏项，交给各插件的 itemClick；元数据有同名操作时接着运行该操作。 */
    public void itemClick(String itemKey) {
        boolean isOperation = meta.operationType(itemKey) != null;
        ItemClickEvent evt = new ItemClickEvent(this, itemKey);
        each(p -> p.itemClick(evt));
        if (isOperation) {
            invokeOperation(itemKey);
        }
    }

    /** 宿主：点击控件（按钮、标签、字段按钮），交给控件登记的点击监听。 */
    public void click(String key) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("no control " + key + " on " + meta.getId());
        }
        control.fireClick();
    }

    /** 宿主：自定义控件发来的事件。 */
    public void fireCustomEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), eventName, eventArgs);
        each(p -> p.customEvent(args));
    }

    public String getFormId() {
        return meta.getId();
    }

    public ClientLog getClientLog() {
        return clientLog;
    }

    /** 由本视图打开的子视图（按打开顺序）。 */
    public List<FormView> getChildren() {
        return children;
    }

    /** 最近打开的子视图，没有为 null。 */
    public FormView getLastChild() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** preOpenForm 取消打开时的信息；打开了为 null。 */
    public String getCancelMessage() {
        return cancelMessage;
    }

    /** 插件实例（按元数据顺序）。 */
    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    @Override
    public String toString() {
        return "FormView{" + pageId + (closed ? ", closed" : "") + "}";
    }
}
