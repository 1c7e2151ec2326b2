/*
 * Makes the addresses selected in the operation the default ones. Every stored address currently
 * flagged as default is cleared, and then the selected addresses are flagged. Both sets are
 * written back in one update.
 */
package kd.tsc.recru.business.application.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 设为默认地址操作：选中的地址成为唯一的默认地址。
 */
public class SetDefaultAddressOp extends AbstractOperationServicePlugIn {

    private static final String ADDRESS = "recru_address";
    private static final String IS_DEFAULT = "isdefault";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ADDRESS);
        List<DynamicObject> changed = new ArrayList<>();
        // The query filters only on the flag, so every address flagged as default is cleared,
        // whoever created it.
        for (DynamicObject old : helper.query(IS_DEFAULT, new QFilter[]{new QFilter(IS_DEFAULT, "=", Boolean.TRUE)})) {
            old.set(IS_DEFAULT, Boolean.FALSE);
            changed.add(old);
        }
        // Every selected address is flagged, so selecting several leaves several defaults.
        for (DynamicObject address : e.getDataEntities()) {
            address.set(IS_DEFAULT, Boolean.TRUE);
            changed.add(address);
        }
        helper.update(changed.toArray(new DynamicObject[0]));
    }
}
