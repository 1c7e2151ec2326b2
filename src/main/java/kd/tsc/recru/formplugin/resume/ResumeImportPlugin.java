/*
 * Adjusts the resume batch import in three ways. It hides several options on the import form when
 * the import context is set, reshapes each row's resume text before saving, and runs the save
 * under the resumeimport operation.
 */
package kd.tsc.recru.formplugin.resume;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.IFormView;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.util.ReflectionUtils;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 简历录入系统插件
 *
 */
public class ResumeImportPlugin extends BatchImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(ResumeImportPlugin.class);
    public static final int INIT_CAPACITY = 16;

    public ResumeImportPlugin() {
    }

    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        try {
            Field viewField = ctx.getClass().getDeclaredField("view"); // 这里要取到FormView
            // The view field is private to the context class, so it is read by reflection. If the
            // field is missing or unreadable, a warning is logged and setup continues with the
            // options still visible.
            ReflectionUtils.makeAccessible(viewField);

            try {
                IFormView formView = (FormView) viewField.get(ctx);
                formView.setVisible(false, new String[] { "radiofield1", "radiofield2", "keyfields", "usecustplabel", "usecustpvector" });
            } catch (IllegalAccessException e) {
                LOGGER.warn(e.getMessage());
            }
        } catch (NoSuchFieldException e) {
            LOGGER.warn(e.getMessage());
        }

        return super.setContext(rc, ctx, startArgs);
    }

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        if (rowdatas != null) {
            for (ImportBillData rowdata : rowdatas) {
                if (rowdata == null) {
                    continue;
                }

                final JSONObject data = rowdata.getData();
                // Rows lacking the resumetext key are saved as they came, with resumetxt and
                // resumetxt_tag left untouched.
                if ((data == null) || !data.containsKey("resumetext")) {
                    continue;
                }

                // The resumetext column is cut to its first 50 characters, while resumetxt_tag
                // receives the full text read before the cut, and resumetxt is cleared. For a
                // 120-character text, resumetext keeps 50 characters and resumetxt_tag keeps all
                // 120. A blank text leaves resumetext as it was.
                final String resumeText = data.getString("resumetext");
                if (!HRStringUtils.isBlank(resumeText)) {
                    if (resumeText.length() > 50) {
                        data.put("resumetext", resumeText.substring(0, 50));
                    } else {
                        data.put("resumetext", resumeText);
                    }
                }

                data.put("resumetxt", "");
                data.put("resumetxt_tag", resumeText);
            }
        }

        return super.save(rowdatas, logger);
    }

    @Override
    public AbstractOperateWebApi getSaveWebApi() {
        AbstractOperateWebApi saveWebApi = super.getSaveWebApi();
        // Every batch is saved through the resumeimport operation.
        saveWebApi.setOperationNumber("resumeimport");
        return saveWebApi;
    }

    protected int getBatchImportSize() {
        return 1;
    }

    protected boolean isForceBatch() {
        return false;
    }

}
