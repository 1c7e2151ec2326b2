/* 平台替身（stand-in）：读取 src/main/resources/metadata/<id>.json 的表单与实体元数据。 */
package kd.bos.host;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 表单/实体元数据：字段、分录（可嵌套）、插件、控件、操作、列表列。
 * 顶层节点对应一个 json 文件；分录节点只有 fields / entries。
 */
public class Metadata {

    private static final Map<String, Metadata> CACHE = new ConcurrentHashMap<>();

    private final String id;
    private final Metadata parent;
    private final boolean exists;
    private final JSONObject raw;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, Metadata> entries = new LinkedHashMap<>();
    private final Map<String, String> opTypes = new LinkedHashMap<>();
    private final Map<String, String> opClasses = new LinkedHashMap<>();

    private Metadata(String id, Metadata parent, JSONObject raw, boolean exists) {
        this.id = id;
        this.parent = parent;
        this.exists = exists;
        this.raw = raw == null ? new JSONObject() : raw;
        JSONObject f = this.raw.getJSONObject("fields");
        if (f != null) {
            for (Map.Entry<String, Object> e : f.entrySet()) {
                if (e.getValue() instanceof Map) {
                    JSONObject field = f.getJSONObject(e.getKey());
                    fields.put(e.getKey(), field.getString("type"));
                    defaults.put(e.getKey(), field.get("default"));
                } else {
                    fields.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        JSONObject en = this.raw.getJSONObject("entries");
        if (en != null) {
            for (String key : en.keySet()) {
                entries.put(key, new Metadata(key, this, en.getJSONObject(key), true));
            }
        }
        JSONObject ops = this.raw.getJSONObject("operations");
        if (ops != null) {
            for (Map.Entry<String, Object> e : ops.entrySet()) {
                if (e.getValue() instanceof Map) {
                    JSONObject op = ops.getJSONObject(e.getKey());
                    opTypes.put(e.getKey(), op.getString("type"));
                    opClasses.put(e.getKey(), op.getString("class"));
                } else {
                    opTypes.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
    }

    /** 按 id 取元数据；没有文件时给一个空的。 */
    public static Metadata get(String id) {
        if (id == null) {
            return new Metadata("", null, null, false);
        }
        return CACHE.computeIfAbsent(id, Metadata::read);
    }

    /** 按 id 取元数据，没有文件时为 null。 */
    public static Metadata find(String id) {
        Metadata m = get(id);
        return m.exists ? m : null;
    }

    /** 不对应文件、没有声明字段的节点（查询结果行用）。 */
    public static Metadata of(String id) {
        return new Metadata(id, null, null, false);
    }

    private static Metadata read(String id) {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
            if (in == null) {
                return new Metadata(id, null, null, false);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new Metadata(id, null, JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)), true);
        } catch (Exception e) {
            throw new IllegalStateException("bad metadata " + id + ": " + e.getMessage(), e);
        }
    }

    public String getId() {
        return id;
    }

    /** 分录节点的上级（顶层为 null）。 */
    public Metadata getParent() {
        return parent;
    }

    public JSONObject getRaw() {
        return raw;
    }

    /** base | bill | dynamic；缺省 base。 */
    public String getModel() {
        String model = raw.getString("model");
        return model == null ? "base" : model;
    }

    /** 表单编辑的实体 id（未写则是自己）。 */
    public String getEntity() {
        String entity = raw.getString("entity");
        return entity == null || entity.isEmpty() ? id : entity;
    }

    /** 表单所编辑实体的元数据。 */
    public Metadata entityMeta() {
        String entity = getEntity();
        return entity.equals(id) || parent != null ? this : get(entity);
    }

    /** 物理表别名：base/bill 实体为 t_<id>，其余为空。 */
    public String getAlias() {
        String model = getModel();
        return exists && ("base".equals(model) || "bill".equals(model)) ? "t_" + id : "";
    }

    /** 本层字段：属性名 -> 类型。 */
    public Map<String, String> getFields() {
        return fields;
    }

    /** 本层分录：分录名 -> 分录元数据。 */
    public Map<String, Metadata> getEntries() {
        return entries;
    }

    /** 本层字段类型（text、ref:xxx ...），未声明为 null。 */
    public String fieldType(String name) {
        return fields.get(name);
    }

    /** 本层字段声明的缺省值（{"type": ..., "default": ...}），未声明为 null。 */
    public Object defaultOf(String name) {
        return defaults.get(name);
    }

    /** 本层引用字段所指实体（ref:），否则 null。 */
    public String refEntity(String name) {
        String type = fields.get(name);
        if (type == null) {
            return null;
        }
        int i = type.indexOf(':');
        return i > 0 ? type.substring(i + 1) : null;
    }

    /** 在本层及各级分录里找分录。 */
    public Metadata findEntry(String name) {
        if (entries.containsKey(name)) {
            return entries.get(name);
        }
        for (Metadata e : entries.values()) {
            Metadata found = e.findEntry(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 字段所在的节点（本层或某级分录），没有则 null。 */
    public Metadata holderOf(String field) {
        if (fields.containsKey(field)) {
            return this;
        }
        for (Metadata e : entries.values()) {
            Metadata found = e.holderOf(field);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public List<String> getPlugins() {
        return strings("plugins");
    }

    public List<String> getListPlugins() {
        return strings("listPlugins");
    }

    /** 控件：key -> 类型简名。 */
    public Map<String, String> getControls() {
        Map<String, String> map = new LinkedHashMap<>();
        JSONObject c = raw.getJSONObject("controls");
        if (c != null) {
            for (Map.Entry<String, Object> e : c.entrySet()) {
                map.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return map;
    }

    /** 操作类型，未声明为 null。 */
    public String operationType(String opKey) {
        return opTypes.get(opKey);
    }

    /** 自定义操作的项目类名，未声明为 null。 */
    public String operationClass(String opKey) {
        return opClasses.get(opKey);
    }

    /** 列表排序，如 "index asc"；未写为 null。 */
    public String getOrder() {
        return raw.getString("order");
    }

    private List<String> strings(String key) {
        JSONArray arr = raw.getJSONArray(key);
        if (arr == null) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>();
        for (Object o : arr) {
            list.add(String.valueOf(o));
        }
        return list;
    }
}
