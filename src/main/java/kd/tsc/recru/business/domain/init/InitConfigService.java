/*
 * Records and removes completion marks for initialization scheme items, and sets the app's
 * initialization status. Every public method catches any exception, logs it and returns its
 * message instead of throwing, and an empty string means success. executeDefaultBaseInitConfig
 * builds on updateInitStatus by setting the finished status and collecting any failure into a
 * list. The two helper fields are bound to the mark-record and init-status entities and are reused
 * across calls.
 */
package kd.tsc.recru.business.domain.init;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 初始化配置服务：任务项标记记录与应用初始化状态
 */
public class InitConfigService {

    private static final Log LOG = LogFactory.getLog(InitConfigService.class);

    private static final String APP_NUMBER = "recru";

    /**
     * 初始化完成状态
     */
    private static final String STATUS_FINISHED = "20";

    private final HRBaseServiceHelper markRecordHelper = new HRBaseServiceHelper("recru_schememark_record");

    private final HRBaseServiceHelper initStatusHelper = new HRBaseServiceHelper("recru_initstatus");

    /**
     * 按任务项分录id保存标记完成记录，成功返回空串，否则返回失败信息
     */
    public String saveMarkRecordsByIds(Object schemeId, List<Long> itemEntryIds) {
        // All records in one call share the current user and a single timestamp. They are saved in
        // one save call, so a failure produces one message for the whole batch.
        long userId = UserServiceHelper.getCurrentUserId();
        Date now = new Date();
        List<DynamicObject> records = new ArrayList<>(itemEntryIds.size());
        for (Long itemEntryId : itemEntryIds) {
            DynamicObject record = markRecordHelper.generateEmptyDynamicObject();
            record.set("initialscheme_id", schemeId);
            record.set("initialschemeentryid", itemEntryId);
            // The entry id is written both to the reference field and to its detailid
            // sub-property.
            record.set("initialschemeentryid.detailid", itemEntryId);
            record.set("completeduser_id", userId);
            record.set("completedtime", now);
            records.add(record);
        }
        try {
            markRecordHelper.save(records.toArray(new DynamicObject[0]));
            return "";
        } catch (Exception e) {
            LOG.error("保存初始化任务项标记记录失败", e);
            return getFailMessage(e);
        }
    }

    /**
     * 按任务项分录id删除标记完成记录，成功返回空串，否则返回失败信息
     */
    public String deleteMarkRecordsByIds(Object schemeId, List<Long> itemEntryIds) {
        // Matches this scheme's rows whose entry id is in the list; ids with no row simply match
        // nothing.
        QFilter filter = new QFilter("initialscheme", "=", schemeId).and(new QFilter("initialschemeentryid", "in", itemEntryIds));
        try {
            markRecordHelper.deleteByFilter(filter.toArray());
            return "";
        } catch (Exception e) {
            LOG.error("删除初始化任务项标记记录失败", e);
            return getFailMessage(e);
        }
    }

    /**
     * 更新应用的初始化状态，成功返回空串，否则返回失败信息
     */
    public String updateInitStatus(String status) {
        try {
            DynamicObject initStatus = initStatusHelper.queryOne("id,bizappnumber,status", new QFilter("bizappnumber", "=", APP_NUMBER).toArray());
            // When no status row exists for the app, a new one is created with the app number.
            // Later calls then find and update that row instead of adding another.
            if (initStatus == null) {
                initStatus = initStatusHelper.generateEmptyDynamicObject();
                initStatus.set("bizappnumber", APP_NUMBER);
            }
            initStatus.set("status", status);
            initStatusHelper.saveOne(initStatus);
            return "";
        } catch (Exception e) {
            LOG.error("更新应用初始化状态失败", e);
            return getFailMessage(e);
        }
    }

    /**
     * 执行默认的基础初始化配置：将应用初始化状态置为已完成，返回失败信息
     */
    public List<String> executeDefaultBaseInitConfig() {
        List<String> failedMessages = new ArrayList<>(1);
        String message = updateInitStatus(STATUS_FINISHED);
        // If updateInitStatus returns a message such as "X", the list holds ["X"]. On success the
        // list is empty, which callers can read as success.
        if (!message.isEmpty()) {
            failedMessages.add(message);
        }
        return failedMessages;
    }

    private static String getFailMessage(Exception e) {
        // Falls back to the exception class name when there is no message, so a failure never
        // yields the empty string that signals success.
        return e.getMessage() == null ? e.getClass().getName() : e.getMessage();
    }
}
