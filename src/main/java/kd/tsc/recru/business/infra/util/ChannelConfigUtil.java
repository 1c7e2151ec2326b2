/*
 * Supplies combo items and display names for channel utility and scene keys. One key-to-name
 * table, built fresh by names() on each call from localized strings, serves two purposes. It backs
 * the single-key combo items, and it backs getByKey, which turns a comma-joined stored value into
 * comma-joined names. The five public constants are the keys that the combos store and that
 * getByKey looks up.
 */
package kd.tsc.recru.business.infra.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.ComboItem;

/**
 * 渠道配置工具：渠道“适用功能”“适用场景”的下拉项及其键到名称的对照。
 */
public class ChannelConfigUtil {

    /** 适用功能：职位发布 */
    public static final String UTILITY_PUBLISH = "publish";
    /** 适用功能：简历获取 */
    public static final String UTILITY_RESUME = "resume";
    /** 适用功能：人才搜索 */
    public static final String UTILITY_SEARCH = "search";
    /** 适用场景：内部招聘 */
    public static final String SCENE_INNER = "inner";
    /** 适用场景：外部招聘 */
    public static final String SCENE_EXTERNAL = "external";

    private static final String PROJECT = "tsc-recru-business";
    private static final String SEPARATOR = ",";
    private static final ChannelConfigUtil INSTANCE = new ChannelConfigUtil();

    private ChannelConfigUtil() {
    }

    public static ChannelConfigUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Items A, B and C stand for publish, resume and search, in that order.
     */
    public ComboItem utilityComboItemA() {
        return item(UTILITY_PUBLISH);
    }

    public ComboItem utilityComboItemB() {
        return item(UTILITY_RESUME);
    }

    public ComboItem utilityComboItemC() {
        return item(UTILITY_SEARCH);
    }

    public ComboItem innerComboItem() {
        return item(SCENE_INNER);
    }

    public ComboItem extComboItem() {
        return item(SCENE_EXTERNAL);
    }

    /**
     * 由存储的键取显示名称；多选值（如 ",publish,resume,"）逐个转换后以逗号连接，未知键原样显示。
     */
    public String getByKey(String key) {
        // Null or blank input gives an empty string, not null.
        if (HRStringUtils.isBlank(key)) {
            return "";
        }
        Map<String, String> names = names();
        StringBuilder text = new StringBuilder();
        // String.split keeps the leading empty piece of ",publish,search," and drops trailing
        // ones. The blank check skips the empty piece, so the result is the publish and search
        // names joined by a single comma.
        for (String one : key.split(SEPARATOR)) {
            if (HRStringUtils.isBlank(one)) {
                continue;
            }
            // A comma is added only between names, so skipped pieces never leave a leading or
            // doubled comma.
            if (text.length() > 0) {
                text.append(SEPARATOR);
            }
            text.append(names.getOrDefault(one, one));
        }
        return text.toString();
    }

    /**
     * Only the five constants reach this method, so the lookup always finds a name.
     */
    private ComboItem item(String key) {
        return new ComboItem(new LocaleString(names().get(key)), key);
    }

    /**
     * LinkedHashMap keeps the insertion order. The strings are loaded again on each call rather
     * than cached.
     */
    private static Map<String, String> names() {
        Map<String, String> names = new LinkedHashMap<>();
        names.put(UTILITY_PUBLISH, ResManager.loadKDString("职位发布", "ChannelConfigUtil_0", PROJECT));
        names.put(UTILITY_RESUME, ResManager.loadKDString("简历获取", "ChannelConfigUtil_1", PROJECT));
        names.put(UTILITY_SEARCH, ResManager.loadKDString("人才搜索", "ChannelConfigUtil_2", PROJECT));
        names.put(SCENE_INNER, ResManager.loadKDString("内部招聘", "ChannelConfigUtil_3", PROJECT));
        names.put(SCENE_EXTERNAL, ResManager.loadKDString("外部招聘", "ChannelConfigUtil_4", PROJECT));
        return names;
    }
}
