/*
 * Adds the upload action to the label tools list. Clicking the upload toolbar item opens the
 * recru_upload_resume_jd form as a modal in add-new mode, with this list plugin registered as its
 * close callback under CLOSE_CALLBACK_UPLOAD.
 */
package kd.tsc.recru.formplugin.resume.label;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 标签工具列表页
 */
public class LabelToolsListPlugin extends AbstractListPlugin {

    /**
     * 上传简历或JD
     */
    public static final String UPLOAD_RESUME_OR_JD = "uploadresumeorjd";

    /**
     * 上传窗口回调
     */
    public static final String CLOSE_CALLBACK_UPLOAD = "CLOSE_CALLBACK_UPLOAD";

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (UPLOAD_RESUME_OR_JD.equals(itemKey)) {
            this.checkAndShowUpload();
        }
    }

    private void checkAndShowUpload() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("recru_upload_resume_jd");
        showParameter.setCloseCallBack(new CloseCallBack(this, CLOSE_CALLBACK_UPLOAD));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

}
