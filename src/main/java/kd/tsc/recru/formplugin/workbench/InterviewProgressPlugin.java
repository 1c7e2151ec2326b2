/*
 * Lists the current user's ongoing mock interview tasks, one entry row per chat session. Before
 * binding, loadData reads the user's session histories, fetches the AI interviews of those
 * sessions and groups them by session id. It then orders the groups by their latest interview
 * deadline and writes per-session status counts into entryentity. A hyperlink in a row opens the
 * interview list filtered to that row's session.
 */
package kd.tsc.recru.formplugin.workbench;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tsc.recru.business.domain.chat.SessionHistoryService;
import kd.tsc.recru.business.domain.interview.InterviewManageService;

/**
 * 面试进度插件
 *
 *
 */
public class InterviewProgressPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    /**
     * Registering here routes hyperlink clicks in entryentity to hyperLinkClick below.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Data is loaded before binding so the rows and the title exist when the form is shown.
        this.loadData();

    }


    /**
     * 加载面试进度数据
     */
    private void loadData() {
        long currentUserId = UserServiceHelper.getCurrentUserId();
        // 1.查询当前用户下的所有会话记录
        SessionHistoryService sessionHistoryService = new SessionHistoryService();
        DynamicObject[] historyDys = sessionHistoryService.queryHistoryByUserId(currentUserId, Boolean.FALSE);
        // With no history here, or no interviews below, the method returns before any old rows are
        // deleted or the title label is set.
        if (historyDys.length == 0) {
            return;
        }
        //构造session-history对象的字典
        Map<String, DynamicObject> session2HistoryMap = Arrays.stream(historyDys).filter(p -> p.get("session") != null).collect(Collectors.toMap(p -> p.getString("session"), p -> p, (v1, v2) -> v1));

        //2.查询当前用户创建的所有模拟面试记录
        Set<String> sessionSet = session2HistoryMap.keySet();
        InterviewManageService interviewService = new InterviewManageService();
        DynamicObject[] interviewDys = interviewService.queryAiInterview(currentUserId, sessionSet);
        if (interviewDys.length == 0) {
            return;
        }

        // 计算每个会话的最大面试截止日期
        Map<String, Date> session2MaxDeadlineMap = Arrays.stream(interviewDys)
                .collect(Collectors.groupingBy(
                        p -> p.getString("sessionid"),
                        Collectors.collectingAndThen(
                                Collectors.mapping(p -> p.getDate("interviewdeadline"), Collectors.toList()),
                                deadlines -> deadlines.stream().max(Date::compareTo).orElseGet(() -> new Date(0)))
                ));

        //3.将模拟面试按照会话id进行分组,并按最大面试截止日期排序(升序)
        LinkedHashMap<String, List<DynamicObject>> session2InterviewListMap = Arrays.stream(interviewDys)
                .filter(p -> p.get("sessionid") != null)
                .collect(Collectors.groupingBy(p -> p.getString("sessionid")))
                .entrySet().stream() // 转换为Stream
                .sorted((entry1, entry2) -> {
                    // Sessions sort in ascending order of that latest deadline, so a session whose
                    // last deadline is day 3 comes before one ending on day 5. The LinkedHashMap
                    // keeps this order for the rows, and a missing key compares as the epoch, so
                    // it sorts first.
                    Date max1 = session2MaxDeadlineMap.getOrDefault(entry1.getKey(), new Date(0));
                    Date max2 = session2MaxDeadlineMap.getOrDefault(entry2.getKey(), new Date(0));
                    return max1.compareTo(max2); // 升序排序
                })
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (v1, v2) -> v1,
                        LinkedHashMap::new
                ));


        // Old rows are removed, then one row per session is created up front; indexArr holds the
        // new row indices in creation order.
        this.getModel().deleteEntryData("entryentity");
        int[] indexArr = this.getModel().batchCreateNewEntryRow("entryentity", session2InterviewListMap.size());
        int i = 0;
        // 设置标题中的任务数量
        String titleStr = ResManager.loadKDString(
                "进行中的任务数量：{0}个",
                "InterviewProgressPlugin_0",
                "tsc-recru-formplugin",
                session2InterviewListMap.size()
        );
        // The title shows the number of session groups, formatted into the localized text.
        Label titleLabel = (Label) this.getControl("tasknumlabel");
        titleLabel.setText(titleStr);

        //设置模拟面试分录
        this.getModel().beginInit();
        for (Map.Entry<String, List<DynamicObject>> entry : session2InterviewListMap.entrySet()) {
            String sessionId = entry.getKey();
            List<DynamicObject> interviewList = entry.getValue();
            //根据会话ID获取会话历史对象
            DynamicObject historyDy = session2HistoryMap.get(sessionId);
            // A session with interviews but no history is skipped. Because i does not advance,
            // later sessions still fill consecutive rows and the last created row stays empty.
            if (historyDy == null) {
                continue;
            }
            String positionName = historyDy.getString("name");
            String number = historyDy.getString("number");
            Date createTime = historyDy.getDate("createtime");
            Date maxDeadline = session2MaxDeadlineMap.get(sessionId);
            // Status counts come from the service; any key it leaves out is written as 0.
            Map<String, Long> interviewStatusStatistic = interviewService.getInterviewStatusStatistic(interviewList);
            this.getModel().setValue("sessionid", sessionId, indexArr[i]);
            this.getModel().setValue("positionname", positionName, indexArr[i]);
            this.getModel().setValue("number", number, indexArr[i]);
            this.getModel().setValue("createtime", createTime, indexArr[i]);
            this.getModel().setValue("maxdeadline", maxDeadline, indexArr[i]);
            this.getModel().setValue("size", interviewStatusStatistic.getOrDefault("size", 0L), indexArr[i]);
            this.getModel().setValue("pendingsize", interviewStatusStatistic.getOrDefault("pendingSize", 0L), indexArr[i]);
            this.getModel().setValue("completedsize", interviewStatusStatistic.getOrDefault("completedSize", 0L), indexArr[i]);
            this.getModel().setValue("interruptionsize", interviewStatusStatistic.getOrDefault("interruptionSize", 0L), indexArr[i]);
            this.getModel().setValue("expiredsize", interviewStatusStatistic.getOrDefault("expiredSize", 0L), indexArr[i]);

            i++;
        }
        // endInit closes the initialization begun before the loop, and updateView then refreshes
        // the grid once.
        this.getModel().endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * 根据会话ID显示模拟面试列表
     *
     * @param sessionId 会话id
     */
    private void showListBySessionId(String sessionId) {
        // Opens the recru_ai_interview list in a new main tab, filtered to the interviews of the
        // given session.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("recru_ai_interview");
        QFilter qFilter = new QFilter("sessionid", "=", sessionId);
        parameter.getListFilterParameter().getQFilters().add(qFilter);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }

    /**
     * 超链接点击事件处理
     *
     * @param evt 超链接点击事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        // Only the viewdetails column reacts; the session id is read from the clicked row and
        // passed to showListBySessionId.
        if ("viewdetails".equals(fieldName)) {
            DynamicObject entryRow = this.getModel().getEntryRowEntity("entryentity", evt.getRowIndex());
            String sessionId = entryRow.getString("sessionid");
            this.showListBySessionId(sessionId);
        }

    }
}
