/* 平台替身（stand-in）：实体类型缓存。 */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.host.Metadata;

/**
 * 按实体标识取主实体类型；表单写了 entity 时给所编辑实体的类型。
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityId) {
        return TYPES.computeIfAbsent(entityId, id -> new MainEntityType(Metadata.get(id).entityMeta()));
    }
}
