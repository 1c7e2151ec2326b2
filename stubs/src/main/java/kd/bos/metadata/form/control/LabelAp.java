/* 平台替身（stand-in）：标签元数据；createControl() 给出 key、name、foreColor、fontSize、clickable、marginRight。 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

/**
 * 标签元数据
 */
public class LabelAp extends ControlAp {

    private LocaleString name;

    private String foreColor;

    private int fontSize;

    private Style style;

    private boolean clickable;

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("name", name == null ? null : name.getLocaleValue());
        map.put("foreColor", foreColor);
        map.put("fontSize", fontSize);
        map.put("clickable", clickable);
        if (style != null && style.getMargin() != null) {
            map.put("marginRight", style.getMargin().getRight());
        }
        return map;
    }
}
