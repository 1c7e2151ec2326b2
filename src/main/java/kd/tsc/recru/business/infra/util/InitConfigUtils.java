/*
 * Helpers over initialization schemes in recru_initscheme. A scheme's itemgroup collection holds
 * its steps, each step holds task items in recru_initentry_items, and completion marks are stored
 * in recru_schememark_record. isEndInitStep and finishedInitScheme both count only groups with
 * stepenabled set. finishedInitScheme compares the required enabled items against the marked
 * entries.
 */
package kd.tsc.recru.business.infra.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 初始化方案工具类
 */
public class InitConfigUtils {

    private static final String ENTITY_SCHEME = "recru_initscheme";

    private static final String ENTITY_MARK_RECORD = "recru_schememark_record";

    private static final String KEY_ITEM_GROUP = "itemgroup";

    private static final String KEY_INIT_ITEMS = "recru_initentry_items";

    private InitConfigUtils() {
    }

    /**
     * 过滤禁用的任务分组
     */
    public static void removeDisEnableItemGroup(DynamicObjectCollection itemGroups) {
        // Removes in place from the collection passed in, so the caller's own data loses the
        // disabled groups.
        itemGroups.removeIf(group -> !group.getBoolean("stepenabled"));
    }

    /**
     * 过滤禁用的任务项
     */
    public static void removeDisEnableTaskItem(DynamicObjectCollection taskItems) {
        taskItems.removeIf(item -> !item.getBoolean("itemenabled"));
    }

    /**
     * 当前步骤是否为最后一个启用的分组
     */
    public static boolean isEndInitStep(DynamicObject scheme, String stepIndex) {
        // stepIndex is a zero-based index among enabled groups, given as text: with three enabled
        // groups, "2" gives true. A non-numeric string throws NumberFormatException.
        return Integer.parseInt(stepIndex) == getEnableGroups(scheme).size() - 1;
    }

    /**
     * 除最后一个启用分组外，其余启用分组的启用必配项是否都已标记完成
     */
    public static boolean finishedInitScheme(DynamicObject scheme) {
        List<DynamicObject> groups = getEnableGroups(scheme);
        List<Object> mustItemIds = new ArrayList<>(10);
        // The last enabled group is left out of the check. With no enabled groups, Math.max keeps
        // the end bound at 0 instead of -1. With one group the sublist is empty, and the method
        // returns true.
        for (DynamicObject group : groups.subList(0, Math.max(groups.size() - 1, 0))) {
            for (DynamicObject item : group.getDynamicObjectCollection(KEY_INIT_ITEMS)) {
                if (item.getBoolean("initconfigmustset") && item.getBoolean("itemenabled")) {
                    mustItemIds.add(item.getPkValue());
                }
            }
        }
        if (mustItemIds.isEmpty()) {
            return true;
        }
        QFilter filter = new QFilter("initialschemeentryid", "in", mustItemIds);
        DynamicObject[] records = new HRBaseServiceHelper(ENTITY_MARK_RECORD).query("initialschemeentryid", filter.toArray());
        // The entry id is read from initialschemeentryid_id. The set drops duplicate marks, so
        // only the presence of each required id counts.
        Set<Object> markedIds = Arrays.stream(records).map(record -> record.get("initialschemeentryid_id")).collect(Collectors.toSet());
        return markedIds.containsAll(mustItemIds);
    }

    /**
     * 方案是否存在任务标记完成记录
     */
    public static boolean existSchemeMarkRecord(Object schemeId) {
        return new HRBaseServiceHelper(ENTITY_MARK_RECORD).isExists(new QFilter("initialscheme", "=", schemeId).toArray());
    }

    /**
     * 加载初始化方案
     */
    public static DynamicObject getInitialScheme(Object schemeId) {
        return new HRBaseServiceHelper(ENTITY_SCHEME).loadDynamicObject(schemeId);
    }

    private static List<DynamicObject> getEnableGroups(DynamicObject scheme) {
        // Copies into a new list, so removing disabled groups leaves the scheme's own collection
        // unchanged.
        List<DynamicObject> groups = new ArrayList<>(scheme.getDynamicObjectCollection(KEY_ITEM_GROUP));
        groups.removeIf(group -> !group.getBoolean("stepenabled"));
        return groups;
    }
}
