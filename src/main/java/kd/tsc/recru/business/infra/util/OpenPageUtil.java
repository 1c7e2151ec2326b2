/*
 * Opens a page described by a map in the view that the map carries. The map chooses a list or a
 * form, a modal or a new tab, the custom parameters, the caption and the app. The only side effect
 * is the showForm call on that view.
 */
package kd.tsc.recru.business.infra.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

import org.apache.commons.lang.StringUtils;

/**
 * 打开初始化任务项配置页面的工具类
 */
public class OpenPageUtil {

    /**
     * 页面参数类型：列表
     */
    private static final String PARAMETER_TYPE_LIST = "list";

    private static final String LIST_FORM_ID = "bos_list";

    /**
     * 打开方式：模态弹窗
     */
    private static final String OPEN_TYPE_MODAL = "modal";

    private OpenPageUtil() {
    }

    /**
     * 在传入的视图中打开 formnumber 对应的列表或表单：parametertype 为 list 时打开列表，
     * opentype 为 modal 时以弹窗打开，否则在新页签打开；parameter 作为自定义参数传入
     */
    @SuppressWarnings("unchecked")
    public static void openConfigPage(String appId, Map<String, Object> map) {
        // Reads the keys formnumber, parametertype, opentype, parameter, appNumber and view. view
        // must be present, because showForm is called on it without a check.
        String formNumber = (String) map.get("formnumber");
        FormShowParameter showParameter;
        // For a list, the generic bos_list form is shown and formnumber becomes the bill form it
        // lists; otherwise formnumber is the form id itself.
        if (PARAMETER_TYPE_LIST.equals(map.get("parametertype"))) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setFormId(LIST_FORM_ID);
            listShowParameter.setBillFormId(formNumber);
            showParameter = listShowParameter;
        } else {
            showParameter = new FormShowParameter();
            showParameter.setFormId(formNumber);
        }
        ShowType showType = OPEN_TYPE_MODAL.equals(map.get("opentype")) ? ShowType.Modal : ShowType.MainNewTabPage;
        showParameter.getOpenStyle().setShowType(showType);
        Map<String, Object> parameter = (Map<String, Object>) map.get("parameter");
        if (parameter != null) {
            // Every parameter entry becomes a custom parameter, caption included. caption is also
            // set as the page title when it is not blank.
            showParameter.getCustomParams().putAll(parameter);
            String caption = (String) parameter.get("caption");
            if (StringUtils.isNotBlank(caption)) {
                showParameter.setCaption(caption);
            }
        }
        String appNumber = (String) map.get("appNumber");
        // A non-blank appNumber in the map takes precedence over the appId argument.
        showParameter.setAppId(StringUtils.isNotBlank(appNumber) ? appNumber : appId);
        IFormView view = (IFormView) map.get("view");
        view.showForm(showParameter);
    }
}
