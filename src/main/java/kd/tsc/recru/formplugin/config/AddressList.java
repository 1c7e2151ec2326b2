/*
 * List plugin for recru_address records that opens the recru_addressedit modal for adding and
 * editing and guards the set-default operation. The new button opens the edit form in add mode. A
 * hyperlink click passes the row's id and isEdit, so the edit form loads that record. Set-default
 * is cancelled unless exactly one enabled, non-default address is selected, and the list refreshes
 * after set-default, enable and disable.
 */
package kd.tsc.recru.formplugin.config;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

public class AddressList extends AbstractListPlugin {

    /**
     * Action ids handed to the close callbacks of the add and edit forms, so a close can be told
     * apart by the form it came from.
     */
    public static final String ADD_ADDRESS_CLOSECALLBACK = "ADD_ADDRESS_CLOSECALLBACK";
    public static final String MODIFY_ADDREDD_CLOSECALLBACK = "MODIFY_ADDREDD_CLOSECALLBACK";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, itemClick would not receive clicks on the tbladdnew toolbar
        // item.
        this.addItemClickListeners("tbladdnew");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        switch (op.getOperateKey()) {
            case "setdefaultaddress":
                // 选中数据
                setDefaultAddress(args);
                break;
            default:
                break;
        }
    }

    /**
     * 设置默认地址
     */
    private void setDefaultAddress(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection selectedRows = getSelectedRows();
        // Example: no rows cancels with the select-data tip, two rows cancel with the one-row tip,
        // and only a single row goes on to the database check.
        if (selectedRows == null || selectedRows.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请先勾选数据。", "AddressList_0", "tsc-recru-formplugin"));
            args.setCancel(true);
            return;
        } else if (selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("仅支持操作一行记录，请重新选择。", "AddressList_1", "tsc-recru-formplugin"));
            args.setCancel(true);
            return;
        } else {
            ListSelectedRow selectedRow = selectedRows.get(0);
            // The primary key is cast to Long, so the list's key must be a long id.
            Long pk = (Long) selectedRow.getPrimaryKeyValue();
            QFilter filter = new QFilter("id", "=", pk);
            HRBaseServiceHelper addressHelper = new HRBaseServiceHelper("recru_address");
            DynamicObject[] addressDys = addressHelper.query("id,enable,isdefault", new QFilter[]{filter});
            // If the record is not found, no check fails and the operation goes ahead.
            if(addressDys != null && addressDys.length > 0) {
                DynamicObject addressDy = addressDys[0];
                String enable = addressDy.getString("enable");
                boolean isDefault = addressDy.getBoolean("isdefault");
                // enable must be exactly the string 1; any other value, including null, cancels.
                if (!"1".equals(enable)) {
                    this.getView().showTipNotification(ResManager.loadKDString("仅支持设置已启用的地址为默认地址，请重新选择。", "AddressList_2", "tsc-recru-formplugin"));
                    args.setCancel(true);
                    return;
                }
                // Setting the current default again is cancelled; no return is needed because this
                // is the last check.
                if (isDefault) {
                    this.getView().showTipNotification(ResManager.loadKDString("当前数据已是默认地址，请重新选择。", "AddressList_3", "tsc-recru-formplugin"));
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "tbladdnew":
                FormShowParameter formShowParameter = new FormShowParameter();
                // No addressId or isEdit parameters are set, so the edit form opens in add mode
                // with its OK button.
                formShowParameter.setFormId("recru_addressedit");
                formShowParameter.setHasRight(true);
                formShowParameter.setCloseCallBack(new CloseCallBack(this,ADD_ADDRESS_CLOSECALLBACK));
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setStatus(OperationStatus.ADDNEW);
                this.getView().showForm(formShowParameter);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String operateKey = eventArgs.getOperateKey();
        switch (operateKey) {
            case "setdefaultaddress":
                boolean success = eventArgs.getOperationResult().isSuccess();
                // The success tip appears only on success, but the list refreshes either way so it
                // shows the stored state.
                if (success) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("设置成功。", "AddressList_4", "tsc-recru-formplugin"));
                }
                this.getView().invokeOperation("refresh");
                break;
            case "enableaddress":
            case "disableaddress":
                // Enable and disable only trigger a reload of the list.
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling stops the default hyperlink action so the modal edit form below opens
        // instead.
        args.setCancel(true);
        BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Long addressId = (Long) event.getCurrentRow().getPrimaryKeyValue();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("recru_addressedit");
        formShowParameter.setHasRight(true);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, MODIFY_ADDREDD_CLOSECALLBACK));
        formShowParameter.setCustomParam("addressId", String.valueOf(addressId));
        // isEdit set to true makes the edit form show its modify button and load the record with
        // this id.
        formShowParameter.setCustomParam("isEdit", "true");
        this.getView().showForm(formShowParameter);
    }
}
