/*
 * Runs a child dialog that edits a data-judgement basis and hands the result back to the form that
 * opened it. Input arrives as two custom parameters: "initItemNumber", and "conditionJson", a JSON
 * object whose keys match the model fields. afterCreateNewData copies the JSON values into those
 * fields. beforeBindData chooses the entity number handed to the filter grid. afterBindData
 * restores a saved filter condition only when the selected query entity still matches. Clicking OK
 * checks the microservice address, builds a JSON object with the same keys, returns it to the
 * parent and closes the view.
 */
package kd.tsc.recru.formplugin.init;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.recru.business.infra.util.FilterGridUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 数据判断依据表单插件
 */

public class DataJudgeBasisFormPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(DataJudgeBasisFormPlugin.class);

    private static final Pattern PATTERN = Pattern.compile("msvc://\\w+\\.\\w+\\.\\w+\\.\\w+");
    private static final String BTN_OK = "btnok";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        String parentFormId = e.getFormShowParameter().getParentFormId();
        // The dialog is cancelled when no parent form is set, since its only output goes through
        // returnDataToParent.
        if (StringUtils.isEmpty(parentFormId)) {
            e.setCancel(true);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        String conditionJson = (String)getView().getFormShowParameter().getCustomParam("conditionJson");
        if(StringUtils.isNotBlank(conditionJson)){
            JSONObject paramJson = JSON.parseObject(conditionJson);
            Boolean isQueryHasData = paramJson.getBoolean("isqueryinititemhasdata");
            // A missing "isqueryinititemhasdata" key defaults the field to true.
            if(isQueryHasData == null){
                getModel().setValue("isqueryinititemhasdata", Boolean.TRUE);
            }else {
                getModel().setValue("isqueryinititemhasdata", isQueryHasData);
            }
            Boolean customizeConfig = paramJson.getBoolean("customizeconfig");
            // customizeconfig is written even when the key is absent, in which case getBoolean
            // yields null.
            getModel().setValue("customizeconfig", customizeConfig);

            String interfaceConfig = paramJson.getString("interfaceconfig");
            if(StringUtils.isNotBlank(interfaceConfig)){
                getModel().setValue("interfaceconfig", interfaceConfig);
            }

            String queryEntity = paramJson.getString("queryentity");
            if(StringUtils.isNotBlank(queryEntity)){
                getModel().setValue("queryentity", queryEntity);
            }

        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Later sources override earlier ones: first initItemNumber, then a non-blank
        // "queryentity" from the JSON, and last the number of the entity already in the model.
        String entityNumber = (String)getView().getFormShowParameter().getCustomParam("initItemNumber");
        String conditionJson = (String)getView().getFormShowParameter().getCustomParam("conditionJson");
        if(StringUtils.isNotBlank(conditionJson)){
            JSONObject paramJson = JSON.parseObject(conditionJson);
            String queryEntity = paramJson.getString("queryentity");
            if(StringUtils.isNotBlank(queryEntity)){
                entityNumber = queryEntity;
            }
        }
        DynamicObject entity = (DynamicObject)getModel().getValue("queryentity");
        if(entity != null){
            entityNumber = entity.getString("number");
        }
        FilterGrid filterGrid = getView().getControl("filtergridap");
        // The resolved number and the grid are passed to FilterGridUtils.setFilterControl before
        // the data is bound.
        FilterGridUtils.setFilterControl(entityNumber, filterGrid);
    }



    @Override
    public void afterBindData(EventObject e) {

        String conditionJson = (String)getView().getFormShowParameter().getCustomParam("conditionJson");
        String queryEntity = (String)getView().getFormShowParameter().getCustomParam("initItemNumber");
        String filterConditionJson = null;
        if(StringUtils.isNotBlank(conditionJson)){
            JSONObject paramJson = JSON.parseObject(conditionJson);
            String queryEntityNumber = paramJson.getString("queryentity");
            if(StringUtils.isNotBlank(queryEntityNumber)){
                queryEntity = queryEntityNumber;
            }
            filterConditionJson = paramJson.getString("filtercondition");
        }

        DynamicObject formQueryEntity = (DynamicObject) getModel().getValue("queryentity");
        FilterGrid filterGrid = getView().getControl("filtergridap");
        // A saved condition is dropped in favour of an empty one when the model's entity number
        // differs from the entity named in the parameters, because the condition was saved for
        // that other entity.
        if(formQueryEntity != null && !StringUtils.equals(queryEntity, formQueryEntity.getString("number"))){
            LOG.info("filterGrid setValue is null");
            filterGrid.SetValue(new FilterCondition());
        }else {
            FilterCondition filterCondition = null;
            if(StringUtils.isNotBlank(filterConditionJson)){
                // The condition comes back from the JSON string that click stored under
                // "filtercondition" with SerializationUtils.toJsonString.
                filterCondition = SerializationUtils.fromJsonString(filterConditionJson, FilterCondition.class);
            }

            if(filterCondition != null){
                filterGrid.SetValue(filterCondition);
                LOG.info("filterGrid setValue is {}", filterConditionJson);
            }
            super.afterBindData(e);

        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String controlKey = control.getKey();
        if(BTN_OK.equals(controlKey)){
            String interfaceConfig = (String)getModel().getValue("interfaceconfig");
            boolean customizeConfig = (boolean)getModel().getValue("customizeconfig");
            Matcher matcher = PATTERN.matcher(StringUtils.defaultString(interfaceConfig));

            // invalidConfig is true when the address is blank or fails the pattern. It only blocks
            // OK when customizeconfig is on; otherwise any address, or none, is accepted.
            boolean invalidConfig =  StringUtils.isBlank(interfaceConfig) || !matcher.find();
            if(customizeConfig && invalidConfig){
                LOG.warn("interfaceConfig format error : {}", interfaceConfig);
                String tips = ResManager.loadKDString("自定义微服务接口不符合苍穹端配置微服务格式，请检查后重新输入。", "DataJudgeBasisFormPlugin_0", "tsc-recru-formplugin");
                getView().showTipNotification(tips);
                return;
            }
            JSONObject returnJson= new JSONObject();
            boolean isQueryHasData = (Boolean)getModel().getValue("isqueryinititemhasdata");
            returnJson.put("isqueryinititemhasdata", isQueryHasData);

            returnJson.put("customizeconfig", customizeConfig);
            if(StringUtils.isNotBlank(interfaceConfig)){
                returnJson.put("interfaceconfig", interfaceConfig);
            }
            DynamicObject queryEntity = (DynamicObject)getModel().getValue("queryentity");
            if(queryEntity != null){
                // The selected entity is returned by its primary key, not by the DynamicObject
                // itself.
                returnJson.put("queryentity", queryEntity.getPkValue());
            }

            FilterGrid filterGrid = getView().getControl("filtergridap");
            FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
            FilterCondition condition = filterGridState.getFilterCondition();
            // The condition is returned only when it has at least one filter row, so an empty grid
            // leaves the key out and afterBindData restores nothing on the next open.
            if(condition != null && !condition.getFilterRow().isEmpty()){
                returnJson.put("filtercondition", SerializationUtils.toJsonString(condition));
            }
            LOG.info("数据判断依据返回方案的值：{}", returnJson);
            if(!returnJson.isEmpty()){
                getView().returnDataToParent(returnJson);
            }
            // The view closes after every successful OK; only a failed address check keeps it
            // open.
            getView().close();
        }
    }
}
