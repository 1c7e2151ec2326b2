/* 平台替身（stand-in）：内存数据库，按实体存放已保存的对象。 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

/**
 * 每个实体一张内存表（主键 -> 对象副本），启动时为空。读出的都是副本，引用按主键从库里重新取。
 */
public final class Store {

    /** 读出时沿引用解析的层数。 */
    private static final int DEPTH = 3;
    private static final long FIRST_ID = 100000L;

    private static final Map<String, Map<Object, DynamicObject>> DATA = new LinkedHashMap<>();
    private static long seq = FIRST_ID;

    private Store() {
    }

    /** 清空全部数据。 */
    public static synchronized void reset() {
        DATA.clear();
        seq = FIRST_ID;
    }

    public static synchronized long newId() {
        return ++seq;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** 表内主键：数字主键为 Long，文本主键（如实体对象的编码）原样；空或 0 为 null。 */
    private static Object key(Object pk) {
        Object p = Values.plain(pk);
        if (Values.isBlank(p)) {
            return null;
        }
        return Values.isNumeric(p) ? (Values.toLong(p) == 0L ? null : (Object) Values.toLong(p)) : p.toString();
    }

    /** 实体标识：对象顶层类型的名字。 */
    public static String entityOf(DynamicObject obj) {
        DynamicObjectType t = obj.getDataEntityType();
        while (t.getParent() != null) {
            t = t.getParent();
        }
        return t.getName();
    }

    /** 保存：给对象与各级分录行补主键，填创建人/时间，存副本；返回传入的对象。 */
    public static synchronized DynamicObject save(DynamicObject obj) {
        if (obj.getDataEntityType().getParent() != null && obj.getParent() != null) {
            return saveRow(obj);
        }
        assignIds(obj);
        DynamicObjectType type = obj.getDataEntityType();
        Date now = new Date();
        long user = RequestContext.get().getCurrUserId();
        if (type.fieldType("creator") != null && Values.isBlank(obj.get("creator"))) {
            obj.set("creator", user);
        }
        if (type.fieldType("createtime") != null && obj.get("createtime") == null) {
            obj.set("createtime", now);
        }
        if (type.fieldType("modifier") != null) {
            obj.set("modifier", user);
        }
        if (type.fieldType("modifytime") != null) {
            obj.set("modifytime", now);
        }
        table(entityOf(obj)).put(key(obj.getPkValue()), copy(obj, 0));
        return obj;
    }

    /** 保存一行分录（如 SaveServiceHelper.update 分录行）：替换库中父对象同名分录里同主键的行，没有则追加。 */
    private static DynamicObject saveRow(DynamicObject row) {
        assignIds(row);
        DynamicObject stored = table(entityOf(row)).get(key(row.getParent().getPkValue()));
        if (stored != null) {
            DynamicObjectCollection rows = stored.getDynamicObjectCollection(row.getDataEntityType().getName());
            int i = 0;
            while (i < rows.size() && !key(row.getPkValue()).equals(key(rows.get(i).getPkValue()))) {
                i++;
            }
            DynamicObject copy = copy(row, 0);
            copy.setParent(stored);
            if (i < rows.size()) {
                rows.set(i, copy);
            } else {
                rows.add(copy);
            }
        }
        return row;
    }

    private static void assignIds(DynamicObject obj) {
        if (key(obj.getPkValue()) == null) {
            obj.set("id", newId());
        }
        for (Object v : obj.hostValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                }
            }
        }
    }

    /** 按主键取副本（引用已解析），没有则 null。 */
    public static synchronized DynamicObject get(String entity, Object pk) {
        Map<Object, DynamicObject> t = DATA.get(entity);
        DynamicObject stored = t == null ? null : t.get(key(pk));
        return stored == null ? null : copy(stored, DEPTH);
    }

    /** 引用值：库里的副本，库里没有时给只带主键的对象；主键为空或 0 时 null。 */
    public static DynamicObject ref(String entity, Object pk) {
        if (pk instanceof DynamicObject) {
            return (DynamicObject) pk;
        }
        if (key(pk) == null) {
            return null;
        }
        DynamicObject found = get(entity, pk);
        if (found == null) {
            found = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
            found.set("id", key(pk));
        }
        return found;
    }

    /** 实体的全部对象（副本，按保存顺序）。 */
    public static synchronized List<DynamicObject> list(String entity) {
        List<DynamicObject> list = new ArrayList<>();
        Map<Object, DynamicObject> t = DATA.get(entity);
        if (t != null) {
            for (DynamicObject o : t.values()) {
                list.add(copy(o, DEPTH));
            }
        }
        return list;
    }

    /** 删除，返回是否删到。 */
    public static synchronized boolean delete(String entity, Object pk) {
        Map<Object, DynamicObject> t = DATA.get(entity);
        return t != null && t.remove(key(pk)) != null;
    }

    /** 深拷贝；depth > 0 时引用按主键从库里重新取（再下一层 depth - 1）。 */
    public static synchronized DynamicObject copy(DynamicObject src, int depth) {
        DynamicObject dst = new DynamicObject(src.getDataEntityType());
        for (Map.Entry<String, Object> e : src.hostValues().entrySet()) {
            dst.hostValues().put(e.getKey(), copyValue(e.getValue(), dst, depth));
        }
        return dst;
    }

    private static Object copyValue(Object v, DynamicObject owner, int depth) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection coll = new DynamicObjectCollection(src.getDynamicObjectType(), owner);
            for (DynamicObject row : src) {
                coll.add(copy(row, depth));
            }
            return coll;
        }
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            if (depth > 0) {
                Map<Object, DynamicObject> t = DATA.get(entityOf(ref));
                DynamicObject stored = t == null ? null : t.get(key(ref.getPkValue()));
                return copy(stored != null ? stored : ref, depth - 1);
            }
            return copy(ref, 0);
        }
        if (v instanceof LocaleString) {
            OrmLocaleValue lv = new OrmLocaleValue();
            lv.putAll((LocaleString) v);
            return lv;
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        return v;
    }
}
