/*
 * Immutable result for front-end controls, built only through success and fail. A success carries
 * data and an empty message. A failure carries its message and null data, so callers check
 * isSuccess before reading either.
 */
package kd.tsc.recru.common.vo;

/**
 * 前端控件响应：是否成功、提示信息与数据
 */
public class ResponseVo {

    private final boolean success;

    private final String message;

    private final Object data;

    private ResponseVo(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static ResponseVo success(Object data) {
        return new ResponseVo(true, "", data);
    }

    public static ResponseVo fail(String message) {
        return new ResponseVo(false, message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
