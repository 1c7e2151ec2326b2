/*
 * Backs the interview report form. After data binds, it fills the custom control "customcontrolap"
 * with report data that `InterviewReportService` builds for the linked interview. It then writes a
 * privacy operation record carrying the current user, login IP and time. Custom events from the
 * page either open the linked candidate's external resume detail or write further privacy records
 * for viewing a phone number or playing a video.
 */
package kd.tsc.recru.formplugin.interview;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.recru.business.domain.interview.InterviewReportService;
import kd.tsc.recru.business.domain.privacy.PrivacyStatementService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.common.dto.report.InterviewReport;

public class InterviewReportEdit extends AbstractBasePlugIn {
    private static final Log LOG = LogFactory.getLog(InterviewReportEdit.class);


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        //加载报告信息
        loadReport();

        // The login IP and user id come from the current request context and are passed to the
        // privacy record.
        String ipAddr = RequestContext.get().getLoginIP();
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        Object id = this.getModel().getValue("id");
        // `billId` stays 0 when the form has no id value, and the record is still written with 0.
        long billId = 0;
        if(id != null){
            billId = Long.parseLong(id.toString());
        }

        PrivacyStatementService  privacyStatementService = new PrivacyStatementService();

        // The `customEvent` calls below share this argument layout and differ only in the sixth
        // argument.
        privacyStatementService.writePrivacyOpData(
                "1020",
                billId,
                "",
                currUserId,
                now,
                "1030",
                "2",
                ipAddr);


    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);

        String eventArgs = e.getEventArgs();
        String eventName = e.getEventName();
        if(eventName.equals("linkTalentPortrait")){
            if(eventArgs == null){
                return;
            }
            // The event argument must be a decimal candidate id; `Long.parseLong` throws on any
            // other text, and nothing catches it here.
            long candidateId = Long.parseLong(eventArgs);
            showFormToResume(candidateId);
        }
        // Checked independently of the branch above; an event name can match at most one of them.
        if(eventName.equals("privacyOp")){
            if(eventArgs == null){
                return;
            }
            Map<String,String> data = null;
            try {
                 // Any exception from parsing or writing the record is caught below and logged as
                 // a warning, so a malformed payload leaves the form working.
                 data = (Map<String, String>) SerializationUtils.fromJsonString(eventArgs, Map.class);

                // A payload without a "type" key writes nothing; unknown types also fall through
                // both branches without writing.
                if(data.get("type") != null) {
                    String ipAddr = RequestContext.get().getLoginIP();
                    long currUserId = RequestContext.get().getCurrUserId();
                    Date now = new Date();
                    String type = data.get("type");
                    PrivacyStatementService privacyStatementService = new PrivacyStatementService();
                    Object id = this.getModel().getValue("id");
                    long billId = 0;
                    if (id != null) {
                        billId = Long.parseLong(id.toString());
                    }

                    if (type.equals("viewPhoneNumber")) {
                        privacyStatementService.writePrivacyOpData(
                                "1020",
                                billId,
                                "",
                                currUserId,
                                now,
                                "1010",
                                "2",
                                ipAddr);
                    } else if (type.equals("playVideo")) {
                        privacyStatementService.writePrivacyOpData(
                                "1020",
                                billId,
                                "",
                                currUserId,
                                now,
                                "1020",
                                "2",
                                ipAddr);
                    }
                }
            }
            catch (Exception exp){
                LOG.warn("fromJsonString error", exp);
            }
        }
    }

    private void showFormToResume(long candidateId) {
        // Only the candidate of this report's interview opens; the resume detail opens as permitted.
        DynamicObject interview = (DynamicObject) this.getModel().getValue("interview");
        if (interview == null || interview.getLong("mapcandidateid.candidate.id") != candidateId) {
            return;
        }
        HRBaseServiceHelper candidateHelper = new HRBaseServiceHelper("recru_candidate");
        // Loads only the three listed fields of the candidate, looked up by primary key.
        DynamicObject candidate = candidateHelper.queryOne("type,externalresumeid,internalresumeid", Long.valueOf(candidateId));
        if(candidate == null){
            return;
        }

        // Only the external resume id is used; a value of 0 means no resume is referenced, so an
        // error is shown and nothing opens.
        long stdResumeId = candidate.getLong("externalresumeid.id");
        if (stdResumeId == 0) {
            this.getView().showErrorNotification("this resume id is empty, can not open");
            return;
        }

        showFormExternal(stdResumeId);
    }
    //打开外部简历详情
    private void showFormExternal(long stdResumeId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("recru_resumedetail");
        formShowParameter.setCustomParam("standerResumeId", String.valueOf(stdResumeId));
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Marks the opened form as already permitted.
        formShowParameter.setHasRight(true);
        this.getView().showForm(formShowParameter);
    }

    private void loadReport(){
        // Without a linked interview, the custom control is left untouched.
        DynamicObject interview = (DynamicObject)this.getModel().getValue("interview");
        if(interview!= null){
          Map<String, Object> map = new HashMap<>(16);
          //获取面试报告数据
          long interviewId = interview.getLong("id");
          InterviewReportService reportService = new InterviewReportService();
          InterviewReport report = reportService.getInterviewReportCtrlData(interviewId);
          // The control receives a map holding the report DTO under the single key "data".
          map.put("data", report);

          CustomControl customControl = this.getView().getControl("customcontrolap");
          customControl.setData(map);
        }
    }
}
