/* 平台替身（stand-in）：宿主内部的宽松取值与比较。 */
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * 宽松转换与比较：Long / Integer / 数字字符串互等，Boolean 与 "1"/"0" 互等，引用比主键。
 */
public final class Values {

    private Values() {
    }

    public static boolean isNumeric(Object v) {
        if (v instanceof Number) {
            return true;
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            try {
                new BigDecimal(((String) v).trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    public static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    public static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(v.toString().trim());
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        if (v == null) {
            return false;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static Date toDate(Object v) {
        String s = v.toString().trim();
        for (String p : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(p).parse(s);
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return null;
    }

    /** 比较用的值：引用取主键，多语言取文本。 */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    public static boolean isBlank(Object v) {
        v = plain(v);
        return v == null || v instanceof String && ((String) v).trim().isEmpty();
    }

    /** 宽松相等。 */
    public static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return isBoolLike(a) && isBoolLike(b) && toBoolean(a) == toBoolean(b);
        }
        if (a instanceof Date || b instanceof Date) {
            return compare(a, b) == 0;
        }
        if (isNumeric(a) && isNumeric(b) && (a instanceof Number || b instanceof Number)) {
            return toDecimal(a).compareTo(toDecimal(b)) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static boolean isBoolLike(Object v) {
        if (v instanceof Boolean) {
            return true;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "0".equals(s) || "true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s);
    }

    /** 宽松比较，null 最小。 */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = a instanceof Date ? (Date) a : a instanceof Number ? new Date(((Number) a).longValue()) : toDate(a);
            Date db = b instanceof Date ? (Date) b : b instanceof Number ? new Date(((Number) b).longValue()) : toDate(b);
            if (da == null || db == null) {
                return a.toString().compareTo(b.toString());
            }
            return da.compareTo(db);
        }
        if (isNumeric(a) && isNumeric(b)) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        return a.toString().compareTo(b.toString());
    }
}
