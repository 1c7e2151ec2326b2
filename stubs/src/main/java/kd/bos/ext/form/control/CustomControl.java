/* 平台替身（stand-in）：自定义控件；保存 setData 送去的数据供 Driver 读回（getData）。 */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

/**
 * 自定义控件
 */
public class CustomControl extends Control {

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
