/*
 * Copies preset channels to a user and looks channels up by id. copyChannelFromDefault loads all
 * presets and collects the numbers of channels the user already created. It then saves copies of
 * the presets whose number is not among them, owned by the user and not marked as preset. Because
 * copies carry the preset's number, a second call for the same user copies nothing new.
 */
package kd.tsc.recru.business.domain.channel;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 渠道配置服务：把预置渠道复制给用户，按主键取渠道。
 */
public class ChannelService {

    private static final Log LOG = LogFactory.getLog(ChannelService.class);

    private static final String ENTITY = "recru_channel";
    private static final String PRESET = "ispreset";
    private static final String CREATOR = "creator";
    private static final String NUMBER = "number";
    /** 复制时带过去的字段 */
    private static final String[] COPY_FIELDS = {NUMBER, "name", "enable", "channeltype", "scene", "utility", "index",
        "url", "downloadcount"};

    private ChannelService() {
    }

    /**
     * 把用户还没有的预置渠道（按编码比对）复制一份，创建人为该用户。
     */
    public static void copyChannelFromDefault(long userId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        // Without presets there is nothing to copy, and the lookup of the user's channels is
        // skipped.
        DynamicObject[] presets = helper.query(new QFilter[]{new QFilter(PRESET, "=", Boolean.TRUE)});
        if (presets.length == 0) {
            return;
        }
        // Matching is by number only, so a user channel with a preset's number blocks that preset
        // even if its other fields differ.
        Set<String> owned = Arrays.stream(helper.query(NUMBER, new QFilter[]{new QFilter(CREATOR, "=", userId)}))
            .map(channel -> channel.getString(NUMBER)).collect(Collectors.toSet());
        List<DynamicObject> copies = Arrays.stream(presets).filter(preset -> !owned.contains(preset.getString(NUMBER)))
            .map(preset -> copyOf(helper, preset, userId)).collect(Collectors.toList());
        if (!copies.isEmpty()) {
            helper.save(copies.toArray(new DynamicObject[0]));
            LOG.info("copied {} preset channels to user {}", copies.size(), userId);
        }
    }

    /**
     * 按主键取渠道。
     */
    public static DynamicObject[] getChannels(List<Object> ids) {
        // Only id and channeltype are selected; ids with no channel are absent from the result.
        return new HRBaseServiceHelper(ENTITY).query("id,channeltype", new QFilter[]{new QFilter("id", "in", ids)});
    }

    private static DynamicObject copyOf(HRBaseServiceHelper helper, DynamicObject preset, long userId) {
        DynamicObject copy = helper.generateEmptyDynamicObject();
        for (String field : COPY_FIELDS) {
            copy.set(field, preset.get(field));
        }
        // Copies are not presets, so later calls never copy from them.
        copy.set(PRESET, Boolean.FALSE);
        copy.set(CREATOR + "_id", userId);
        return copy;
    }
}
