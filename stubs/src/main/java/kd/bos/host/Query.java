/* 平台替身（stand-in）：在内存库上求路径值、过滤、排序、取平铺行。 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * 查询引擎：点号路径沿引用与分录取值，分录路径在平铺查询里每个分录行给一行。
 */
public final class Query {

    private Query() {
    }

    /** 路径在对象上的全部取值（经过分录时多个；取不到为 [null]）。 */
    public static List<Object> values(DynamicObject obj, String path) {
        List<Object> out = new ArrayList<>();
        path = path.trim();
        if (path.indexOf('.') > 0 && obj.hostValues().containsKey(path)) {
            out.add(obj.get(path));
            return out;
        }
        walk(obj, qualify(obj.getDataEntityType(), path).split("\\."), 0, out);
        return out;
    }

    /** 路径的第一个值。 */
    public static Object first(DynamicObject obj, String path) {
        List<Object> vs = values(obj, path);
        return vs.isEmpty() ? null : vs.get(0);
    }

    private static void walk(DynamicObject obj, String[] parts, int i, List<Object> out) {
        String part = parts[i];
        Object v = obj.get(part);
        if (i == parts.length - 1) {
            out.add(v);
            return;
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection coll = (DynamicObjectCollection) v;
            if (coll.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : coll) {
                walk(row, parts, i + 1, out);
            }
        } else if (v instanceof DynamicObject) {
            walk((DynamicObject) v, parts, i + 1, out);
        } else if (v != null && i + 1 == parts.length - 1 && "id".equals(parts[i + 1])) {
            out.add(v);
        } else {
            out.add(null);
        }
    }

    /** 省略了分录前缀的分录字段补上前缀（itemname -> itemgroup.items.itemname）。 */
    static String qualify(DynamicObjectType type, String path) {
        Metadata meta = type.getMeta();
        String head = path.split("\\.")[0];
        if (head.endsWith("_id")) {
            head = head.substring(0, head.length() - 3);
        }
        if (meta.getFields().containsKey(head) || meta.getEntries().containsKey(head) || "id".equals(head)) {
            return path;
        }
        Metadata holder = meta.holderOf(head);
        if (holder == null) {
            Metadata entry = meta.findEntry(head);
            holder = entry == null ? null : entry.getParent();
            if (holder == null) {
                return path;
            }
        }
        StringBuilder prefix = new StringBuilder();
        for (Metadata m = holder; m != null && m != meta; m = m.getParent()) {
            prefix.insert(0, m.getId() + ".");
        }
        return prefix + path;
    }

    /** 满足全部条件（null 条件跳过）的对象副本。 */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject obj : Store.list(entity)) {
            if (test(obj, filters)) {
                list.add(obj);
            }
        }
        return list;
    }

    public static boolean test(DynamicObject obj, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 按 "a asc, b desc" 排序（原地）。 */
    public static void sort(List<DynamicObject> list, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String item : orderBy.split(",")) {
            String[] p = item.trim().split("\\s+");
            final String path = p[0];
            Comparator<DynamicObject> c = (a, b) -> Values.compare(first(a, path), first(b, path));
            if (p.length > 1 && "desc".equalsIgnoreCase(p[1])) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        list.sort(cmp);
    }

    /** 平铺查询：每个选中列一个键（按书写，"x as y" 用 y），引用给主键；分录路径按分录行展开。 */
    public static DynamicObjectCollection rows(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> objs = find(entity, filters);
        sort(objs, orderBy);
        DynamicObjectType rowType = new DynamicObjectType(Metadata.of(entity));
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        List<String[]> cols = columns(selectFields);
        for (DynamicObject obj : objs) {
            DynamicObjectType type = obj.getDataEntityType();
            List<String> chain = new ArrayList<>();
            List<String[]> qualified = new ArrayList<>();
            List<Integer> depths = new ArrayList<>();
            for (String[] col : cols) {
                String[] parts = qualify(type, col[0]).split("\\.");
                qualified.add(parts);
                List<String> own = entryChain(type, parts);
                depths.add(own.size());
                if (own.size() > chain.size()) {
                    chain = own;
                }
            }
            for (List<DynamicObject> ctx : expand(obj, chain)) {
                DynamicObject row = new DynamicObject(rowType);
                for (int c = 0; c < cols.size(); c++) {
                    String[] parts = qualified.get(c);
                    int depth = depths.get(c);
                    Object value = null;
                    if (ctx.size() > depth) {
                        String rel = String.join(".", Arrays.copyOfRange(parts, depth, parts.length));
                        value = Values.plain(first(ctx.get(depth), rel));
                    }
                    row.set(cols.get(c)[1], value);
                }
                result.add(row);
                if (top > 0 && result.size() >= top) {
                    return result;
                }
            }
        }
        return result;
    }

    private static List<String[]> columns(String selectFields) {
        List<String[]> cols = new ArrayList<>();
        if (selectFields == null || selectFields.trim().isEmpty()) {
            selectFields = "id";
        }
        for (String f : selectFields.split(",")) {
            String s = f.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] p = s.split("(?i)\\s+as\\s+");
            cols.add(new String[] {p[0].trim(), p.length > 1 ? p[1].trim() : p[0].trim()});
        }
        return cols;
    }

    private static List<String> entryChain(DynamicObjectType type, String[] parts) {
        List<String> chain = new ArrayList<>();
        Metadata node = type.getMeta();
        for (int i = 0; i < parts.length - 1; i++) {
            Metadata entry = node.getEntries().get(parts[i]);
            if (entry == null) {
                break;
            }
            chain.add(parts[i]);
            node = entry;
        }
        return chain;
    }

    private static List<List<DynamicObject>> expand(DynamicObject obj, List<String> chain) {
        List<List<DynamicObject>> out = new ArrayList<>();
        expand(new ArrayList<>(Collections.singletonList(obj)), chain, out);
        return out;
    }

    private static void expand(List<DynamicObject> ctx, List<String> chain, List<List<DynamicObject>> out) {
        if (ctx.size() > chain.size()) {
            out.add(ctx);
            return;
        }
        DynamicObjectCollection rows = ctx.get(ctx.size() - 1).getDynamicObjectCollection(chain.get(ctx.size() - 1));
        if (rows.isEmpty()) {
            out.add(ctx);
            return;
        }
        for (DynamicObject row : rows) {
            List<DynamicObject> next = new ArrayList<>(ctx);
            next.add(row);
            expand(next, chain, out);
        }
    }
}
