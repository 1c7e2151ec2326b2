/*
 * Writes each address edit form's fields back to the address it refers to, reloading that address
 * from storage first. The field copy is shared with AddAddressOp through copyFields.
 */
package kd.tsc.recru.business.application.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 修改地址操作：把地址编辑表单的字段写回它加载的地址。
 */
public class ModifyAddressOp extends AbstractOperationServicePlugIn {

    private static final String ADDRESS = "recru_address";
    /**
     * The fields copyFields writes; AddAddressOp relies on the same list when creating addresses.
     */
    private static final String[] FIELDS = {"admindivision", "detailaddress", "addresstype"};

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ADDRESS);
        for (DynamicObject form : e.getDataEntities()) {
            DynamicObject loaded = form.getDynamicObject("address");
            // Reloads by primary key so the stored record, not the form's copy, is updated; a form
            // with no address reference counts as missing.
            DynamicObject address = loaded == null ? null : helper.loadDynamicObject(loaded.getPkValue());
            // The operation is cancelled with a message at the first missing address. Entities
            // earlier in the loop have already been passed to updateOne.
            if (address == null) {
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("地址不存在或已被删除。", "ModifyAddressOp_0",
                    "tsc-recru-business"));
                return;
            }
            copyFields(form, address);
            helper.updateOne(address);
        }
    }

    /**
     * 把编辑表单的行政区划、详细地址、地址类型抄到地址上。
     */
    static void copyFields(DynamicObject form, DynamicObject address) {
        for (String field : FIELDS) {
            address.set(field, form.get(field));
        }
    }
}
