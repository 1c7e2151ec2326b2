/*
 * 平台替身（stand-in）：列表视图。列出实体在库里的记录：setFilter、beforeCreateListDataProvider、按取数字段查询
 * （列表过滤参数与插件过滤，按插件或元数据 order 排序），beforePackageData，再逐行逐列 packageData。
 * 元数据 columns 的项：字符串为字段列；{"key":k,"type":"dynamictext"} 为动态文本列；
 * {"key":k,"type":"operation","items":[opKey...]} 为操作列。
 * 宿主方法（Driver 调用）：select、hyperlink、getRows、getRowData。
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.host.Metadata;
import kd.bos.host.Operations;
import kd.bos.host.Values;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 列表视图
 */
public class ListView extends FormView implements IListView {

    private final String entity;

    private final List<AbstractColumnDesc> columns = new ArrayList<>();

    private DynamicObjectCollection rowData = new DynamicObjectCollection();

    private final List<Map<String, Object>> rows = new ArrayList<>();

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private ListSelectedRow focusRow;

    private ListView(Metadata meta, ListShowParameter parameter, FormView parent, String entity) {
        super(meta, parameter, parent);
        this.entity = entity;
        JSONArray specs = meta.getRaw().getJSONArray("columns");
        for (int i = 0; specs != null && i < specs.size(); i++) {
            Object spec = specs.get(i);
            if (!(spec instanceof Map)) {
                String field = String.valueOf(spec);
                columns.add(new AbstractColumnDesc(field, field) { });
                continue;
            }
            JSONObject col = specs.getJSONObject(i);
            String key = col.getString("key");
            if ("operation".equals(col.getString("type"))) {
                JSONArray items = col.getJSONArray("items");
                columns.add(new ListOperationColumnDesc(key, items == null ? new ArrayList<>() : items.toJavaList(String.class)));
            } else if ("dynamictext".equals(col.getString("type"))) {
                columns.add(new DynamicTextColumnDesc(key));
            } else {
                columns.add(new AbstractColumnDesc(key, col.getString("field") == null ? key : col.getString("field")) { });
            }
        }
    }

    /**
     * 打开列表：表单标识有元数据（且不是 bos_list）时按它（其 entity 为列出的实体），否则按 billFormId 的元数据；
     * 插件为元数据的 listPlugins。
     */
    public static ListView open(ListShowParameter parameter, FormView parent) {
        String formId = parameter.getFormId();
        Metadata meta = formId == null || "bos_list".equals(formId) ? null : Metadata.find(formId);
        if (meta == null) {
            meta = Metadata.find(parameter.getBillFormId());
        }
        if (meta == null) {
            return null;
        }
        String entity = parameter.getBillFormId() != null ? parameter.getBillFormId() : meta.getEntity();
        ListView view = new ListView(meta, parameter, parent, entity);
        view.start(meta.getListPlugins());
        return view;
    }

    /** 列表没有数据包，只触发 afterCreateNewData。 */
    @Override
    protected void createData(EventObject e) {
        each(p -> p.afterCreateNewData(e));
    }

    @Override
    protected void bindData() {
        SetFilterEvent filterEvent = new SetFilterEvent(this, meta.getOrder());
        eachList(p -> p.setFilter(filterEvent));
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) showParameter).getListFilterParameter().getQFilters());
        if (filterEvent.getCustomQFilters() != null) {
            filters.addAll(filterEvent.getCustomQFilters());
        }
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        eachList(p -> p.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                : providerArgs.getListDataProvider();
        List<String> fieldColumns = new ArrayList<>();
        for (AbstractColumnDesc col : columns) {
            if (!(col instanceof DynamicTextColumnDesc) && !(col instanceof ListOperationColumnDesc)) {
                fieldColumns.add(col.getFieldKey());
            }
        }
        provider.setColumnFields(fieldColumns);
        Set<String> select = new LinkedHashSet<>();
        select.add("id");
        for (ListField field : provider.getListFields()) {
            select.add(field.getFieldName());
        }
        String orderBy = filterEvent.getOrderBy() == null ? "id" : filterEvent.getOrderBy();
        rowData = QueryServiceHelper.query(entity, String.join(",", select), filters.toArray(new QFilter[0]), orderBy);
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, rowData);
        eachList(p -> p.beforePackageData(before));
        rows.clear();
        for (DynamicObject data : rowData) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", data.get("id"));
            for (AbstractColumnDesc col : columns) {
                Object value = null;
                if (col instanceof ListOperationColumnDesc) {
                    List<OperationColItem> items = new ArrayList<>();
                    ((ListOperationColumnDesc) col).getOperationKeys().forEach(k -> items.add(new OperationColItem(k)));
                    value = items;
                } else if (!(col instanceof DynamicTextColumnDesc)) {
                    value = data.get(col.getFieldKey());
                }
                PackageDataEvent event = new PackageDataEvent(col, data, value);
                eachList(p -> p.packageData(event));
                row.put(col.getKey(), event.getFormatValue());
            }
            rows.add(row);
        }
        selectedRows.removeIf(r -> rows.stream().noneMatch(row -> Values.same(row.get("id"), r.getPrimaryKeyValue())));
    }

    private void eachList(Consumer<AbstractListPlugin> event) {
        each(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** 列表的数据动作：对勾选的记录执行；refresh 与成功的 delete 之后重新取数。 */
    @Override
    protected OperationResult doOperation(FormOperate operate) {
        // 刷新不处理勾选的记录（它们可能刚被删掉）
        boolean refresh = "refresh".equals(operate.getOperateType());
        OperationResult result = Operations.execute(meta.getId(), operate.getOperateKey(),
                refresh ? new Object[0] : selectedRows.getPrimaryKeyValues(), operate.getOption());
        if (refresh || "delete".equals(operate.getOperateType()) && result.isSuccess()) {
            bindData();
        }
        return result;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selectedRows);
        return copy;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusRow != null ? focusRow : selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    /** 宿主：勾选这些主键的行（替换原勾选）。 */
    public void select(Object... pks) {
        selectedRows.clear();
        focusRow = null;
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(key(pk)));
        }
    }

    /** 宿主：点击某行某字段的超链接；该行成为焦点与唯一勾选行，插件不取消时打开该记录。 */
    public void hyperlink(Object pk, String fieldName) {
        select(pk);
        focusRow = selectedRows.get(0);
        int index = -1;
        for (int i = 0; i < rowData.size(); i++) {
            if (Values.toLong(rowData.get(i).get("id")) == Values.toLong(pk)) {
                index = i;
            }
        }
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(this, fieldName, index, focusRow));
        eachList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId(entity);
            parameter.setPkId(focusRow.getPrimaryKeyValue());
            parameter.setStatus(OperationStatus.EDIT);
            showForm(parameter);
        }
    }

    private static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
    }

    /** 列出的行：列标识 -> 打包后的显示值（含 "id"）。 */
    public List<Map<String, Object>> getRows() {
        return rows;
    }

    /** 查询出的原始行。 */
    public DynamicObjectCollection getRowData() {
        return rowData;
    }
}
