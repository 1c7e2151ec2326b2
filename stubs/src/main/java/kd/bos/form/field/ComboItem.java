/* 平台替身（stand-in）：下拉项（标题、值、图标）。 */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 下拉项
 */
public class ComboItem {

    private LocaleString caption;

    private String value;

    private String imageKey;

    public ComboItem() {
    }

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }
}
