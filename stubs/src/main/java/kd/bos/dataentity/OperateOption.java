/* 平台替身（stand-in）：操作选项，带字符串变量。 */
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 操作选项：名 -> 值 的变量表。
 */
public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** 变量值，没有为 null。 */
    public String getVariableValue(String name) {
        return variables.get(name);
    }

}
