/* 平台替身（stand-in）：动态实体对象，按属性名存取。 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.host.Values;

/**
 * 一个实体类型的属性包。引用属性放被引用的对象，"x_id"、"x.id" 读其主键，
 * 点号路径沿引用与分录（分录取首行）读取。
 */
public class DynamicObject extends DataEntityBase {

    private static final String ID = "id";

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** 分录行的上级对象。 */
    public DynamicObject getParent() {
        return parent;
    }

    public void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    /** 已有的属性值（宿主用，直接修改会跳过类型转换）。 */
    public Map<String, Object> hostValues() {
        return values;
    }

    @Override
    public Object getPkValue() {
        return get(ID);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        String ft = type.fieldType(name);
        DynamicObjectType rows = type.entryType(name);
        if (rows != null) {
            DynamicObjectCollection coll = new DynamicObjectCollection(rows, this);
            values.put(name, coll);
            return coll;
        }
        if (ft != null) {
            return defaultValue(name, ft);
        }
        if (name.endsWith("_id")) {
            String base = name.substring(0, name.length() - 3);
            Object ref = values.get(base);
            String baseType = type.fieldType(base);
            if (ref instanceof DynamicObject || baseType != null && baseType.startsWith("ref:")) {
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : Long.valueOf(0L);
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object v = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection coll = (DynamicObjectCollection) v;
                return coll.isEmpty() ? null : coll.get(0).get(rest);
            }
            if (v instanceof DynamicObject) {
                return ((DynamicObject) v).get(rest);
            }
            return v != null && ID.equals(rest) ? v : null;
        }
        // An undeclared name that is neither an entry, an _id key nor a dot path gives null in
        // this stub, while the platform's DynamicObject throws for a property its type does not
        // have.
        return null;
    }

    private Object defaultValue(String name, String ft) {
        Object declared = type.getMeta().defaultOf(name);
        if (declared != null) {
            return convert(name, ft, declared);
        }
        switch (ft) {
            case "boolean":
                return Boolean.FALSE;
            case "int":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            case "text":
                return "";
            case "localetext":
                OrmLocaleValue v = new OrmLocaleValue();
                values.put(name, v);
                return v;
            default:
                return null;
        }
    }

    public void set(String name, Object value) {
        String ft = type.fieldType(name);
        if (ft == null && name.endsWith("_id")) {
            String base = name.substring(0, name.length() - 3);
            String baseType = type.fieldType(base);
            if (baseType != null && baseType.startsWith("ref:")) {
                set(base, value);
                return;
            }
        }
        if (ft == null && type.entryType(name) == null && name.indexOf('.') > 0
                && values.get(name.substring(0, name.indexOf('.'))) instanceof DynamicObject) {
            ((DynamicObject) values.get(name.substring(0, name.indexOf('.')))).set(name.substring(name.indexOf('.') + 1), value);
            return;
        }
        values.put(name, convert(name, ft, value));
    }

    private Object convert(String name, String ft, Object value) {
        if (ft == null || value == null) {
            // 复选框置空即为 false
            return value == null && "boolean".equals(ft) ? Boolean.FALSE : value;
        }
        if (ft.startsWith("ref:")) {
            return value instanceof DynamicObject ? value : Store.ref(ft.substring(4), value);
        }
        switch (ft) {
            case "text":
                return value instanceof Number || value instanceof Boolean || value instanceof Character ? String.valueOf(value)
                        : value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
            case "localetext":
                if (value instanceof OrmLocaleValue) {
                    return value;
                }
                OrmLocaleValue lv = new OrmLocaleValue();
                if (value instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                        lv.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
                    }
                } else {
                    lv.setLocaleValue(String.valueOf(value));
                }
                return lv;
            case "boolean":
                return Values.toBoolean(value);
            case "int":
                return Values.isNumeric(value) ? (Object) (int) Values.toLong(value) : value;
            case "long":
                return Values.isNumeric(value) ? (Object) Values.toLong(value) : value;
            case "decimal":
                return Values.isNumeric(value) ? Values.toDecimal(value) : value;
            case "date":
                return value instanceof String ? Values.toDate(value) : value;
            case "combo":
                // 下拉字段未选（空文本）即 null
                return "".equals(value) ? null : String.valueOf(value);
            default:
                return value;
        }
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return v.toString();
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null || "".equals(v) ? BigDecimal.ZERO : Values.toDecimal(v);
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        return v instanceof String ? Values.toDate(v) : (Date) v;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject || v == null) {
            return (DynamicObject) v;
        }
        String ft = type.fieldType(name);
        return ft != null && ft.startsWith("ref:") ? Store.ref(ft.substring(4), v) : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null) {
            DynamicObjectCollection coll = new DynamicObjectCollection(type.entryType(name), this);
            values.put(name, coll);
            return coll;
        }
        return (DynamicObjectCollection) v;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        OrmLocaleValue lv = new OrmLocaleValue(v == null ? null : String.valueOf(v));
        if (v == null) {
            values.put(name, lv);
        }
        return lv;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
