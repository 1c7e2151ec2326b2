/*
 * Drives the modal form that adds or edits a single recru_address record. When opened with isEdit
 * set to true, it swaps the OK button for a modify button and loads the record named by addressId.
 * Before the add or modify operation runs, it checks that an administrative division and a
 * detailed address were entered. After a successful operation it notifies and refreshes the parent
 * view and closes itself.
 */
package kd.tsc.recru.formplugin.config;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;

public class AddressEditPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Both parameters are strings set by the opener. The address list passes the primary key
        // through String.valueOf, so addressId must hold a decimal long or parseLong below throws.
        String addressId = (String) formShowParameter.getCustomParam("addressId");
        String isEdit = (String) formShowParameter.getCustomParam("isEdit");
        // Any value other than the exact string true, including a missing parameter, means add
        // mode with the OK button.
        if("true".equals(isEdit)) {
            this.getView().setVisible(false,new String[]{"btnok"});
            this.getView().setVisible(true,new String[]{"btnmodify"});
        } else {
            this.getView().setVisible(true,new String[]{"btnok"});
            this.getView().setVisible(false,new String[]{"btnmodify"});
        }

        // Loading needs both edit mode and an id; edit mode with a blank id leaves the form empty
        // but still shows the modify button.
        if ("true".equals(isEdit) && !HRStringUtils.isBlank(addressId)) {
            QFilter filter = new QFilter("id", "=", Long.parseLong(addressId));
            HRBaseServiceHelper addressHelper = new HRBaseServiceHelper("recru_address");
            DynamicObject[] addressDys = addressHelper.query("id,number,name,admindivision,detailaddress,addresstype", new QFilter[] {filter});
            if(addressDys != null && addressDys.length > 0) {
                DynamicObject addressDy = addressDys[0];
                if (addressDy != null) {
                    // The whole record goes into the address field, then three of its values are
                    // copied into the form's own fields so they can be edited.
                    this.getModel().setValue("address", addressDy);
                    this.getModel().setValue("admindivision", addressDy.get("admindivision"));
                    this.getModel().setValue("detailaddress", addressDy.get("detailaddress"));
                    this.getModel().setValue("addresstype", addressDy.get("addresstype"));
                }
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        switch (op.getOperateKey()) {
            case "addaddress":
            case "modifyaddress":
                // 行政区划不可为空
                Object adminDivisionObj = getModel().getDataEntity(true).get("admindivision");
                // A non-null value that is not a String passes; only null or a blank string is
                // rejected.
                if (adminDivisionObj == null || adminDivisionObj instanceof String && HRStringUtils.isBlank((String) adminDivisionObj)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择行政区划。", "AddressAddPlugin_0", "tsc-recru-formplugin"));
                    args.setCancel(true);
                    // Returning after the first failed check means the user sees one tip at a
                    // time, with the division checked first.
                    return;
                }
                // 详细地址不可为空
                String detailAddress = getModel().getDataEntity(true).getString("detailaddress");
                if (HRStringUtils.isBlank(detailAddress)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请输入详细地址。", "AddressAddPlugin_1", "tsc-recru-formplugin"));
                    args.setCancel(true);
                    return;
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        // A failed operation keeps the form open with the user's input.
        if (!eventArgs.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = eventArgs.getOperateKey();
        switch (operateKey) {
            case "addaddress":
                // Success is shown on the parent view because this form closes right after.
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("添加成功。", "AddressAddPlugin_2", "tsc-recru-formplugin"));
                OperateOption operateOption = OperateOption.create();
                // The refresh on the parent carries ishasright set to true in its option
                // variables.
                operateOption.setVariableValue("ishasright", "true");
                this.getView().getParentView().invokeOperation("refresh", operateOption);
                this.getView().close();
                break;
            case "modifyaddress":
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("修改成功。", "AddressAddPlugin_3", "tsc-recru-formplugin"));
                OperateOption option = OperateOption.create();
                option.setVariableValue("ishasright", "true");
                this.getView().getParentView().invokeOperation("refresh", option);
                this.getView().close();
                break;
            default:
                break;
        }
    }
}
