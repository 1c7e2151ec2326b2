/* 平台替身（stand-in）：过滤比较符常量。 */
package kd.bos.orm.query;

/**
 * 过滤比较符。
 */
public class QCP {

    /**
     * Only two comparison constants exist in this stub, while the platform's QCP defines many
     * more.
     */
    public static final String equals = "=";
    public static final String in = "in";
}
