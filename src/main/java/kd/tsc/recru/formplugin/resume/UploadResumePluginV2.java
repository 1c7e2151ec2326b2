/*
 * Drives the simplified resume upload form. Before the "uploadresume" operation runs, it checks
 * that attachments exist and that the talent quota covers their count. After the operation, it
 * packs the channel ids and attachment data into params and runs ResumeUploadTaskV2 as a realtime
 * job in the modal "sch_taskprogress" form. When that form closes, closedCallBack reads the task's
 * result list and either refreshes the parent and closes on a single success, or opens
 * "recru_resumeuploadres" to list the results. Closing that result form also refreshes the parent
 * and closes this view. Separately, the "districhannel" field is shown only for the channel with
 * id 1010, and its F7 list is limited to records created by the current user.
 */
package kd.tsc.recru.formplugin.resume;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tsc.recru.business.application.right.SkuRightApp;
import kd.tsc.recru.business.application.task.ResumeUploadTaskV2;
import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;
import kd.tsc.recru.business.domain.rights.RightRecordDomainService;
import kd.tsc.recru.business.domain.rights.SkuRightService;

/**
 * @description:简版上传简历-使用简版简历上传任务处理业务逻辑
 */
public class UploadResumePluginV2 extends AbstractFormPlugin implements BeforeF7SelectListener{
    private static final Log LOG = LogFactory.getLog(UploadResumePluginV2.class);
    /**
     * Action id tying the progress form's close event to the task result branch of closedCallBack.
     */
    public static final String CLOSECALLBACK_UPLOADRESUMEV2="closecallback_uploadresumev2";
    /**
     * Action id for the result list form; its close always refreshes the parent view and closes
     * this one.
     */
    public static final String RESUMEUPLOADRES_CLOSECALLBACK="RESUMEUPLOADRES_CLOSECALLBACK";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        //分配渠道选择时加过滤，只能选择当前用户创建的渠道
        BasedataEdit distriChannelEdit = this.getControl("districhannel");
        // Registering this plugin as the listener routes F7 opening of "districhannel" to
        // beforeF7Select below.
        distriChannelEdit.addBeforeF7SelectListener(this);

    }

    /**
     * 以进度动态表单显示Job详细信息及进度，并在关闭时回调插件。
     *
     * @param canBackground 是否允许后台执行，true：前台和后台都可执行；false：只能前台执行
     * @param actionId 回调callbackID
     */
    public void dispatch(AbstractFormPlugin plugin, Map<String, Object> params, String taskClassname, String caption,
                         boolean canBackground, String actionId) {
        // Builds a realtime job run as the current user, with a fresh random id on every call, and
        // shows it through the two-argument dispatch, with the close callback pointing at plugin
        // and actionId.
        LOG.info("dispatch params:{}, taskClassname:{}, caption:{}, canBackground:{}, actionId:{}", params, taskClassname, caption,
                canBackground, actionId);
        //任务信息
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("recru");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setParams(params);
        jobInfo.setTaskClassname(taskClassname);

        CloseCallBack closeCallBack = new CloseCallBack(plugin, actionId);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(caption);
        jobFormInfo.setCloseCallBack(closeCallBack);
        // The click class name is looked up in params under the action id; the call from
        // afterDoOperation puts no such key, so there it is null.
        jobFormInfo.setClickClassName((String) params.get(actionId));
        jobFormInfo.setCanBackground(canBackground);
        // With stopping disabled, the progress form's close event always follows the task rather
        // than a user abort.
        jobFormInfo.setCanStop(false);
        dispatch(jobFormInfo, plugin.getView());
    }

    /**
     * Opens the modal progress form for a prepared job, linked to the given view's page and root
     * page so the callback returns there.
     */
    public void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        //设置来源FormId,root代表top level,parent代表父标签
        jobFormInfo.setRootPageId(view.getFormShowParameter().getRootPageId());
        jobFormInfo.setParentPageId(view.getPageId());

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("sch_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The caption prefers the explicit caption and falls back to the job name; if both are
        // blank the form keeps its default caption.
        if (StringUtils.isNotBlank(jobFormInfo.getCaption())) {
            showParameter.setCaption(jobFormInfo.getCaption());
        } else if (StringUtils.isNotBlank(jobFormInfo.getJobInfo().getName())) {
            showParameter.setCaption(jobFormInfo.getJobInfo().getName());
        }
        showParameter.setShowTitle(false);
        showParameter.getCustomParams().put("ServiceAppId", view.getFormShowParameter().getServiceAppId());

        String jobInfoStr = SerializationUtils.toJsonString(jobFormInfo);
        // The whole job form info travels as a JSON string in the custom parameter
        // "sch_clientjobinfo", which the progress form reads to start and track the job.
        showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        showParameter.setCloseCallBack(jobFormInfo.getCloseCallBack());
        showParameter.setHasRight(true);
        view.showForm(showParameter);
    }


    /**
     * 处理上传任务进度窗口及上传结果窗口关闭后的回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        // A closed callback with a null action id would make this string switch throw, so every
        // form opened with a callback here sets one of the two ids.
        switch (actionId) {
            case CLOSECALLBACK_UPLOADRESUMEV2:
                Map<String, Object> returnDataMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
                if (returnDataMap != null) {
                    String taskEnd = (String) returnDataMap.get("taskend");
                    // Results are read only when the return data marks "taskend" as the string
                    // "true"; any other close leaves this view open with no message.
                    if(taskEnd !=null && "true".equals(taskEnd)){
                        String taskInfoStr = (String) returnDataMap.get("taskinfo");
                        // The task's own output is the data string of the deserialized TaskInfo, a
                        // JSON object expected to hold "resultList", the same shape
                        // UploadResultPlugin reads.
                        TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                        String taskInfoData = taskInfo.getData();
                        if (!StringUtils.isBlank(taskInfoData)) {
                            Map map = JSON.parseObject(taskInfoData, Map.class);
                            if (map == null) {
                                return;
                            }
                            List<Map<String, Object>> resultList = (List<Map<String, Object>>) map.get("resultList");
                            if (resultList == null) {
                                return;
                            }
                            // One result is handled inline: success gives a notification plus a
                            // refresh, while failure or a missing flag opens the result list. Two
                            // or more always open the list, and an empty list does nothing.
                            if (resultList.size() == 1) {
                                Map<String, Object> resultMap = resultList.get(0);
                                if (resultMap != null) {
                                    Boolean success = (Boolean) resultMap.get("success");
                                    if(success!=null && success){
                                        this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("上传成功。", "UploadResumePluginV2_0", "tsc-recru-formplugin", new Object[0]));

                                        OperateOption operateOption = OperateOption.create();
                                        // The refresh carries the option "ishasright" set to
                                        // "true", the same as in the RESUMEUPLOADRES_CLOSECALLBACK
                                        // branch.
                                        operateOption.setVariableValue("ishasright", "true");
                                        this.getView().getParentView().invokeOperation("refresh", operateOption);
                                        this.getView().close();
                                        // This break leaves the switch, so the result form below
                                        // is not opened after a success.
                                        break;
                                    }
                                    FormShowParameter formShowParameter = new FormShowParameter();
                                    // The raw task data string is passed unchanged so the result
                                    // form can parse the same resultList.
                                    formShowParameter.setCustomParam("taskReturnData", taskInfoData);
                                    formShowParameter.setFormId("recru_resumeuploadres");
                                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                                    formShowParameter.setHasRight(true);
                                    // Registering this plugin for the result form's close lets the
                                    // RESUMEUPLOADRES_CLOSECALLBACK branch finish the flow.
                                    formShowParameter.setCloseCallBack(new CloseCallBack(this, RESUMEUPLOADRES_CLOSECALLBACK));
                                    this.getView().showForm(formShowParameter);
                                }
                                break;
                            }else if(resultList.size()>1){
                                FormShowParameter formShowParameter = new FormShowParameter();
                                formShowParameter.setCustomParam("taskReturnData", taskInfoData);
                                formShowParameter.setFormId("recru_resumeuploadres");
                                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                                formShowParameter.setHasRight(true);
                                formShowParameter.setCloseCallBack(new CloseCallBack(this, RESUMEUPLOADRES_CLOSECALLBACK));
                                this.getView().showForm(formShowParameter);
                            }

                        }
                    }
                }
                break;
            // Whatever the result form returns, the parent list is refreshed and this upload form
            // is closed.
            case RESUMEUPLOADRES_CLOSECALLBACK:
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("ishasright", "true");
                this.getView().getParentView().invokeOperation("refresh", operateOption);
                this.getView().close();
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        switch (operateKey) {
            //简历
            case "uploadresume":
                AttachmentPanel attachmentPanel = this.getView().getControl("attachment");
                List<Map<String, Object>> attachmentDataList = attachmentPanel.getAttachmentData();
                // A null or empty attachment list cancels with a tip; otherwise the number of
                // attached files is what the quota must cover.
                if (attachmentDataList == null || attachmentDataList.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请上传简历文件后操作。", "UploadResumePluginV2_3", "tsc-recru-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }else{
                    int size = attachmentDataList.size();
                    SkuRightApp skuRightService = new SkuRightApp(new RightRecordDomainService(),
                            new BizReqMappingDomainService(), new SkuRightService());
                    Map<String, Object> talentQuota = skuRightService.getTalentQuota();
                    LOG.info("ResumeUploadTaskV2 talentQuota:{}", talentQuota);
                    // A missing "status" defaults to the string "0", and only the string "0"
                    // counts as no rights, so a non-string status skips that part of the test.
                    Object talentStatus = talentQuota.getOrDefault("status","0");


                    // left starts at -1, so if "data" is not a map the quota test below fails for
                    // any upload of one or more files.
                    int left=-1;
                    Object dataObj = talentQuota.get("data");
                    if (dataObj instanceof Map) {
                        Map<String,Object> first = (Map<String, Object>) dataObj;
                        // A missing "left" reads as 0; for example, left 3 with 5 attachments
                        // cancels and shows 3 and 5 in the message.
                        left = Integer.parseInt(String.valueOf(first.getOrDefault("left", "0")));
                    }

                    // Cancels when status is "0" or fewer uploads are left than files attached;
                    // equal counts pass, for example left 5 with 5 files.
                    if("0".equals(talentStatus) || left<size){
                        LOG.info("ResumeUploadTaskV2 Insufficient rights and interests");
                        String errMsg = ResManager.loadKDString("人才画像生成权益额度不足，剩余可生成额度为{0}份简历，已选择{1}份简历，请重新选择合适数量上传。", "UploadResumePluginV2_4", "tsc-recru-formplugin", new Object[]{left,size});
                        this.getView().showErrorNotification(errMsg);
                        args.setCancel(true);
                        return;
                    }
                }
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            //简历
            case "uploadresume":
                AttachmentPanel attachmentPanel = this.getView().getControl("attachment");
                List<Map<String, Object>> attachmentDataList = attachmentPanel.getAttachmentData();

                // Each id defaults to 0 when its field is empty, so the task always receives both
                // keys.
                DynamicObject channelDataDy=this.getModel().getDataEntity(true).getDynamicObject("channeldata");
                Map<String, Object>  params = new HashMap<>();
                Long channelDataId=0L;
                if(channelDataDy!=null){
                    channelDataId = channelDataDy.getLong("id");
                }
                params.put("channelDataId", channelDataId);

                Long distriChannelId=0L;
                // The distribution channel is null whenever the source channel is not 1010,
                // because resChannelChange clears it.
                DynamicObject distriChannelDy=this.getModel().getDataEntity(true).getDynamicObject("districhannel");
                if(distriChannelDy!=null){
                    distriChannelId = distriChannelDy.getLong("id");
                }
                params.put("distriChannelId",distriChannelId);
                // Attachment data goes to the task as one JSON string under "attachdata", not as a
                // list.
                params.put("attachdata", JSON.toJSONString(attachmentDataList));

                String title = ResManager.loadKDString("批量上传简历", "UploadResumePluginV2_1", "tsc-recru-formplugin", new Object[0]);
                // Allows background running and ties the close event to
                // CLOSECALLBACK_UPLOADRESUMEV2 handled in closedCallBack.
                dispatch(this, params, ResumeUploadTaskV2.class.getName(), title, true, CLOSECALLBACK_UPLOADRESUMEV2);
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //简历渠道
        DynamicObject resChannel = (DynamicObject) this.getModel().getValue("channeldata");
        // Applies the visibility rule to the loaded value, since propertyChanged fires only when
        // the field is changed later.
        resChannelChange(resChannel);
    }

    public void resChannelChange(DynamicObject resChannel) {
        // Only a source channel whose id is 1010 shows the distribution channel; null or any other
        // id hides it.
        if (resChannel != null && resChannel.getLong("id")==1010L) {
            // 渠道为1010时显示分配渠道，否则隐藏并清空
            this.getView().setVisible(true, "districhannel");
        } else {
            this.getView().setVisible(false, "districhannel");
            // Clearing the hidden field keeps a value picked under channel 1010 from being sent to
            // the task after the channel changes.
            this.getModel().setValue("districhannel", null);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch (name) {
            //简历渠道
            case "channeldata":
                // Only the first change in the set is used, so the visibility follows the value in
                // the first changed row.
                ChangeData resChangeData = e.getChangeSet()[0];
                DynamicObject newResChannel = (DynamicObject) resChangeData.getNewValue();
                resChannelChange(newResChannel);
                break;
        }
    }
    /**
     * 分配渠道只能选择当前用户创建的数据
     * @param event
     */
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        ListShowParameter listShowParameter = null;
        switch (name) {
            case "districhannel":
                long userId = UserServiceHelper.getCurrentUserId();
                listShowParameter = (ListShowParameter) event.getFormShowParameter();
                // The filter keeps only rows whose "creator" equals the current user's id.
                QFilter filter = new QFilter("creator", "=", userId);
                if (listShowParameter == null) {
                    listShowParameter = new ListShowParameter();
                }
                // The filter is added to the list parameter's existing QFilters, so any filters
                // already set stay in force.
                listShowParameter.getListFilterParameter().getQFilters().add(filter);
                break;
        }
    }
}
