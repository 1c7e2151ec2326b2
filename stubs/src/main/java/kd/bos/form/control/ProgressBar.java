/* 平台替身（stand-in）：进度条控件；保存进度百分比供 Driver 读回。 */
package kd.bos.form.control;

/**
 * 进度条
 */
public class ProgressBar extends Control {

    private int percent;

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
