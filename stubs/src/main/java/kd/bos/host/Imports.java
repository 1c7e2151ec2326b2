/*
 * 平台替身（stand-in）：批量引入（行以数据给出，不经表格文件）。
 * 表单元数据里可写 "import": {"plugin": "<BatchImportPlugin 子类>", "templatePlugins": ["<ImportTemplateListener 实现>"]}。
 *   downloadTemplate(formId)：基础资料列（ref: 字段）先给被引用实体全部记录的名称，再触发模板插件 beforeSetBaseData，
 *     返回 列标识 -> 下拉名称列表。
 *   importRows(formId, rows)：造引入界面视图（bos_importentity）与 ImportContext，调引入插件 setContext，
 *     按 getBatchImportSize 分批调 save；返回 Result（引入界面视图、按行的错误）。
 *   save(...)（BatchImportPlugin.save 调用）：基础资料字段的字符串值按名称或编码查找主键，触发表单插件
 *     queryImportBasedata；恰好一条则写入，否则该行记错误不保存；其余行造数据包经操作接口保存。
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.form.plugin.BeforeDownloadImportTemplateEvent;
import kd.bos.form.plugin.ImportTemplateListener;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 批量引入
 */
public final class Imports {

    public static final String IMPORT_FORM = "bos_importentity";

    private static final String REF_PREFIX = "ref:";

    private Imports() {
    }

    /**
     * 下载引入模板：返回基础资料列的下拉数据
     */
    public static Map<String, List<String>> downloadTemplate(String formId) {
        Metadata meta = Metadata.get(formId);
        Metadata entity = meta.entityMeta();
        Map<String, List<String>> dropDowns = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : entity.getFields().entrySet()) {
            if (field.getValue().startsWith(REF_PREFIX)) {
                List<String> names = new ArrayList<>();
                for (DynamicObject row : QueryServiceHelper.query(field.getValue().substring(REF_PREFIX.length()), "name", null)) {
                    names.add(row.getString("name"));
                }
                dropDowns.put(field.getKey(), names);
            }
        }
        BeforeDownloadImportTemplateEvent evt = new BeforeDownloadImportTemplateEvent(formId, dropDowns);
        JSONArray listeners = importConfig(meta).getJSONArray("templatePlugins");
        if (listeners != null) {
            for (Object cls : listeners) {
                ((ImportTemplateListener) newInstance(String.valueOf(cls))).beforeSetBaseData(evt);
            }
        }
        return dropDowns;
    }

    /**
     * 引入行数据（字段标识 -> 值；基础资料字段给名称或编码）
     */
    public static Result importRows(String formId, List<Map<String, Object>> rows) {
        String pluginClass = importConfig(Metadata.get(formId)).getString("plugin");
        BatchImportPlugin plugin = pluginClass == null ? new BatchImportPlugin() : (BatchImportPlugin) newInstance(pluginClass);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(IMPORT_FORM);
        parameter.setCustomParam("BillFormId", formId);
        FormView view = new FormView(Metadata.get(IMPORT_FORM), parameter, null) {
        };
        plugin.setContext(RequestContext.get(), new ImportContext(view, formId), new ArrayList<>());
        ImportLogger logger = new ImportLogger();
        int batchSize = Math.max(1, plugin.batchImportSize());
        List<ImportBillData> batch = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            batch.add(new ImportBillData(new JSONObject(new LinkedHashMap<>(rows.get(i))), i));
            if (batch.size() == batchSize || i == rows.size() - 1) {
                plugin.saveBatch(batch, logger);
                batch = new ArrayList<>();
            }
        }
        return new Result(view, logger);
    }

    /**
     * 保存一批：查找基础资料、触发 queryImportBasedata、造数据包并经操作接口保存
     */
    public static ApiResult save(ImportContext ctx, List<ImportBillData> rows, ImportLogger logger, AbstractOperateWebApi webApi) {
        Metadata form = Metadata.get(ctx.getBillFormId());
        Metadata entity = form.entityMeta();
        List<AbstractBillPlugIn> billPlugins = new ArrayList<>();
        for (String cls : form.getPlugins()) {
            Object plugin = newInstance(cls);
            if (plugin instanceof AbstractBillPlugIn) {
                billPlugins.add((AbstractBillPlugIn) plugin);
            }
        }
        List<DynamicObject> objs = new ArrayList<>();
        for (ImportBillData row : rows) {
            DynamicObject obj = toObject(form.getEntity(), entity, row, billPlugins, logger);
            if (obj != null) {
                objs.add(obj);
            }
        }
        if (objs.isEmpty()) {
            return ApiResult.fail("没有可保存的数据");
        }
        return webApi.execute(objs.toArray(new DynamicObject[0]));
    }

    private static DynamicObject toObject(String entityId, Metadata entity, ImportBillData row,
            List<AbstractBillPlugIn> billPlugins, ImportLogger logger) {
        JSONObject data = row.getData();
        Map<BasedataItem, List<Object>> searchResult = new LinkedHashMap<>();
        for (Map.Entry<String, Object> value : data.entrySet()) {
            String type = entity.fieldType(value.getKey());
            if (type != null && type.startsWith(REF_PREFIX) && value.getValue() instanceof String) {
                String refEntity = type.substring(REF_PREFIX.length());
                QFilter filter = new QFilter("name", "=", value.getValue()).or(new QFilter("number", "=", value.getValue()));
                List<Object> ids = QueryServiceHelper.queryPrimaryKeys(refEntity, new QFilter[]{filter}, null, -1);
                searchResult.put(new BasedataItem(refEntity, value.getKey(), value.getValue()), new ArrayList<>(ids));
            }
        }
        if (!searchResult.isEmpty()) {
            QueryImportBasedataEventArgs args = new QueryImportBasedataEventArgs(row, searchResult);
            for (AbstractBillPlugIn plugin : billPlugins) {
                plugin.queryImportBasedata(args);
            }
        }
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entityId);
        for (Map.Entry<String, Object> value : data.entrySet()) {
            obj.set(value.getKey(), value.getValue());
        }
        boolean ok = true;
        for (Map.Entry<BasedataItem, List<Object>> found : searchResult.entrySet()) {
            BasedataItem item = found.getKey();
            List<Object> ids = found.getValue();
            if (ids != null && ids.size() == 1) {
                obj.set(item.getFieldKey(), ids.get(0));
            } else {
                ok = false;
                logger.log(row.getRowIndex(), String.format(ids == null || ids.isEmpty() ? "%s：未找到基础资料“%s”"
                        : "%s：“%s”匹配到多条基础资料", item.getFieldKey(), item.getSearchValue()));
            }
        }
        return ok ? obj : null;
    }

    private static JSONObject importConfig(Metadata meta) {
        JSONObject config = meta.getRaw().getJSONObject("import");
        return config == null ? new JSONObject() : config;
    }

    private static Object newInstance(String cls) {
        try {
            return Class.forName(cls).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("import plugin " + cls + ": " + e, e);
        }
    }

    /**
     * 引入结果
     */
    public static class Result {

        private final FormView view;

        private final ImportLogger logger;

        public Result(FormView view, ImportLogger logger) {
            this.view = view;
            this.logger = logger;
        }

        /**
         * 引入界面视图（引入插件隐藏的选项可用 isVisible 读回）
         */
        public FormView getView() {
            return view;
        }

        /**
         * 行号（从 0 起） -> 失败原因
         */
        public Map<Integer, List<String>> getErrors() {
            return logger.getErrors();
        }
    }
}
