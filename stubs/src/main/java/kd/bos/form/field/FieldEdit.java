/* 平台替身（stand-in）：字段编辑控件基类；控件标识即字段标识，保存标题供 Driver 读回。 */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/**
 * 字段编辑控件
 */
public class FieldEdit extends Control {

    private LocaleString caption;

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public LocaleString getCaption() {
        return caption;
    }
}
