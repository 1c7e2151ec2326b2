/*
 * Reads the session history entity in two ways: a static check of whether one session's history is
 * closed, and an instance query listing a user's history rows. Each call builds its own helper
 * over the same entity.
 */
package kd.tsc.recru.business.domain.chat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 招聘会话历史服务
 */
public class SessionHistoryService {

    public static final String ENTITY_SESSION_HISTORY = "recru_sessionhistory";

    private static final String FIELD_SESSION = "session";
    private static final String FIELD_CLOSED = "closed";

    /**
     * 会话历史是否已关闭；查无会话历史时视为未关闭
     *
     * @param sessionId 会话id
     */
    public static boolean isHistoryClosed(String sessionId) {
        DynamicObject history = new HRBaseServiceHelper(ENTITY_SESSION_HISTORY).queryOne(FIELD_CLOSED,
                new QFilter[]{new QFilter(FIELD_SESSION, "=", sessionId)});
        // A missing row counts as open, so an unknown session id yields false rather than an
        // error.
        return history != null && history.getBoolean(FIELD_CLOSED);
    }

    /**
     * 查询用户的会话历史
     *
     * @param userId        用户id
     * @param containClosed 是否包含已关闭的会话
     */
    public DynamicObject[] queryHistoryByUserId(long userId, Boolean containClosed) {
        QFilter filter = new QFilter("user", "=", userId);
        // Both null and FALSE exclude closed rows; only an explicit TRUE includes them.
        if (!Boolean.TRUE.equals(containClosed)) {
            filter = filter.and(new QFilter(FIELD_CLOSED, "=", Boolean.FALSE));
        }
        return new HRBaseServiceHelper(ENTITY_SESSION_HISTORY).query("id,session,name,number,createtime,closed",
                new QFilter[]{filter});
    }
}
