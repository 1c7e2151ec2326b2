/*
 * Edits page parameters held as one JSON string. The FIELDS array drives both the load in
 * afterCreateNewData and the write on btnok, so a field added there is covered in both directions.
 */
package kd.tsc.recru.formplugin.init;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang.StringUtils;

/**
 * 页面参数表单插件：打开时由 entrypageparams 填入五个字段，确定时把非空字段以同样的 JSON 返回给方案的任务项并关闭
 */
public class PageParamFormPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";

    private static final String[] FIELDS = {"appnumber", "parametertype", "opentype", "paramsentry", "filtercondition"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // btnok is the only control registered, so it is the only click this plugin handles.
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String entryPageParams = (String) getView().getFormShowParameter().getCustomParam("entrypageparams");
        if (StringUtils.isNotBlank(entryPageParams)) {
            JSONObject paramJson = JSON.parseObject(entryPageParams);
            for (String field : FIELDS) {
                // A key missing from the JSON sets its field to null, so each of the five fields
                // is overwritten on load.
                getModel().setValue(field, paramJson.getString(field));
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if (BTN_OK.equals(control.getKey())) {
            JSONObject pageParam = new JSONObject();
            for (String field : FIELDS) {
                String value = (String) getModel().getValue(field);
                // Blank values are left out, so the parent receives only filled keys; an all-blank
                // form returns "{}".
                if (StringUtils.isNotBlank(value)) {
                    pageParam.put(field, value);
                }
            }
            getView().returnDataToParent(pageParam.toJSONString());
            getView().close();
        }
    }
}
