/* 平台替身（stand-in）：查询过滤条件，在内存里对对象求值。 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Query;
import kd.bos.host.Values;

/**
 * 过滤条件：属性路径（沿引用与分录）、比较符、值；and / or 按书写顺序从左到右结合。
 */
public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String AND = "and";
    private static final String OR = "or";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    /** 追加 and 条件，返回自己。 */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {AND, filter});
        }
        return this;
    }

    /** 追加 or 条件，返回自己。 */
    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {OR, filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** 宿主用：对一个对象求值。 */
    public boolean test(DynamicObject obj) {
        boolean result = property == null || testSelf(obj);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(obj);
            result = AND.equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject obj) {
        for (Object v : Query.values(obj, property)) {
            if (match(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean match(Object v) {
        switch (cp) {
            case "=":
                return Values.same(v, value);
            case "<":
                return v != null && Values.compare(v, value) < 0;
            case "in":
                return inList(v);
            case "not in":
                return !inList(v);
            case "is not null":
                return !Values.isBlank(v);
            default:
                // Comparators other than "=", "<", "in", "not in" and "is not null" throw in this
                // stub, unlike the platform QFilter, which also accepts forms such as ">", ">=",
                // "!=" and "like".
                throw new UnsupportedOperationException("QFilter cp " + cp);
        }
    }

    private boolean inList(Object v) {
        for (Object item : items(value)) {
            if (Values.same(v, item)) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> items(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.append(')').toString();
    }
}
