/*
 * 平台替身（stand-in）：宿主驱动。示例、测试与运行作业的人用它代替客户端：置数据、设用户、打开表单与列表、
 * 勾选、改字段、点击、运行操作、点超链接与分录行、打开 F7、切换向导步骤、发自定义事件、回答确认框、关闭、上传附件、
 * 引入行，并读回视图显示过的内容（FormView.getClientLog() 等）。用法见 stubs/README.md。
 */
package kd.bos.host;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 宿主驱动
 */
public final class Driver {

    /** 上传附件在临时文件缓存中的保存秒数。 */
    private static final int ATTACHMENT_SECONDS = 3600;

    private Driver() {
    }

    /** 清空库、恢复缺省服务与会话（用户 1、组织 1）。 */
    public static void reset() {
        Store.reset();
        Services.reset();
        RequestContext.reset();
        Files.reset();
    }

    public static void setUser(long userId) {
        RequestContext.get().setCurrUserId(userId);
    }

    /** 保存一条记录：键值对交替给出；引用可给对象或主键，分录给 List&lt;Map&gt;。 */
    public static DynamicObject seed(String entity, Object... keyValues) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return seed(entity, values);
    }

    /** 保存一条记录并返回（已有主键）。 */
    public static DynamicObject seed(String entity, Map<String, Object> values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        fill(obj, values);
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    @SuppressWarnings("unchecked")
    private static void fill(DynamicObject obj, Map<String, Object> values) {
        Metadata meta = obj.getDataEntityType().getMeta();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (meta.getEntries().containsKey(e.getKey()) && e.getValue() instanceof List) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                for (Object row : (List<Object>) e.getValue()) {
                    fill(rows.addNew(), (Map<String, Object>) row);
                }
            } else {
                obj.set(e.getKey(), e.getValue());
            }
        }
    }

    /** 按标识打开表单（新建状态）。 */
    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    /** 按参数打开顶层表单（自定义参数、状态、BillShowParameter 的主键、ListShowParameter 打开列表）。 */
    public static FormView open(FormShowParameter parameter) {
        FormView view = FormView.open(parameter, null);
        if (view == null) {
            throw new IllegalArgumentException("no metadata for form " + parameter.getFormId());
        }
        return view;
    }

    /** 由 parent 打开子表单（同 parent.showForm），返回子视图；作业表单返回 null。 */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        int before = parent.getChildren().size();
        parent.showForm(parameter);
        return parent.getChildren().size() > before ? parent.getLastChild() : null;
    }

    /** 打开实体的列表。 */
    public static ListView openList(String entity) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(entity);
        return (ListView) open(parameter);
    }

    /** 勾选列表行（替换原勾选）。 */
    public static void select(FormView listView, Object... pks) {
        ((ListView) listView).select(pks);
    }

    /** 改字段值（分录字段为当前行），触发 propertyChanged。 */
    public static void set(FormView view, String key, Object value) {
        view.getModel().setValue(key, value);
    }

    /** 改分录某行的字段值。 */
    public static void set(FormView view, String key, Object value, int row) {
        view.getModel().setValue(key, value, row);
    }

    /** 点击控件（按钮、标签、矢量图标）。 */
    public static void click(FormView view, String key) {
        view.click(key);
    }

    /** 点击工具栏项（元数据有同名操作时接着运行它）。 */
    public static void itemClick(FormView view, String itemKey) {
        view.itemClick(itemKey);
    }

    /** 运行操作；beforeDoOperation 取消时为 null。 */
    public static OperationResult op(FormView view, String opKey) {
        return view.invokeOperation(opKey, OperateOption.create());
    }

    /** 点击列表行的超链接字段。 */
    public static void hyperlink(FormView listView, Object pk, String fieldName) {
        ((ListView) listView).hyperlink(pk, fieldName);
    }

    /** 点击分录某行的超链接单元格。 */
    public static void entryHyperlink(FormView view, String entryKey, String fieldName, int row) {
        EntryGrid grid = view.getControl(entryKey);
        grid.fireHyperLinkClick(fieldName, row);
    }

    /** 在分录表格里选中这些行（最后一行为焦点）并触发行点击；不给行号则清空选中。 */
    public static void rowClick(FormView view, String entryKey, int... rows) {
        EntryGrid grid = view.getControl(entryKey);
        int focus = rows.length == 0 ? -1 : rows[rows.length - 1];
        grid.selectRows(rows, focus);
        grid.fireRowClick(focus);
    }

    /** 打开基础资料字段的 F7：触发 beforeF7Select，返回插件改过的列表参数。 */
    public static ListShowParameter f7(FormView view, String fieldKey) {
        BasedataEdit edit = view.getControl(fieldKey);
        return edit.fireBeforeF7Select();
    }

    /** 切换向导步骤。 */
    public static void step(FormView view, String wizardKey, int index) {
        Wizard wizard = view.getControl(wizardKey);
        wizard.fireStepChange(index);
    }

    /** 自定义控件事件。 */
    public static void customEvent(FormView view, String key, String eventName, String eventArgs) {
        view.fireCustomEvent(key, eventName, eventArgs);
    }

    /** 回答视图上最近的确认框。 */
    public static void answer(FormView view, MessageBoxResult result) {
        view.answer(result);
    }

    /** 用户关闭页面（有未保存的修改时先询问，见 answer）。 */
    public static void close(FormView view) {
        view.close(true);
    }

    /** 下载引入模板：基础资料列 -> 下拉名称（kd.bos.host.Imports）。 */
    public static Map<String, List<String>> downloadTemplate(String formId) {
        return Imports.downloadTemplate(formId);
    }

    /** 批量引入行（字段 -> 值，基础资料给名称或编码），经 kd.bos.host.Imports。 */
    public static Imports.Result importRows(String formId, List<Map<String, Object>> rows) {
        return Imports.importRows(formId, rows);
    }

    /** 往附件面板上传一个文件：存入临时文件缓存，面板数据加一项 {name, url, size}。 */
    public static Map<String, Object> attach(FormView view, String panelKey, String fileName, byte[] content) {
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsFullUrl(fileName, new ByteArrayInputStream(content), ATTACHMENT_SECONDS);
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("name", fileName);
        attachment.put("url", url);
        attachment.put("size", content.length);
        AttachmentPanel panel = view.getControl(panelKey);
        panel.getAttachmentData().add(attachment);
        return attachment;
    }
}
