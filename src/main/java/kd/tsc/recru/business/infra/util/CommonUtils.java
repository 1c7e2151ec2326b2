/*
 * Reads and writes single string values in recru_paramconfig, keyed by the number field. Both
 * methods find the record through the same number filter. A value written by updateParamConfig is
 * therefore what getValueByConfigNum returns for that number.
 */
package kd.tsc.recru.business.infra.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 通用工具：读写参数配置（recru_paramconfig，按编码存一个值）。
 */
public class CommonUtils {

    private static final String PARAM_CONFIG = "recru_paramconfig";
    private static final String NUMBER = "number";
    private static final String VALUE = "value";

    private CommonUtils() {
    }

    /**
     * 取编码为 number 的参数配置的值，没有该配置时为 null。
     */
    public static String getValueByConfigNum(String number) {
        DynamicObject config = new HRBaseServiceHelper(PARAM_CONFIG).queryOne(VALUE, numberFilter(number));
        return config == null ? null : config.getString(VALUE);
    }

    /**
     * 把编码为 number 的参数配置的值改为 value，没有该配置时新建。
     */
    public static void updateParamConfig(String number, String value) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PARAM_CONFIG);
        // Only value is loaded before the save. When nothing matches, the new record gets the
        // number so that later lookups find it.
        DynamicObject config = helper.queryOne(VALUE, numberFilter(number));
        if (config == null) {
            config = helper.generateEmptyDynamicObject();
            config.set(NUMBER, number);
        }
        config.set(VALUE, value);
        helper.saveOne(config);
    }

    private static QFilter[] numberFilter(String number) {
        return new QFilter[]{new QFilter(NUMBER, "=", number)};
    }
}
