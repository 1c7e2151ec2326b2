/* 平台替身（stand-in）：当前请求的会话信息，由驱动设置。 */
package kd.bos.context;

/**
 * 当前用户、组织与登录 IP。
 */
public class RequestContext {

    private static final RequestContext INSTANCE = new RequestContext();

    private long currUserId = 1L;
    private long orgId = 1L;
    private String loginIP = "127.0.0.1";

    public static RequestContext get() {
        return INSTANCE;
    }

    /** 恢复缺省：用户 1、组织 1、本机 IP。 */
    public static void reset() {
        INSTANCE.currUserId = 1L;
        INSTANCE.orgId = 1L;
        INSTANCE.loginIP = "127.0.0.1";
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }
}
