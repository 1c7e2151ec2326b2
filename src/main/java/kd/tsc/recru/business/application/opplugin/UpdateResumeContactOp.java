/*
 * Copies one email address onto a list of resumes. The email comes from the first entity of the
 * operation. The resume ids come from the resumeIdList option variable, read as a JSON array of
 * numbers. All matched resumes are written back in one update.
 */
package kd.tsc.recru.business.application.opplugin;

import com.alibaba.fastjson.JSON;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 更新简历联系方式操作：把表单填的电子邮件写到选项变量 resumeIdList 中的每份简历
 */
public class UpdateResumeContactOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Only the first data entity is read; any others in the operation are ignored.
        String email = e.getDataEntities()[0].getString("email");
        List<Long> resumeIdList = JSON.parseArray(getOption().getVariableValue("resumeIdList"), Long.class);
        HRBaseServiceHelper resumeHelper = new HRBaseServiceHelper(ResumeService.ENTITY_RESUME);
        // Ids with no stored resume are simply not loaded, and so not updated.
        DynamicObject[] resumes = resumeHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", resumeIdList)});
        for (DynamicObject resume : resumes) {
            resume.set("email", email);
        }
        resumeHelper.update(resumes);
    }
}
