/*
 * Turns selected talents' past work records into skill extraction tasks. The list operation key
 * decides which sources are read; the build methods query previous jobs, previous projects or
 * performance reviews for the selected talents and append one string map per record to a shared
 * list. Every map has the same five keys (talent_id, origin_table, origin_id, original_job_title
 * and original_job), so the sources can be mixed in one batch. The filled list goes to
 * TalentJobMatchService.extractSkill in a single call, after which a success notification is
 * shown.
 */
package kd.tsc.recru.formplugin.talentjobmatch;

import java.util.ArrayList;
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
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.domain.pjmatch.TalentJobMatchService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 人员信息列表事件插件
 *
 */
public class PersonInfoList extends AbstractListPlugin {

    private static final Log LOG = LogFactory.getLog(PersonInfoList.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        TalentJobMatchService talentJobMatchService = new TalentJobMatchService();
        IListView view = (IListView) this.getView();
        // Selected primary keys are parsed to longs through their text form. The filter on
        // talent.id built from them is shared by every build method, so all queries are limited to
        // the same selected talents.
        List<Long> talentIds = Arrays.stream(view.getSelectedRows().getPrimaryKeyValues()).map(p -> Long.parseLong(String.valueOf(p))).collect(Collectors.toList());
        // 构造过滤器
        QFilter qFilter = new QFilter("talent.id", "in", talentIds);
        //抽取经历技能
        if ("extractskills".equals(operateKey)) {
            // The combined operation fills one list in the fixed order jobs, projects,
            // performances, so extractSkill receives all three sources of each talent in a single
            // batch.
            List<Map<String,String>> inputParams = new ArrayList<>();
            // 构造工作经历工作任务
            buildJob(qFilter, inputParams);
            // 构造项目经历工作任务
            buildProject(qFilter, inputParams);
            // 构造绩效评价工作任务
            buildPerformance(qFilter, inputParams);
            // extractSkill is called even when the list is empty because none of the selected
            // talents has matching records; the notification follows only if the call returns
            // without throwing.
            talentJobMatchService.extractSkill(inputParams);
            view.showSuccessNotification("extract skills success");
        }
        //抽取工作经历技能
        if ("extractbyjob".equals(operateKey)) {
            List<Map<String,String>> inputParams = new ArrayList<>();
            // 构造工作经历工作任务
            buildJob(qFilter, inputParams);
            talentJobMatchService.extractSkill(inputParams);
            view.showSuccessNotification("extract job skills success");
        }
        //抽取项目经历技能
        if ("extractbyproject".equals(operateKey)) {
            List<Map<String,String>> inputParams = new ArrayList<>();
            // 构造项目经历工作任务
            buildProject(qFilter, inputParams);
            talentJobMatchService.extractSkill(inputParams);
            view.showSuccessNotification("extract project skills success");
        }
        //抽取绩效评价技能
        if ("extractbyperformance".equals(operateKey)) {
            List<Map<String,String>> inputParams = new ArrayList<>();
            // 构造绩效评价工作任务
            buildPerformance(qFilter, inputParams);
            talentJobMatchService.extractSkill(inputParams);
            view.showSuccessNotification("extract performance skills success");
        }
    }

    /**
     * Adds one task per previous job of the selected talents, with job_title as the title and
     * job_responsibility as the text.
     */
    private void buildJob(QFilter qFilter,List<Map<String,String>> inputParams){
        // 获取工作经历信息
        HRBaseServiceHelper previousJobHelper = new HRBaseServiceHelper("recru_previous_job");
        // Both filters are passed together, so only records of selected talents whose
        // currently_employed flag is false are read; a current job never becomes a task.
        DynamicObject[] previousJobDys = previousJobHelper.query("job_title,job_responsibility,talent", new QFilter[]{qFilter,new QFilter("currently_employed", "=", false)});
        if (previousJobDys != null && previousJobDys.length > 0) {
            for (DynamicObject previousJobDy : previousJobDys) {
                // 创建一个 Map 对象
                Map<String, String> map = new HashMap<>();
                long talentId = previousJobDy.getLong("talent.id");
                // 将参数添加到 Map 中
                map.put("talent_id", String.valueOf(talentId));
                map.put("origin_table", "recru_previous_job");
                // origin_table and origin_id together identify the source record, since the same
                // talent can yield many tasks from different tables.
                map.put("origin_id", String.valueOf(previousJobDy.getLong("id")));
                map.put("original_job_title", previousJobDy.getString("job_title"));
                map.put("original_job", previousJobDy.getString("job_responsibility"));
                // 打印 Map 对象
                LOG.info("previousJobDy map :{}",map);
                // 加入待抽取的工作任务
                inputParams.add(map);
            }
        }
    }

    /**
     * Adds one task per previous project, with role as the title and five project fields joined
     * into one labelled text as the description.
     */
    private void buildProject(QFilter qFilter,List<Map<String,String>> inputParams){
        // 获取项目经历信息
        HRBaseServiceHelper previousProjectHelper = new HRBaseServiceHelper("recru_previous_project");
        DynamicObject[] previousProjectDys = previousProjectHelper.query("role,project_name,project_type,project_exp," +
                "project_responsibility,project_performace,talent", new QFilter[]{qFilter});
        if (previousProjectDys != null && previousProjectDys.length > 0) {
            for (DynamicObject previousProjectDy : previousProjectDys) {
                // 创建一个 Map 对象
                Map<String, String> map = new HashMap<>();
                long talentId = previousProjectDy.getLong("talent.id");
                // 将参数添加到 Map 中
                map.put("talent_id", String.valueOf(talentId));
                map.put("origin_table", "recru_previous_project");
                map.put("origin_id", String.valueOf(previousProjectDy.getLong("id")));
                map.put("original_job_title", previousProjectDy.getString("role"));
                // Each value follows its bracketed label with no separator between pairs; for
                // example, name Alpha and type Web give [project_name]: Alpha[project_type]: Web
                // and so on. If getString returns null, StringBuilder appends the text null.
                StringBuilder projectExp = new StringBuilder();
                projectExp.append("[project_name]: ");
                projectExp.append(previousProjectDy.getString("project_name"));
                projectExp.append("[project_type]: ");
                projectExp.append(previousProjectDy.getString("project_type"));
                projectExp.append("[project_exp]: ");
                projectExp.append(previousProjectDy.getString("project_exp"));
                projectExp.append("[project_responsibility]: ");
                projectExp.append(previousProjectDy.getString("project_responsibility"));
                projectExp.append("[project_performace]: ");
                projectExp.append(previousProjectDy.getString("project_performace"));
                map.put("original_job", projectExp.toString());
                // 打印 Map 对象
                LOG.info("previousProjectDy map :{}",map);
                // 加入待抽取的工作任务
                inputParams.add(map);
            }
        }
    }

    /**
     * Adds one task per historical performance record, with position as the title and
     * performance_comment as the text; unlike jobs, no record is excluded beyond the talent
     * filter.
     */
    private void buildPerformance(QFilter qFilter,List<Map<String,String>> inputParams){
        // 获取绩效评价信息
        HRBaseServiceHelper historyPerformanceHelper = new HRBaseServiceHelper("recru_history_performance");
        DynamicObject[] historyPerformanceDys = historyPerformanceHelper.query("position,performance_comment,talent", new QFilter[]{qFilter});
        if (historyPerformanceDys != null && historyPerformanceDys.length > 0) {
            for (DynamicObject historyPerformanceDy : historyPerformanceDys) {
                // 创建一个 Map 对象
                Map<String, String> map = new HashMap<>();
                long talentId = historyPerformanceDy.getLong("talent.id");
                // 将参数添加到 Map 中
                map.put("talent_id", String.valueOf(talentId));
                map.put("origin_table", "recru_history_performance");
                map.put("origin_id", String.valueOf(historyPerformanceDy.getLong("id")));
                map.put("original_job_title", historyPerformanceDy.getString("position"));
                map.put("original_job", historyPerformanceDy.getString("performance_comment"));
                // 打印 Map 对象
                LOG.info("historyPerformanceDy map :{}",map);
                // 加入待抽取的工作任务
                inputParams.add(map);
            }
        }
    }
}
