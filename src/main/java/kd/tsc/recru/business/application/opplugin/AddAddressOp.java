/*
 * Turns each address edit form in the operation into a new stored address. It reads the highest
 * ADDR- number once and gives each new address the next number. It copies the three address fields
 * via ModifyAddressOp.copyFields and names the address after its detail address. Each address is
 * saved enabled, not default, and created by the current user.
 */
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
    private static final String NUMBER_PREFIX = "ADDR-";
    private static final String NUMBER_FORMAT = NUMBER_PREFIX + "%04d";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ADDRESS);
        // Read once before the loop; incrementing it per form keeps numbers distinct when one
        // operation carries several forms.
        int last = maxNumber(helper);
        for (DynamicObject form : e.getDataEntities()) {
            DynamicObject address = helper.generateEmptyDynamicObject();
            ModifyAddressOp.copyFields(form, address);
            // For example, with ADDR-001 and ADDR-002 stored, last is 2 and the new number is
            // ADDR-0003.
            address.set("number", String.format(NUMBER_FORMAT, ++last));
            address.set("name", form.getString("detailaddress"));
            address.set("enable", "1");
            address.set("isdefault", Boolean.FALSE);
            address.set("creator_id", RequestContext.get().getCurrUserId());
            helper.saveOne(address);
        }
    }

    /** 已有地址中最大的 ADDR- 编号序号，没有为 0；新地址从它往后编，删除后也不重号。 */
    private static int maxNumber(HRBaseServiceHelper helper) {
        // Numbers that are null, or not the prefix followed only by digits, are skipped. With no
        // matching address the result stays 0 and the first number is ADDR-0001.
        int max = 0;
        for (DynamicObject address : helper.query("number", null)) {
            String number = address.getString("number");
            if (number != null && number.matches(NUMBER_PREFIX + "\\d+")) {
                max = Math.max(max, Integer.parseInt(number.substring(NUMBER_PREFIX.length())));
            }
        }
        return max;
    }
}
