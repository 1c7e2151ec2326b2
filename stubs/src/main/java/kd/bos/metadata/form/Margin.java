/* 平台替身（stand-in）：控件外边距。 */
package kd.bos.metadata.form;

/**
 * 外边距
 */
public class Margin {

    /**
     * Only the right margin is held here, while the platform Margin also has top, bottom and left.
     */
    private String right;

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
