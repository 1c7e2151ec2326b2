/* 平台替身（stand-in）：当前请求的会话信息；用户由驱动设置，组织为 1，登录 IP 为本机回环地址。 */
package kd.bos.context;

import java.net.InetAddress;

/**
 * 当前用户、组织与登录 IP。
 */
public class RequestContext {

    /**
     * All threads share this; the platform gives each request thread its own context.
     */
    private static final RequestContext INSTANCE = new RequestContext();

    private static final long DEFAULT_USER_ID = 1L;

    private static final long ORG_ID = 1L;

    private long currUserId = DEFAULT_USER_ID;

    public static RequestContext get() {
        return INSTANCE;
    }

    /** 恢复缺省用户 1。 */
    public static void reset() {
        INSTANCE.currUserId = DEFAULT_USER_ID;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return ORG_ID;
    }

    public String getLoginIP() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
