/* 平台替身（stand-in）：表格单元格样式（字段、行、前景色）。 */
package kd.bos.entity.report;

/**
 * 单元格样式
 */
public class CellStyle {

    private String fieldKey;

    private int row;

    private String foreColor;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }
}
