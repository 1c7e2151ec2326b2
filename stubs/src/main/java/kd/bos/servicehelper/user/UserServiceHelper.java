/* 平台替身（stand-in）：当前用户。 */
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

/**
 * 用户服务：当前用户 id 取自 RequestContext。
 */
public class UserServiceHelper {

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
