/*
 * 平台替身（stand-in）：批量引入插件基类。kd.bos.host.Imports 先调 setContext，再按 getBatchImportSize 分批调 save；
 * save 把各行转成数据包（基础资料按名称/编码查找，见 Imports.save）并经 getSaveWebApi 所给的操作保存。
 * 宿主入口（插件的受保护方法在宿主包外不可见）：saveBatch(rows, logger)、batchImportSize()。
 */
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.host.Imports;

/**
 * 批量引入插件
 */
public class BatchImportPlugin {

    private static final int DEFAULT_BATCH_SIZE = 100;

    private ImportContext context;

    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        this.context = ctx;
        return this;
    }

    /**
     * 保存一批行数据
     */
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        return Imports.save(context, rowdatas, logger, getSaveWebApi());
    }

    /**
     * 保存用的操作接口（缺省为引入实体的 save 操作）
     */
    public AbstractOperateWebApi getSaveWebApi() {
        return new AbstractOperateWebApi(context.getBillFormId()) {
        };
    }

    protected int getBatchImportSize() {
        return DEFAULT_BATCH_SIZE;
    }

    /**
     * 宿主入口：保存一批
     */
    public final ApiResult saveBatch(List<ImportBillData> rowdatas, ImportLogger logger) {
        return save(rowdatas, logger);
    }

    /**
     * 宿主入口：每批行数
     */
    public final int batchImportSize() {
        return getBatchImportSize();
    }
}
