/*
 * Loads one resume for display in a custom control and records privacy operations against it.
 * Before binding, the resume id is resolved from the form's custom parameters, the detail response
 * is pushed to the control, and the id is stored in the page cache. A later privacyOp custom event
 * reads that cached id to log a phone-number view. Both paths write a privacy record with the
 * login IP, the current user and the current time.
 */
package kd.tsc.recru.formplugin.resume;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.domain.privacy.PrivacyStatementService;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.common.vo.ResponseVo;

/**
 * 简历详情
 *
 */
public class ResumeDetailPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(ResumeDetailPlugin.class);

    public ResumeDetailPlugin() {

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setCustomControlData();
    }

    /**
     * Resolves the id in two steps: a standerResumeId is mapped through recru_standardresume to
     * its resume.id, then a resumeId parameter, if present, overwrites that result. With neither
     * parameter, or with a standard resume that matches no row, the id stays 0 and is still passed
     * to the detail service and the privacy log. A non-numeric string parameter makes
     * Long.parseLong throw, and that exception is not caught here.
     */
    private void setCustomControlData() {
        Long resumeId = 0L;
        Long standerResumeId = 0L;
        Object standerResumeIdObj = this.getView().getFormShowParameter().getCustomParam("standerResumeId");
        if (standerResumeIdObj != null) {
            if (standerResumeIdObj instanceof String) {
                standerResumeId = Long.parseLong((String) standerResumeIdObj);
            } else if (standerResumeIdObj instanceof Long) {
                standerResumeId = (Long) standerResumeIdObj;
            }
            HRBaseServiceHelper parseResumeHelper = new HRBaseServiceHelper("recru_standardresume");
            QFilter filter = new QFilter("id", QCP.equals, standerResumeId);
            DynamicObject[] parsedResumeDys = parseResumeHelper.query("id,resume.id", new QFilter[]{filter});
            // The filter is on the primary key, so at most one row is expected; if several came
            // back, the last non-null one would win.
            for (DynamicObject parsedResumeDy : parsedResumeDys) {
                if (parsedResumeDy != null) {
                    resumeId = parsedResumeDy.getLong("resume.id");
                }
            }
        }
        Object resumeIdObj = this.getView().getFormShowParameter().getCustomParam("resumeId");
        if (resumeIdObj != null) {
            if (resumeIdObj instanceof String) {
                resumeId = Long.parseLong((String) resumeIdObj);
            } else if (resumeIdObj instanceof Long) {
                resumeId = (Long) resumeIdObj;
            }
        }
        ResumeService resumeService = new ResumeService();
        ResponseVo responseVo = resumeService.getResumeDetailById(resumeId);
        CustomControl customControl = (CustomControl) this.getView().getControl("customcontrolap");
        if (customControl != null) {
            customControl.setData(responseVo);
        }
        // Stored as a string so customEvent can parse it back; that handler falls back to 0 if
        // this entry is missing.
        this.getPageCache().put("resumeId", String.valueOf(resumeId));
        String ipAddr = RequestContext.get().getLoginIP();
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        PrivacyStatementService privacyStatementService = new PrivacyStatementService();
        // Records the detail view itself; this call differs from the phone-number record in
        // customEvent only in its sixth argument.
        privacyStatementService.writePrivacyOpData("1010", resumeId, "", currUserId, now, "1030", "2", ipAddr);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String eventArgs = e.getEventArgs();
        String eventName = e.getEventName();
        if (eventName.equals("privacyOp")) {
            if (eventArgs == null) {
                return;
            }
            try {
                // The event payload is a JSON object and only its type entry is read. Any failure
                // while parsing or logging is caught and logged as a warning rather than surfaced
                // to the page.
                Map<String, String> data = SerializationUtils.fromJsonString(eventArgs, Map.class);
                if (data.get("type") != null) {
                    String ipAddr = RequestContext.get().getLoginIP();
                    long currUserId = RequestContext.get().getCurrUserId();
                    Date now = new Date();
                    String type = data.get("type");
                    PrivacyStatementService privacyStatementService = new PrivacyStatementService();
                    Object id = this.getPageCache().get("resumeId");
                    long billId = 0L;
                    if (id != null) {
                        billId = Long.parseLong(id.toString());
                    }
                    // Other type values are accepted but write nothing.
                    if (type.equals("viewPhoneNumber")) {
                        privacyStatementService.writePrivacyOpData("1010", billId, "", currUserId, now, "1010", "2", ipAddr);
                    }
                }
            } catch (Exception exp) {
                LOG.warn("fromJsonString error", exp);
            }
        }
    }
}
