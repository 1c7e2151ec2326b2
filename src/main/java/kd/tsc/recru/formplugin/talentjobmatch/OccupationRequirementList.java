/*
 * Reacts to the extract operation on the occupation requirement list. For every selected row it
 * loads the recru_custom_occ_req record and starts the skill extraction workflow through
 * TalentJobMatchService, passing the record's name, its position_responsibility and its id; all
 * other operations do nothing.
 */
package kd.tsc.recru.formplugin.talentjobmatch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.recru.business.domain.pjmatch.TalentJobMatchService;

/**
 * 岗位画像列表事件插件
 *
 */
public class OccupationRequirementList extends AbstractListPlugin {

    private static final Log LOG = LogFactory.getLog(OccupationRequirementList.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        IListView view = (IListView) this.getView();
        // Primary keys arrive as objects, so each one is turned into text and parsed as a long.
        // This runs for every operation, not just extract, and a key that is not numeric makes
        // parseLong throw.
        List<Long> requirementIdList = Arrays.stream(view.getSelectedRows().getPrimaryKeyValues()).map(p -> Long.parseLong(String.valueOf(p))).collect(Collectors.toList());
        if ("extract".equals(operateKey)) {
            for (Long requirementId : requirementIdList) {
                // 获取当前行数据
                DynamicObject occReq = BusinessDataServiceHelper.loadSingle(requirementId, "recru_custom_occ_req");
                LOG.info("开始调用岗位画像抽取工作流: {}",occReq.getString("name"));
                //调用能力抽取工作流
                TalentJobMatchService talentJobMatchService = new TalentJobMatchService();
                Map<String, Object> inputParams = new HashMap<>();
                inputParams.put("original_job_title", occReq.getString("name"));
                inputParams.put("original_job", occReq.getString("position_responsibility"));
                inputParams.put("main_task_id", "");
                inputParams.put("child_task_id", "");
                // Requirements are handled one at a time in selection order, each with a new
                // service instance and parameter map; the record id is passed as a decimal string.
                inputParams.put("occ_requirement_id",String.valueOf(requirementId));
                talentJobMatchService.invokeSkillExtractionWorkflow(occReq.getString("name"), inputParams);
                LOG.info("调用岗位画像抽取工作流成功: {}", occReq.getString("name"));
            }
        }
    }

}
