/*
 * Marks every imported resume in the operation as a text import and enabled; the operation's own
 * save stores them.
 */
package kd.tsc.recru.business.application.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.tsc.recru.common.enums.airecruit.agent.GenerationTypeEnum;

/**
 * 简历导入操作：导入的简历记为文本导入并启用，随后由操作保存
 */
public class ResumeImportOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject resume : e.getDataEntities()) {
            resume.set("generationtype", GenerationTypeEnum.TEXT_IMPORT.getCode());
            resume.set("enable", "1");
        }
    }
}
