/* 平台替身（stand-in）：标签控件；保存显示文本，点击见 Control.fireClick()。 */
package kd.bos.form.control;

/**
 * 标签
 */
public class Label extends Control {

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
