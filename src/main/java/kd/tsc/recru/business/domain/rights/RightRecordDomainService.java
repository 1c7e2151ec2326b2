/*
 * Records and totals uses of purchased rights in recru_rightrecord. recordUse stores one row per
 * use with usecount 1 and the current user, and countUsed sums usecount over the rows of a right
 * type. Each recordUse call therefore raises that total by one. Each call makes its own
 * HRBaseServiceHelper, so the two methods share no state.
 */
package kd.tsc.recru.business.domain.rights;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 权益使用记录：每使用一份权益记一条
 */
public class RightRecordDomainService {

    public static final String ENTITY_RIGHT_RECORD = "recru_rightrecord";

    /**
     * 某类权益已使用的份数
     */
    public int countUsed(String rightType) {
        // Only the right type filters the rows, so the sum covers every user and every business
        // id.
        DynamicObject[] records = new HRBaseServiceHelper(ENTITY_RIGHT_RECORD).query("usecount",
                new QFilter[]{new QFilter("righttype", "=", rightType)});
        // An empty result leaves the total at 0; three rows each holding 1 give 3.
        int used = 0;
        for (DynamicObject record : records) {
            used += record.getInt("usecount");
        }
        return used;
    }

    /**
     * 记一次权益使用
     *
     * @param rightType 权益类型
     * @param bizId     使用权益的业务数据id（如简历id）
     */
    public void recordUse(String rightType, long bizId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_RIGHT_RECORD);
        DynamicObject record = helper.generateEmptyDynamicObject();
        record.set("righttype", rightType);
        record.set("bizid", bizId);
        record.set("usecount", 1);
        record.set("userid", RequestContext.get().getCurrUserId());
        record.set("createtime", new Date());
        helper.saveOne(record);
    }
}
