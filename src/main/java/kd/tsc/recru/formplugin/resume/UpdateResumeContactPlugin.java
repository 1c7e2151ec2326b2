/*
 * Backs the modal contact-update form opened from the resume list. Before the updatecontact
 * operation runs, it copies the resumeIdList parameter into an operation variable as JSON and
 * checks the email field, cancelling the operation when the field is blank or badly formed. After
 * the operation succeeds it returns a map with success set to true to the parent list and closes,
 * and the list then shows a message and refreshes.
 */
package kd.tsc.recru.formplugin.resume;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.recru.business.infra.util.HRStringUtils;

public class UpdateResumeContactPlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(UpdateResumeContactPlugin.class);
    public static final int INITIAL_CAPACITY = 16;

    private static final String EMAIL_REGEX = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,63}$";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the updatecontact operation is prepared and checked; other operations pass through
        // unchanged.
        if (operateKey.equals("updatecontact")) {
            // A missing parameter becomes an empty list, so the variable below is the JSON text []
            // rather than null.
            List<Long> resumeIdList = (List<Long>) this.getView().getFormShowParameter().getCustomParam("resumeIdList");
            if (resumeIdList == null) {
                resumeIdList = new ArrayList<>(INITIAL_CAPACITY);
            }
            // The variable is set before the email check, so it is present whenever the operation
            // goes ahead.
            operate.getOption().setVariableValue("resumeIdList", JSON.toJSONString(resumeIdList));
            String email = (String) this.getModel().getValue("email");
            if (HRStringUtils.isBlank(email)) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写电子邮件。", "UpdateResumeContactPlugin_0", "tsc-recru-formplugin"));
                // Cancelling stops the operation, and the return skips the format check.
                args.setCancel(true);
                return;
            }
            Matcher matcher = Pattern.compile(EMAIL_REGEX).matcher(email);
            // Because the pattern is anchored with ^ and $, find() only succeeds when the whole
            // value matches.
            if (!matcher.find()) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写正确的电子邮件。", "UpdateResumeContactPlugin_1", "tsc-recru-formplugin"));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs opArgs) {
        super.afterDoOperation(opArgs);
        String operateKey = opArgs.getOperateKey();
        if (operateKey.equals("updatecontact")) {
            // Data is returned only on success; on failure the form stays open and the parent
            // receives nothing.
            if (opArgs.getOperationResult().isSuccess()) {
                try {
                    Map<String, Object> map = new HashMap<>(INITIAL_CAPACITY);
                    map.put("success", true);
                    // Must run before close so that the parent's closedCallBack receives the map;
                    // the success key is the one ResumeListPlugin reads.
                    this.getView().returnDataToParent(map);
                    this.getView().close();
                } catch (Exception e) {
                    // Exceptions are logged and not rethrown, so the operation result stays
                    // successful.
                    LOGGER.warn(" updatecontact refresh has error:", e);
                }
            }
        }
    }
}
