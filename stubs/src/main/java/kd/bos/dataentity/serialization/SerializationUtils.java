/* 平台替身（stand-in）：JSON 序列化（fastjson）。 */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/**
 * 对象与 JSON 文本互转。
 */
public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
