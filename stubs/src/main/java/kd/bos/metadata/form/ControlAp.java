/* 平台替身（stand-in）：运行时构造控件元数据的基类；createControl() 给出送往客户端的控件描述。 */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 控件元数据基类
 */
public abstract class ControlAp {

    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 控件描述：key、type 与子类的属性
     */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("key", key);
        map.put("type", getClass().getSimpleName());
        return map;
    }
}
