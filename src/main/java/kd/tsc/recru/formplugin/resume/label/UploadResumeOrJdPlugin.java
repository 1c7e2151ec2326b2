/*
 * Collects attached files and a file type, then uploads them through a background job.
 * beforeDoOperation cancels the upload when nothing is attached. afterDoOperation packs the file
 * type and attachment data into job parameters and runs ResumeOrJdUploadTask as a realtime job
 * shown in the scheduler's progress form. When that form closes, closedCallBack reads the task's
 * result list. A single successful result notifies the parent, refreshes it and closes this form.
 * A failure or several results open a result form, and closing that form also refreshes the parent
 * and closes this one.
 */
package kd.tsc.recru.formplugin.resume.label;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.tsc.recru.business.application.task.ResumeOrJdUploadTask;

public class UploadResumeOrJdPlugin extends AbstractFormPlugin {

    /**
     * 上传设按钮标识
     */
    public static final String UPLOAD_KEY = "uploadfile";

    public static final String CLOSE_CALLBACK_UPLOAD = "close_callback_upload";

    public static final String UPLOAD_RES_CLOSE_CALLBACK = "UPLOAD_RES_CLOSE_CALLBACK";

    /**
     * Builds the job and its progress form. actionId is used twice: as the close callback id, and
     * as the key in params whose value becomes the click class name.
     */
    public void dispatch(AbstractFormPlugin plugin, Map<String, Object> params, String taskClassname, String caption, boolean canBackground, String actionId)
    {

        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("recru");
        // A realtime job run as the current user. A fresh random id makes each dispatch a separate
        // job.
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId()); //任务的执行用户
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setParams(params);
        jobInfo.setTaskClassname(taskClassname);
        CloseCallBack closeCallBack = new CloseCallBack(plugin, actionId);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(caption);
        jobFormInfo.setCloseCallBack(closeCallBack);
        jobFormInfo.setClickClassName((String)params.get(actionId));
        jobFormInfo.setCanBackground(canBackground);
        // With canStop false, the progress form offers no way to stop the job.
        jobFormInfo.setCanStop(false);
        this.dispatch(jobFormInfo, plugin.getView());
    }

    /**
     * Opens sch_taskprogress as a modal. The serialized job form info goes under
     * sch_clientjobinfo, together with the caller's service app id. Root and parent page ids tie
     * the progress page to this view, and the job form's close callback is reused so the task
     * result reaches closedCallBack here.
     */
    public void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        jobFormInfo.setRootPageId(view.getFormShowParameter().getRootPageId());
        jobFormInfo.setParentPageId(view.getPageId());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("sch_taskprogress");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // An explicit caption wins; otherwise the job's lName is used when it is not blank.
        if (StringUtils.isNotBlank(jobFormInfo.getCaption())) {
            parameter.setCaption(jobFormInfo.getCaption());
        } else if (StringUtils.isNotBlank(String.valueOf(jobFormInfo.getJobInfo().getlName()))) {
            parameter.setCaption(String.valueOf(jobFormInfo.getJobInfo().getlName()));
        }
        parameter.setShowTitle(false);

        parameter.getCustomParams().put("ServiceAppId", view.getFormShowParameter().getServiceAppId());
        String jobInfoStr = SerializationUtils.toJsonString(jobFormInfo);
        parameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        parameter.setCloseCallBack(jobFormInfo.getCloseCallBack());
        parameter.setHasRight(true);
        view.showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        switch (actionId) {
            case CLOSE_CALLBACK_UPLOAD: {
                Map<String, Object> returnDataMap = (Map<String,Object>)closedCallBackEvent.getReturnData();
                if (returnDataMap == null) {
                    return;
                }
                // Only a finished task, marked with the string "true", is handled; otherwise
                // nothing happens and this form stays open.
                String taskEnd = (String)returnDataMap.get("taskend");
                if ("true".equals(taskEnd)) {
                    //获取异步任务返回的任务信息
                    String taskInfoStr = (String)returnDataMap.get("taskinfo");
                    // 将任务返回的json字符串转换为任务对象，获取任务对象中的data属性，即任务执行的结果
                    //  (此处可以自行查看TaskInfo的属性)
                    TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                    String taskInfoData = taskInfo.getData();
                    if (StringUtils.isBlank(taskInfoData)) {
                        return;
                    }
                    // The task data must be a JSON object holding resultList, a list of maps that
                    // each carry a Boolean success flag.
                    Map<String, Object> map = JSON.parseObject(taskInfoData, new TypeReference<Map<String,Object>>(){}, new Feature[0]);
                    if (map == null) {
                        return;
                    }
                    List<Map<String,Object>> resultList = (List<Map<String,Object>>)map.get("resultList");
                    if (resultList == null) {
                        return;
                    }
                    // Exactly one result takes the quick path. An empty list matches neither
                    // branch, so nothing is shown.
                    if (resultList.size() == 1) {
                        Map<String,Object> resultMap = resultList.get(0);
                        if (resultMap == null) {
                            return;
                        }
                        Boolean success = (Boolean)resultMap.get("success");
                        // A missing success flag counts as failure and opens the result form.
                        if (success != null && success) {
                            // The notification goes to the parent view because this view closes
                            // right after.
                            this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("上传成功。", "UploadResumePluginV2_0", "tsc-recru-formplugin", new Object[0]));
                            OperateOption operateOption = OperateOption.create();
                            // The parent's refresh operation runs with the ishasright variable set
                            // to "true".
                            operateOption.setVariableValue("ishasright", "true");
                            getView().getParentView().invokeOperation("refresh", operateOption);
                            getView().close();
                        } else {
                            FormShowParameter formShowParameter = new FormShowParameter();
                            // The whole task data string is handed on unchanged as taskReturnData.
                            formShowParameter.setCustomParam("taskReturnData", taskInfoData);
                            formShowParameter.setFormId("recru_resumeuploadres");
                            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                            formShowParameter.setHasRight(true);
                            formShowParameter.setCloseCallBack(new CloseCallBack(this, UPLOAD_RES_CLOSE_CALLBACK));
                            this.getView().showForm(formShowParameter);
                        }
                    } else if (resultList.size() > 1) {
                        FormShowParameter formShowParameter = new FormShowParameter();
                        formShowParameter.setCustomParam("taskReturnData", taskInfoData);
                        formShowParameter.setFormId("recru_resumeuploadres");
                        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                        formShowParameter.setHasRight(true);
                        formShowParameter.setCloseCallBack(new CloseCallBack(this, UPLOAD_RES_CLOSE_CALLBACK));
                        this.getView().showForm(formShowParameter);
                    }
                }
                break;
            }
            // Reached when the result form closes, however it was closed: the parent is refreshed
            // and this upload form closes.
            case UPLOAD_RES_CLOSE_CALLBACK: {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("ishasright", "true");
                getView().getParentView().invokeOperation("refresh", operateOption);
                getView().close();
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Only the uploadfile operation is checked; other operations pass through.
        if (UPLOAD_KEY.equals(operateKey)) {
            AttachmentPanel attachmentPanel = (AttachmentPanel)this.getView().getControl("attachment");
            List<Map<String, Object>> attachmentDataList  = attachmentPanel.getAttachmentData();
            if (attachmentDataList == null || attachmentDataList.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请上传文件后操作。", "UploadResumeOrJdPlugin_1", "tsc-recru-formplugin", new Object[0]));
                // Cancelling stops the operation, so afterDoOperation never dispatches a job
                // without attachments.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (UPLOAD_KEY.equals(operateKey)) {
            AttachmentPanel attachmentPanel = (AttachmentPanel)this.getView().getControl("attachment");
            List<Map<String, Object>> attachmentDataList  = attachmentPanel.getAttachmentData();
            // Takes the chosen file type from the form data, to send with the attachments.
            String fileType = this.getModel().getDataEntity(true).getString("filetype");
            Map<String, Object> params = new HashMap<>(16);
            params.put("fileType", fileType);
            // The attachment list goes into the job parameters as one JSON string.
            params.put("attachData", JSON.toJSONString(attachmentDataList));
            String title = ResManager.loadKDString("批量上传文件", "UploadResumeOrJdPlugin_2", "tsc-recru-formplugin", new Object[0]);
            // canBackground true lets the user send the progress form to the background.
            // CLOSE_CALLBACK_UPLOAD matches the case handled in closedCallBack.
            this.dispatch(this, params, ResumeOrJdUploadTask.class.getName(), title, true, UploadResumeOrJdPlugin.CLOSE_CALLBACK_UPLOAD);
        }
    }
}
