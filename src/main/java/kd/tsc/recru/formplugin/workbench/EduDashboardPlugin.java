/*
 * Fills an education workbench page with usage figures for every user who holds the recru_student
 * role. After data binding the labels are first reset to zero. Students are then loaded from
 * bos_user, and their resume optimization and mock interview records are fetched by creator. The
 * same three arrays feed both the headline labels and the studentlist entry, where each student
 * gets a row with counts and the latest time of each activity. With no students the method returns
 * right after the reset, so every label stays at zero.
 */
package kd.tsc.recru.formplugin.workbench;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

public class EduDashboardPlugin extends AbstractFormPlugin {

    /**
     * 绑定数据后加载看板及学生列表
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Resetting first means the labels never keep stale text, and the early return below can
        // leave them as they are.
        this.initBoard();
        //获得学生列表
        DynamicObject[] studentList = this.getStudentList();
        if (studentList == null || studentList.length == 0) {
            return;
        }

        // The record queries are limited to these ids, so every creator found later is one of the
        // listed students.
        List<Long> userIds = Arrays.stream(studentList).map(student -> student.getLong("id")).collect(Collectors.toList());
        //获得学生简历优化记录
        DynamicObject[] optRecords = this.getOptRecords(userIds);
        //获得学生模拟面试记录
        DynamicObject[] interviewList = this.getInterviews(userIds);

        //初始化看板数据
        this.showPopulationData(studentList, optRecords, interviewList);
        //初始化学生总结列表数据
        this.showStudentSummaryList(studentList, optRecords, interviewList);


    }


    /**
     * Writes the four headline figures: the number of students, the share of students with at
     * least one record of either kind, that share as a count pair, and the record totals.
     */
    private void showPopulationData(DynamicObject[] studentList, DynamicObject[] optRecords, DynamicObject[] interviewList) {
        if (studentList == null || studentList.length == 0) {
            return;
        }
        //1.显示入学人数
        Label enrollment = this.getView().getControl("enrollment");
        enrollment.setText(String.valueOf(studentList.length));

        //2.显示使用率
        Set<Long> optUserIds = Arrays.stream(optRecords).map(optRecord -> optRecord.getLong("creator.id")).collect(Collectors.toSet());
        Set<Long> interviewUserIds = Arrays.stream(interviewList).map(interview -> interview.getLong("creator.id")).collect(Collectors.toSet());
        Set<Long> allPracticeUserIds = new HashSet<>(16);
        allPracticeUserIds.addAll(optUserIds);
        allPracticeUserIds.addAll(interviewUserIds);
        // The union set counts a student once even when they have records of both kinds. The ratio
        // is rounded half up to two decimals: 3 of 7 students gives 0.4285, which becomes 0.43
        // and is shown as 43%. The length check above keeps the divisor above zero.
        BigDecimal practiceRateNum = BigDecimal.valueOf(allPracticeUserIds.size()).divide(BigDecimal.valueOf(studentList.length), 2, RoundingMode.HALF_UP);
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMaximumFractionDigits(0);
        String practiceRate = numberFormat.format(practiceRateNum.doubleValue());
        Label practiceRateLbl = this.getView().getControl("practicerate");
        practiceRateLbl.setText(practiceRate);
        Label useDetailLbl = this.getView().getControl("usedetail");
        // Shows the raw fraction behind the percentage, for example (3/7).
        String useDetail = MessageFormat.format("({0}/{1})", allPracticeUserIds.size(), studentList.length);
        useDetailLbl.setText(useDetail);
        //3.全案例操作次数
        Label allUseCountLbl = this.getView().getControl("allusecount");
        // Totals count records, not students, so one student with five optimizations adds five.
        allUseCountLbl.setText(String.valueOf(optRecords.length + interviewList.length));

        //4.简历优化操作次数
        Label optCountLbl = this.getView().getControl("optcount");
        optCountLbl.setText(String.valueOf(optRecords.length));


    }


    /**
     * 显示学生操作记录对应的操作次数和最后操作时间
     *
     * @param studentList   学生列表
     * @param optRecords    简历优化记录
     * @param interviewList 模拟面试记录
     */
    private void showStudentSummaryList(DynamicObject[] studentList, DynamicObject[] optRecords, DynamicObject[] interviewList) {
        // Adds one studentlist row per student. Students with records come first, in the hash
        // set's iteration order, and the rest follow in query order, so rows are not sorted by
        // name or id.
        List<Long> userIds = Arrays.stream(studentList).map(student -> student.getLong("id")).collect(Collectors.toList());
        //构造存在操作记录的用户的数据
        Set<Long> optUserIds = Arrays.stream(optRecords).map(optRecord -> optRecord.getLong("creator.id")).collect(Collectors.toSet());
        Set<Long> interviewUserIds = Arrays.stream(interviewList).map(interview -> interview.getLong("creator.id")).collect(Collectors.toSet());
        Set<Long> allPracticeUserIds = new HashSet<>(16);
        allPracticeUserIds.addAll(optUserIds);
        allPracticeUserIds.addAll(interviewUserIds);

        //构造不存在操作记录的用户的数据
        List<Long> noPracticeStudentId = new ArrayList<>(userIds);
        // Removing the practising ids leaves exactly the students with neither kind of record.
        noPracticeStudentId.removeAll(allPracticeUserIds);

        //所有用户的id
        List<Long> allStudentIds = new ArrayList<>(userIds.size());
        allStudentIds.addAll(allPracticeUserIds);
        allStudentIds.addAll(noPracticeStudentId);


        //将学生列表按照主键id维度构造key-value形式的字典
        Map<Long, Map<String, Object>> userInfoMap = Arrays.stream(studentList).collect(Collectors.toMap(student -> student.getLong("id"), student -> {
            Map<String, Object> map = new HashMap<>(16);
            map.put("name", student.getString("name"));
            map.put("number", student.getString("number"));

            // major is taken from the position of the user's first entry row, or is an empty
            // string when the user has no entry rows.
            DynamicObjectCollection entry = student.getDynamicObjectCollection("entryentity");
            if (entry != null && entry.size() > 0) {
                map.put("major", entry.get(0).getString("position"));
            } else {
                map.put("major", "");
            }
            return map;
        }, (map1, map2) -> map1));

        //将简历优化按照用户维度进行构造key-value字典
        Map<Long, List<DynamicObject>> optRecordMap = Arrays.stream(optRecords).collect(Collectors.groupingBy(optRecord -> optRecord.getLong("creator.id")));
        //将模拟面试按照用户维度进行构造key-value字典
        Map<Long, List<DynamicObject>> interviewRecordMap = Arrays.stream(interviewList).collect(Collectors.groupingBy(interview -> interview.getLong("creator.id")));

        // Rows are appended with addNew, and this method never clears the entry first.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("studentlist");
        for (Long userId : allStudentIds) {
            //创建新的分录
            final DynamicObject entry = entryEntity.addNew();
            //设置姓名、学号、专业
            entry.set("name", userInfoMap.get(userId).get("name"));
            entry.set("studentid", userInfoMap.get(userId).get("number"));
            entry.set("major", userInfoMap.get(userId).get("major"));
            //设置简历优化相关列，包括简历优化次数和简历优化最后操作时间
            List<DynamicObject> optRecordList = optRecordMap.getOrDefault(userId, Collections.emptyList());
            entry.set("resumeoptcount", optRecordList.size());
            // The latest createtime among a student's records fills lastoptdate. With no records
            // the Optional is empty, so the date column is left unset while the count is written
            // as 0.
            Optional<DynamicObject> latestOptRecord = optRecordList.stream().max(Comparator.comparing(r -> r.getDate("createtime")));
            latestOptRecord.ifPresent(dynamicObject -> entry.set("lastoptdate", dynamicObject.getDate("createtime")));
            //设置模拟面试相关列，包括模拟面试次数和模拟面试最后练习时间
            List<DynamicObject> interviewRecordList = interviewRecordMap.getOrDefault(userId, Collections.emptyList());
            entry.set("interviewcount", interviewRecordList.size());
            Optional<DynamicObject> latestInterviewRecord = interviewRecordList.stream().max(Comparator.comparing(r -> r.getDate("createtime")));
            latestInterviewRecord.ifPresent(dynamicObject -> entry.set("lastpracticedate", dynamicObject.getDate("createtime")));
        }
        // The grid is refreshed once, after all rows have been added.
        this.getView().updateView("studentlist");

    }


    /**
     * 查询拥有学生角色的用户列表
     */
    private DynamicObject[] getStudentList() {

        // Works in two steps: it reads the users linked to the recru_student role from
        // perm_userrole, then loads those users with name, number and the department and position
        // of their entry rows.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("perm_userrole");
        DynamicObject[] roleUsers = serviceHelper.query("id,user", new QFilter[]{
                new QFilter("role.number", "=", "recru_student")
        });
        List<Long> userIds = Arrays.stream(roleUsers).map(roleUser -> roleUser.getLong("user.id")).collect(Collectors.toList());
        HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");
        return userHelper.query("id,name,number,entryentity.dpt,entryentity.position", new QFilter[]{
                new QFilter("id", "in", userIds)
        });
    }

    /*
     * 获得简历优化记录
     *
     */
    private DynamicObject[] getOptRecords(List<Long> userIds) {
        // Returns every resume optimization record created by any of the given users; callers use
        // only creator and createtime.
        HRBaseServiceHelper optHelper = new HRBaseServiceHelper("recru_edu_optrecord");
        return optHelper.query("id,creator,createtime", new QFilter[]{
                new QFilter("creator", "in", userIds)
        });
    }

    /*
     * 模拟面试记录
     *
     */
    private DynamicObject[] getInterviews(List<Long> userIds) {
        // Same query shape as getOptRecords, but over mock interview records.
        HRBaseServiceHelper interviewHelper = new HRBaseServiceHelper("recru_edu_interview");
        return interviewHelper.query("id,creator,createtime", new QFilter[]{
                new QFilter("creator", "in", userIds)
        });
    }

    /**
     * 初始化界面看板组件的数据
     */
    private void initBoard() {
        //1.显示入学人数
        Label enrollmentLbl = this.getView().getControl("enrollment");
        // Default texts used when no data is bound; they follow the same format that
        // showPopulationData writes.
        enrollmentLbl.setText("0");

        //2.显示使用率
        Label practiceRateLbl = this.getView().getControl("practicerate");
        practiceRateLbl.setText("0%");
        Label useDetailLbl = this.getView().getControl("usedetail");
        useDetailLbl.setText("(0/0)");

        //3.全案例操作次数
        Label allUseCountLbl = this.getView().getControl("allusecount");
        allUseCountLbl.setText("0");

        //4.简历优化操作次数
        Label optCountLbl = this.getView().getControl("optcount");
        optCountLbl.setText("0");
    }


}
