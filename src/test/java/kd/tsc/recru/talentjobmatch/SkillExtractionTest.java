/*
 * Checks skill extraction end to end through the host Driver. Each test starts from the same
 * seeded store: three skills, two talents, and the talents' job, project and performance records.
 * A test runs list operations on the selected rows, then reads back the saved
 * recru_extracted_skill rows. Skills are found through a skill's own label or one of its
 * alternative labels, so J2EE text yields Java and PMP yields 项目管理. The extracted helper turns the
 * stored rows into sorted owner|skill strings, so the assertions do not depend on the order in
 * which rows were saved.
 */
package kd.tsc.recru.talentjobmatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Driver;
import kd.bos.host.Store;
import kd.bos.mvc.list.ListView;

/**
 * 技能抽取：岗位画像与人才经历
 */
class SkillExtractionTest {

    private DynamicObject t1;
    private DynamicObject t2;

    @BeforeEach
    void reset() {
        // Clearing the store first keeps rows saved by one test, above all extracted skills, from
        // showing up in the next.
        Driver.reset();
        // The alternative labels are given as one string joined by a full-width comma; the tests
        // rely on J2EE alone leading to Java.
        Driver.seed("recru_skill", "preferred_label_zh", "Java", "alternative_labels_zh_tag", "J2EE，Java编程");
        // With an empty alternative list, SQL can only be found through its own label.
        Driver.seed("recru_skill", "preferred_label_zh", "SQL", "alternative_labels_zh_tag", "");
        Driver.seed("recru_skill", "preferred_label_zh", "项目管理", "alternative_labels_zh_tag", "PMP");
        t1 = Driver.seed("recru_talent", "name", "张三");
        t2 = Driver.seed("recru_talent", "name", "李四");
        // t1's past job gives Java from its title and SQL from its responsibility text.
        Driver.seed("recru_previous_job", "talent", t1.getPkValue(), "job_title", "Java工程师", "job_responsibility", "写SQL",
                "currently_employed", false);
        // This job is marked current, so its PMP must not yield 项目管理 in the talent extraction
        // tests.
        Driver.seed("recru_previous_job", "talent", t1.getPkValue(), "job_title", "项目经理", "job_responsibility", "PMP",
                "currently_employed", true);
        // t2's project text J2EE yields Java through the alternative label.
        Driver.seed("recru_previous_project", "talent", t2.getPkValue(), "role", "架构师", "project_name", "ERP",
                "project_exp", "J2EE");
        // SQL优化 yields SQL, and the row is stored with origin recru_history_performance.
        Driver.seed("recru_history_performance", "talent", t2.getPkValue(), "position", "DBA", "performance_comment", "SQL优化");
    }

    /** 已存的抽取结果：归属|技能，排序后 */
    private static List<String> extracted() {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : Store.list("recru_extracted_skill")) {
            // Requirement rows are keyed by requirement name and talent rows by talent name plus
            // origin table, so the same skill from two sources stays as two entries.
            String owner = row.getDynamicObject("occ_requirement") != null ? row.getString("occ_requirement.name")
                    : row.getString("talent.name") + "/" + row.getString("origin_table");
            rows.add(owner + "|" + row.getString("skill.preferred_label_zh"));
        }
        // Sorting the full strings puts 张三 before 李四 and, within one talent, history before
        // project, which is why index 2 in the last test is the performance row.
        Collections.sort(rows);
        return rows;
    }

    /**
     * Opens the talent list, selects the given keys and runs the operation; the view is returned
     * so callers can read its client log.
     */
    private ListView talents(String opKey, Object... pks) {
        ListView list = Driver.openList("recru_talent");
        Driver.select(list, pks);
        Driver.op(list, opKey);
        return list;
    }

    @Test
    void requirementsGetTheirSkillsAndReExtractionReplacesThem() {
        DynamicObject dev = Driver.seed("recru_custom_occ_req", "name", "Java开发", "position_responsibility", "熟悉J2EE与SQL");
        DynamicObject pm = Driver.seed("recru_custom_occ_req", "name", "经理", "position_responsibility", "持有PMP");
        // The text 接待 matches no skill, so this requirement adds no rows.
        DynamicObject desk = Driver.seed("recru_custom_occ_req", "name", "前台", "position_responsibility", "接待");
        ListView list = Driver.openList("recru_custom_occ_req");
        Driver.select(list, dev.getPkValue(), pm.getPkValue(), desk.getPkValue());
        Driver.op(list, "extract");
        // The second run must still leave three rows, so re-extraction replaces each requirement's
        // skills instead of appending to them.
        Driver.op(list, "extract");

        assertEquals("[Java开发|Java, Java开发|SQL, 经理|项目管理]", extracted().toString());
    }

    @Test
    void allSourcesOfSelectedTalentsButCurrentJobsAreExtracted() {
        DynamicObject newcomer = Driver.seed("recru_talent", "name", "王五");
        // newcomer has no source records and adds nothing, and t1's current job is skipped, which
        // leaves four rows.
        ListView list = talents("extractskills", t1.getPkValue(), t2.getPkValue(), newcomer.getPkValue());

        assertEquals("[张三/recru_previous_job|Java, 张三/recru_previous_job|SQL, 李四/recru_history_performance|SQL, "
                + "李四/recru_previous_project|Java]", extracted().toString());
        // The whole batch gives one success message, not one per talent.
        assertEquals(Collections.singletonList("extract skills success"), list.getClientLog().successes);
    }

    @Test
    void eachSingleSourceOperationAddsOnlyItsSource() {
        // Only t1 has jobs and only its non-current job counts, which gives two rows.
        talents("extractbyjob", t1.getPkValue(), t2.getPkValue());
        assertEquals("[张三/recru_previous_job|Java, 张三/recru_previous_job|SQL]", extracted().toString());

        // The job rows stay; the project run only adds t2's Java.
        talents("extractbyproject", t1.getPkValue(), t2.getPkValue());
        assertEquals("[张三/recru_previous_job|Java, 张三/recru_previous_job|SQL, 李四/recru_previous_project|Java]",
                extracted().toString());

        ListView list = talents("extractbyperformance", t2.getPkValue());
        // 4 = two job rows + one project row + one performance row.
        assertEquals(4, extracted().size());
        assertEquals("李四/recru_history_performance|SQL", extracted().get(2));
        assertEquals(Collections.singletonList("extract performance skills success"), list.getClientLog().successes);
    }
}
