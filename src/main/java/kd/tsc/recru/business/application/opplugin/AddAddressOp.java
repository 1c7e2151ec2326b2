package kd.tsc.recru.business.application.opplugin;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 新增地址操作：由地址编辑表单的字段新建一个当前用户的已启用地址，名称取详细地址。
 */
public class AddAddressOp extends AbstractOperationServicePlugIn {

    private static final String ADDRESS = "recru_address";
    private static final String NUMBER_FORMAT = "ADDR-%04d";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ADDRESS);
        int count = helper.count(null);
        for (DynamicObject form : e.getDataEntities()) {
            DynamicObject address = helper.generateEmptyDynamicObject();
            ModifyAddressOp.copyFields(form, address);
            address.set("number", String.format(NUMBER_FORMAT, ++count));
            address.set("name", form.getString("detailaddress"));
            address.set("enable", "1");
            address.set("isdefault", Boolean.FALSE);
            address.set("creator_id", RequestContext.get().getCurrUserId());
            helper.saveOne(address);
        }
    }
}
