/*
 * 平台替身（stand-in）：表格控件基类；保存单元格样式供 Driver 读回。
 * setCellStyle 按（行, 字段）覆盖先前样式，getCellStyle(row, fieldKey) 读回。
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.CellStyle;

/**
 * 表格控件基类
 */
public class AbstractGrid extends Control {

    private final List<CellStyle> cellStyles = new ArrayList<>();

    public void setCellStyle(List<CellStyle> styles) {
        for (CellStyle style : styles) {
            cellStyles.removeIf(old -> old.getRow() == style.getRow() && old.getFieldKey() != null
                    && old.getFieldKey().equals(style.getFieldKey()));
            cellStyles.add(style);
        }
    }

    public CellStyle getCellStyle(int row, String fieldKey) {
        for (CellStyle style : cellStyles) {
            if (style.getRow() == row && fieldKey.equals(style.getFieldKey())) {
                return style;
            }
        }
        return null;
    }
}
