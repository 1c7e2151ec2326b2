/* 平台替身（stand-in）：接口调用结果。 */
package kd.bos.entity.api;

/**
 * 接口结果：是否成功、提示、数据。
 */
public class ApiResult {

    private boolean success;
    private String message;
    private Object data;

    public static ApiResult success(Object data) {
        ApiResult r = new ApiResult();
        r.success = true;
        r.data = data;
        return r;
    }

    public static ApiResult fail(String message) {
        ApiResult r = new ApiResult();
        r.message = message;
        return r;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
