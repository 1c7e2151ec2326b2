/*
 * 平台替身（stand-in）：富文本控件；保存文本。
 * 客户端方法 insertText(text) 把文本插到末尾（光标在末尾），服务端 getText() 读回插入后的内容。
 */
package kd.bos.form.control;

/**
 * 富文本编辑器
 */
public class RichTextEditor extends Control {

    private static final String INSERT_TEXT = "insertText";

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public void invokeClientMethod(String methodName, Object... args) {
        super.invokeClientMethod(methodName, args);
        if (INSERT_TEXT.equals(methodName) && args != null && args.length > 0 && args[0] != null) {
            text = (text == null ? "" : text) + args[0];
        }
    }
}
