/*
 * After the "confirm" operation, generates an interview report for the interview held in the
 * form's "interview" field and closes the form. With no interview value, nothing is generated and
 * the form stays open.
 */
package kd.tsc.recru.formplugin.interview;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.recru.business.application.interview.InterviewReportApp;

public class GenerateReportPlugin extends AbstractFormPlugin {
  @Override
  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    String operateKey = afterDoOperationEventArgs.getOperateKey();
    InterviewReportApp reportApp = new InterviewReportApp();
    if (operateKey.equals("confirm")) {
      Long interviewId = (Long) getModel().getValue("interview");
      if (interviewId != null) {
        reportApp.generateInterviewReport(interviewId);
        getView().close();
      }
    }
  }
}
