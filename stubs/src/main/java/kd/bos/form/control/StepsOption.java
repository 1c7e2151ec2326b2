/* 平台替身（stand-in）：向导步骤项（标题、状态）。 */
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 向导步骤项
 */
public class StepsOption {

    private LocaleString title;

    private String status;

    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
