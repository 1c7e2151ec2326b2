/* 平台替身（stand-in）：待引入的一行数据（字段标识 -> 值）及其行号。 */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

/**
 * 引入行数据
 */
public class ImportBillData {

    private final JSONObject data;

    private final int rowIndex;

    public ImportBillData(JSONObject data, int rowIndex) {
        this.data = data;
        this.rowIndex = rowIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
