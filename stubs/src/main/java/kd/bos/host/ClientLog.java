/* 平台替身（stand-in）：视图发往客户端的全部内容，供 Driver 与测试读回。 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;

/**
 * 客户端日志：一个视图显示过的通知、确认框、打开的表单、可见/可用状态、控件方法调用、下载与网址。
 */
public class ClientLog {

    /** 提示通知。 */
    public final List<String> tips = new ArrayList<>();

    /** 成功通知。 */
    public final List<String> successes = new ArrayList<>();

    /** 错误通知（含操作失败的信息）。 */
    public final List<String> errors = new ArrayList<>();

    /** 确认框的信息。 */
    public final List<String> confirms = new ArrayList<>();

    /** 打开过的子表单参数（按顺序）。 */
    public final List<FormShowParameter> forms = new ArrayList<>();

    /** 控件标识 -> 可见（setVisible 设过的）。 */
    public final Map<String, Boolean> visible = new LinkedHashMap<>();

    /** 控件标识 -> 可用（setEnable 设过的）。 */
    public final Map<String, Boolean> enabled = new LinkedHashMap<>();

    /** updateView 刷新过的控件标识（整个视图为 ""）。 */
    public final List<String> updated = new ArrayList<>();

    /** 客户端方法调用：[控件标识, 方法或属性名, 参数...]。 */
    public final List<List<Object>> clientCalls = new ArrayList<>();

    /** 控件标识 -> 更新的控件元数据。 */
    public final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();

    /** 下载的网址。 */
    public final List<String> downloads = new ArrayList<>();

    /** 打开的网址。 */
    public final List<String> urls = new ArrayList<>();

    /** 全部通知，按类型前缀（tip: / success: / error:）。 */
    public List<String> notifications() {
        List<String> all = new ArrayList<>();
        tips.forEach(t -> all.add("tip: " + t));
        successes.forEach(t -> all.add("success: " + t));
        errors.forEach(t -> all.add("error: " + t));
        return all;
    }
}
