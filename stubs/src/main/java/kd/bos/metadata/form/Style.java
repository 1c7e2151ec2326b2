/* 平台替身（stand-in）：控件样式。 */
package kd.bos.metadata.form;

/**
 * 控件样式
 */
public class Style {

    private Margin margin;

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
