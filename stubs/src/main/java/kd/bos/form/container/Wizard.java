/*
 * 平台替身（stand-in）：向导控件；保存步骤（客户端方法 setWizardStepsOptions 送来的标题与状态）
 * 和当前步骤（setWizardCurrentStep 的 currentStep、currentStatus）。
 * Driver 调用：fireStepChange(step) 用户点选步骤，触发 WizardStepsListener.update。
 * Driver 读回：getStepsOptions()、getCurrentStep()、getCurrentStatus()。
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.WizardStepsListener;

/**
 * 向导
 */
public class Wizard extends Control {

    private static final String SET_STEPS_OPTIONS = "setWizardStepsOptions";

    private final List<WizardStepsListener> stepsListeners = new ArrayList<>();

    private List<Map<String, Object>> stepsOptions = new ArrayList<>();

    private Map<String, Object> currentStep = new HashMap<>();

    public void addWizardStepsListener(WizardStepsListener listener) {
        stepsListeners.add(listener);
    }

    public void setWizardCurrentStep(Map<String, Object> currentStepMap) {
        this.currentStep = new HashMap<>(currentStepMap);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invokeClientMethod(String methodName, Object... args) {
        super.invokeClientMethod(methodName, args);
        if (SET_STEPS_OPTIONS.equals(methodName) && args != null && args.length > 0 && args[0] instanceof List) {
            stepsOptions = new ArrayList<>((List<Map<String, Object>>) args[0]);
        }
    }

    /**
     * Driver：用户点选步骤
     */
    public void fireStepChange(int step) {
        StepEvent evt = new StepEvent(this, step);
        for (WizardStepsListener listener : new ArrayList<>(stepsListeners)) {
            listener.update(evt);
        }
    }

    public List<Map<String, Object>> getStepsOptions() {
        return stepsOptions;
    }

    public int getCurrentStep() {
        Object step = currentStep.get("currentStep");
        return step instanceof Number ? ((Number) step).intValue() : -1;
    }

    public String getCurrentStatus() {
        return (String) currentStep.get("currentStatus");
    }
}
