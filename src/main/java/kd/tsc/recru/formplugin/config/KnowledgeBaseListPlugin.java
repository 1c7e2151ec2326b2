/*
 * Handles knowledge base list operations after they finish, acting on the rows selected in the
 * list. Delete operations clear the label mappings for the selected ids in the occupation or skill
 * knowledge base. Add operations look up the selected source occupations or skills and report
 * those already present in the knowledge base. They then pass the remaining ids to
 * KnowledgeService twice, once for preferred labels and once for alternative labels. The
 * existing-entry check and both adds are driven by the same id list built at the start.
 */
package kd.tsc.recru.formplugin.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.domain.pjmatch.Knowledge.KnowledgeService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 本体库list插件
 */
public class KnowledgeBaseListPlugin extends AbstractListPlugin {

    private static final Log LOG = LogFactory.getLog(KnowledgeBaseListPlugin.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        IListView view = (IListView) getView();
        // Selected primary keys are converted to longs through their string form before any
        // operation key is checked. A non-numeric key therefore throws NumberFormatException
        // before any branch is chosen.
        List<Long> idList = Arrays.stream(view.getSelectedRows().getPrimaryKeyValues()).map(p -> Long.parseLong(String.valueOf(p))).collect(Collectors.toList());
        KnowledgeService knowledgeService = KnowledgeService.getInstance();

        // The branches are separate ifs rather than else-ifs, but a given operation key matches at
        // most one of them.
        if ("deleteoccupationkbasedata".equals(operateKey)) {
            knowledgeService.clearOldLabelMappings("recru_occupationkbase",idList);
            view.showSuccessNotification("delete knowledge base success");
        }
        if ("deleteskillkbasedata".equals(operateKey)) {
            knowledgeService.clearOldLabelMappings("recru_skillkbase",idList);
            view.showSuccessNotification("delete knowledge base success");
        }
        //添加职位库
        if ("addoccupationkbase".equals(operateKey)) {
            HRBaseServiceHelper occupationHelper = new HRBaseServiceHelper("recru_occupation");
            // Reads source_uri and the Chinese preferred label of the selected occupations. The
            // label is used only for the "already in knowledge base" message.
            DynamicObject[] occupationDys = occupationHelper.query("source_uri,preferred_label_zh", new QFilter[]{new QFilter("id", "in", idList)});
            List<String> sourceUri = Arrays.stream(occupationDys).map(p -> p.getString("source_uri")).collect(Collectors.toList());
            HRBaseServiceHelper occupationKBaseHelper = new HRBaseServiceHelper("recru_occupationkbase");
            // Finds knowledge base rows whose occupation has one of those URIs and collects that
            // occupation's id. distinct drops repeats when several rows point at the same
            // occupation.
            DynamicObject[] occupationIdDys = occupationKBaseHelper.query("occupation.id", new QFilter[]{new QFilter("occupation.source_uri", "in", sourceUri)});
            List<Long> existOccupationIds = Arrays.stream(occupationIdDys).map(p -> p.getLong("occupation.id")).distinct().collect(Collectors.toList());
            LOG.info("exitOccupationIds:{}", existOccupationIds);
            //获取已经存在的职位
            if (existOccupationIds!=null&&!existOccupationIds.isEmpty()){
                // Names are reported only for selected rows whose own id is among the found ids.
                List<String> existOccupationNameList = Arrays.stream(occupationDys).filter(p->existOccupationIds.contains(p.getLong("id"))).map(p -> p.getString("preferred_label_zh")).collect(Collectors.toList());
                if (!existOccupationNameList.isEmpty()){
                    view.showSuccessNotification("already in knowledge base:"+String.join(",",existOccupationNameList));
                }
            }
            ArrayList<Long> resultIds = new ArrayList<>(idList);
            // Removes the found ids from a copy of the selection: selected [10, 11, 12] with 11
            // already present gives [10, 12]. Found ids that were not selected have no effect, and
            // an empty result still reaches both add calls.
            resultIds.removeAll(existOccupationIds);
            //添加首选本体
            DynamicObject preferredKnowledgeConfig = knowledgeService.getKnowledgeConfig("occupation", "preferred_label_zh");
            // Preferred labels are added from "preferred_label_zh" with flag false, then
            // alternatives from "alternative_labels_zh_tag" with flag true. Both calls copy from
            // recru_occupation records into recru_occupationkbase.
            knowledgeService.addLabelToKnowledgeBase(preferredKnowledgeConfig,"recru_occupationkbase","recru_occupation",resultIds,"occupation","preferred_label_zh",false);
            //添加替代本体
            DynamicObject alternativeKnowledgeConfig = knowledgeService.getKnowledgeConfig("occupation","alternative_labels_zh");
            knowledgeService.addLabelToKnowledgeBase(alternativeKnowledgeConfig, "recru_occupationkbase", "recru_occupation", resultIds, "occupation", "alternative_labels_zh_tag",true);
            view.showSuccessNotification("add knowledge base success");
        }
        //添加技能库
        if ("addskillkbase".equals(operateKey)) {
            HRBaseServiceHelper skillHelper = new HRBaseServiceHelper("recru_skill");
            DynamicObject[] skillDys = skillHelper.query("source_uri,preferred_label_zh", new QFilter[]{new QFilter("id", "in", idList)});
            List<String> sourceUri = Arrays.stream(skillDys).map(p -> p.getString("source_uri")).collect(Collectors.toList());
            HRBaseServiceHelper skillKBaseHelper = new HRBaseServiceHelper("recru_skillkbase");
            DynamicObject[] skillIdDys = skillKBaseHelper.query("skill.id", new QFilter[]{new QFilter("skill.source_uri", "in", sourceUri)});
            // This branch has no distinct, unlike the occupation branch. Repeated ids do not
            // change the outcome, because removeAll drops every matching entry and contains
            // ignores how often an id occurs.
            List<Long> existSkillIds = Arrays.stream(skillIdDys).map(p -> p.getLong("skill.id")).collect(Collectors.toList());
            LOG.info("exitSkillIds:{}", existSkillIds);
            //获取已经存在的技能
            if (existSkillIds!=null&&!existSkillIds.isEmpty()){
                List<String> existSkillNameList = Arrays.stream(skillDys).filter(p->existSkillIds.contains(p.getLong("id"))).map(p -> p.getString("preferred_label_zh")).collect(Collectors.toList());
                if (!existSkillNameList.isEmpty()){
                    view.showSuccessNotification("already in knowledge base:"+String.join(",",existSkillNameList));
                }
            }
            ArrayList<Long> resultIds = new ArrayList<>(idList);
            resultIds.removeAll(existSkillIds);
            //添加首选本体
            DynamicObject preferredKnowledgeConfig = knowledgeService.getKnowledgeConfig("skill", "preferred_label_zh");
            // Uses the same two-step add as for occupations, here on recru_skillkbase from
            // recru_skill records.
            knowledgeService.addLabelToKnowledgeBase(preferredKnowledgeConfig, "recru_skillkbase", "recru_skill", resultIds, "skill", "preferred_label_zh", false);
             //添加替代本体
            DynamicObject alternativeKnowledgeConfig = knowledgeService.getKnowledgeConfig("skill", "alternative_labels_zh");
            knowledgeService.addLabelToKnowledgeBase(alternativeKnowledgeConfig, "recru_skillkbase", "recru_skill", resultIds, "skill", "alternative_labels_zh_tag", true);
            view.showSuccessNotification("add knowledge base success");
        }

    }
}
