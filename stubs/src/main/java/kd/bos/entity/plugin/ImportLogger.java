/* 平台替身（stand-in）：引入日志；按行（从 0 起）记录失败原因。 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 引入日志
 */
public class ImportLogger {

    private final Map<Integer, List<String>> errors = new LinkedHashMap<>();

    public void log(int rowIndex, String message) {
        errors.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(message);
    }

    /**
     * 行号 -> 失败原因
     */
    public Map<Integer, List<String>> getErrors() {
        return errors;
    }
}
