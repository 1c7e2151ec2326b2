/*
 * Fills the "interviewdate" field from the parameter configuration before the form binds data.
 * When the stored value is blank, the default "72" is written back to the configuration, so later
 * opens read the stored value.
 */
package kd.tsc.recru.formplugin.config;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.recru.business.infra.util.CommonUtils;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * @Description 默认页面初始化面试时间
 */
public class InterviewDatePlugin extends AbstractFormPlugin {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		String interviewDate= CommonUtils.getValueByConfigNum("interviewdate");
		if(HRStringUtils.isBlank(interviewDate)){
			interviewDate="72";
			CommonUtils.updateParamConfig("interviewdate", interviewDate);
		}
		getModel().setValue("interviewdate",interviewDate);

	}
}
