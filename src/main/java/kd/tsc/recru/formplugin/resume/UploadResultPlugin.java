/*
 * Fills the read-only upload result form from the JSON that the opener passes in the custom
 * parameter "taskReturnData". preOpenForm forces view status before the form opens. beforeBindData
 * then empties "entryentity" and turns each entry of the JSON "resultList" into one row holding
 * the file name, a status code and a description. The rows are written in one batch between
 * beginInit and endInit, and the grid is then refreshed.
 */
package kd.tsc.recru.formplugin.resume;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * @description:上传结果插件
 */
public class UploadResultPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(UploadResultPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // Forcing VIEW status here, before the form is built, keeps the rows written later from
        // being edited.
        formShowParameter.setStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        // The entry grid is cleared before anything is parsed, so blank, unparsable-to-map or
        // listless input leaves an empty grid rather than leftover rows.
        entryEntity.clear();

        TableValueSetter vs = new TableValueSetter();
        vs.addField("resumefilename");
        vs.addField("uploadstatus");
        vs.addField("desc");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String taskReturnData = (String)formShowParameter.getCustomParam("taskReturnData");
        if(HRStringUtils.isBlank(taskReturnData)){
            return;
        }
        // A parse result of null (for example from the literal JSON null) ends binding with the
        // grid already cleared.
        Map map = JSON.parseObject(taskReturnData, Map.class);
        if (map == null) {
            return;
        }
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) map.get("resultList");
        if (resultList == null) {
            return;
        }
        for (Map<String, Object> resultMap : resultList) {
            if (resultMap == null) {
                continue;
            }
            String resumeFileName = (String) resultMap.get("resumeFileName");
            String desc = (String) resultMap.get("desc");
            Boolean success = (Boolean)resultMap.get("success");
            String status="";
            // Only a Boolean true gives "10"; false, a missing key or null all give "20", so a
            // result without a "success" flag is shown as not successful.
            if(success!=null && success){
                status="10";
            }else{
                status="20";
            }
            // Values go in the same order as the addField calls: file name, status, then desc.
            vs.addRow(resumeFileName,status,desc);
        }
        // Skipping the batch when no rows were collected avoids an empty init and view refresh,
        // for example when every resultList entry was null.
        if(vs.getCount()>0){
            AbstractFormDataModel dataModel = (AbstractFormDataModel)this.getModel();
            dataModel.beginInit();
            dataModel.batchCreateNewEntryRow("entryentity", vs);
            dataModel.endInit();
            getView().updateView("entryentity");
        }
    }
}
