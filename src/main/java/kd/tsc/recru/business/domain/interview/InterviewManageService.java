/*
 * Queries AI interview rows and turns them into counts. queryAiInterview loads a creator's
 * interviews within given sessions, and those rows carry interviewstatus for
 * getInterviewStatusStatistic. getInterviewStatistic queries by creator alone and counts rows by
 * report status. Status codes are string constants matched against interviewstatus.
 */
package kd.tsc.recru.business.domain.interview;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.common.enums.aiinterview.InterviewReportStatusEnum;

/**
 * AI面试管理服务：查询面试及其统计
 */
public class InterviewManageService {

    public static final String ENTITY_AI_INTERVIEW = "recru_ai_interview";

    /** 面试状态：待面试（"20" 为面试中） */
    public static final String STATUS_PENDING = "10";
    /** 面试状态：已完成 */
    public static final String STATUS_COMPLETED = "30";
    /** 面试状态：已中断 */
    public static final String STATUS_INTERRUPTED = "40";
    /** 面试状态：已过期 */
    public static final String STATUS_EXPIRED = "50";

    private static final String FIELD_STATUS = "interviewstatus";
    private static final String FIELD_CREATOR = "creator";

    /**
     * 查询用户在指定会话中创建的AI面试
     */
    public DynamicObject[] queryAiInterview(long userId, Set<String> sessionIds) {
        QFilter filter = new QFilter(FIELD_CREATOR, "=", userId).and(new QFilter("sessionid", "in", sessionIds));
        return new HRBaseServiceHelper(ENTITY_AI_INTERVIEW).query("id,sessionid,interviewstatus,interviewdeadline",
                new QFilter[]{filter});
    }

    /**
     * 按面试状态统计：总数、待面试、已完成、已中断、已过期
     */
    public Map<String, Long> getInterviewStatusStatistic(List<DynamicObject> interviews) {
        // Rows with a null status are dropped before grouping because groupingBy rejects null
        // keys, but they still count toward size. For statuses 10, 10, 30 and null the result is
        // size 4, pending 2, completed 1, interruption 0 and expired 0.
        Map<String, Long> statusCount = interviews.stream().filter(p -> p.getString(FIELD_STATUS) != null)
                .collect(Collectors.groupingBy(p -> p.getString(FIELD_STATUS), Collectors.counting()));
        Map<String, Long> statistic = new HashMap<>(8);
        statistic.put("size", (long) interviews.size());
        // getOrDefault supplies 0 for absent codes, so all five keys are always present. Status
        // 20, and any other code, shows up only in size.
        statistic.put("pendingSize", statusCount.getOrDefault(STATUS_PENDING, 0L));
        statistic.put("completedSize", statusCount.getOrDefault(STATUS_COMPLETED, 0L));
        statistic.put("interruptionSize", statusCount.getOrDefault(STATUS_INTERRUPTED, 0L));
        statistic.put("expiredSize", statusCount.getOrDefault(STATUS_EXPIRED, 0L));
        return statistic;
    }

    /**
     * 统计用户创建的AI面试数及报告已完成的面试数
     */
    public Map<String, Integer> getInterviewStatistic(long userId) {
        DynamicObject[] interviews = new HRBaseServiceHelper(ENTITY_AI_INTERVIEW).query("id,reportstatus",
                new QFilter[]{new QFilter(FIELD_CREATOR, "=", userId)});
        String completed = InterviewReportStatusEnum.COMPLETED.getCode();
        Map<String, Integer> statistic = new HashMap<>(4);
        statistic.put("totalNum", interviews.length);
        // Calling equals on the constant keeps a null reportstatus from throwing. The long count
        // is cast to int to fit the map's value type.
        statistic.put("reportNum", (int) Arrays.stream(interviews)
                .filter(p -> completed.equals(p.getString("reportstatus"))).count());
        return statistic;
    }
}
