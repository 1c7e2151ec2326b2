/* 平台替身（stand-in）：表单打开样式，按调用方用法写成。 */
package kd.bos.form;

/**
 * 表单打开样式
 */
public class OpenStyle {

    private ShowType showType;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
