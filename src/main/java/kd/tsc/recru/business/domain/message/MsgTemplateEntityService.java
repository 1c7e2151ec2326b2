/*
 * Looks up message template variables through one shared helper, selecting id, fieldname and name
 * in both queries. One query filters by push scene and notify method and sorts by field name. The
 * other fetches a single variable by scene and field name.
 */
package kd.tsc.recru.business.domain.message;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 消息模板服务：查询推送场景、通知方式下可用的模板变量。
 */
public class MsgTemplateEntityService {

    private static final String VARIABLE = "recru_msgtplvariable";
    private static final String FIELDS = "id,fieldname,name";
    private static final String SCENE = "pushscene";

    private final HRBaseServiceHelper variableHelper = new HRBaseServiceHelper(VARIABLE);

    /**
     * 推送场景与通知方式下的模板变量（fieldname、name），按字段名排序。
     */
    public DynamicObject[] queryVariables(long sceneId, long methodId) {
        QFilter filter = new QFilter(SCENE, "=", sceneId).and(new QFilter("notifymethod", "=", methodId));
        return variableHelper.query(FIELDS, new QFilter[]{filter}, "fieldname asc");
    }

    /**
     * 推送场景下字段名为 fieldName 的模板变量，没有为 null。
     */
    public DynamicObject queryVariablesNameByField(String fieldName, long sceneId) {
        QFilter filter = new QFilter(SCENE, "=", sceneId).and(new QFilter("fieldname", "=", fieldName));
        // The notify method is not in this filter, so the single row may belong to any method
        // under the scene.
        return variableHelper.queryOne(FIELDS, new QFilter[]{filter});
    }
}
