package kd.tsc.recru.business.domain.privacy;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 隐私声明服务：记录对个人信息的查看操作
 */
public class PrivacyStatementService {

    public static final String ENTITY_PRIVACY_RECORD = "recru_privacyrecord";

    /**
     * 写一条隐私操作记录
     *
     * @param bizType 业务类型（1010 简历，1020 面试报告）
     * @param billId  业务数据id
     * @param billNo  业务数据编号
     * @param userId  操作人
     * @param opTime  操作时间
     * @param opType  操作类型（1010 查看电话，1020 播放视频，1030 查看详情）
     * @param source  来源
     * @param ip      登录IP
     */
    public void writePrivacyOpData(String bizType, long billId, String billNo, long userId, Date opTime,
            String opType, String source, String ip) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_PRIVACY_RECORD);
        DynamicObject record = helper.generateEmptyDynamicObject();
        record.set("biztype", bizType);
        record.set("billid", billId);
        record.set("billno", billNo);
        record.set("userid", userId);
        record.set("optime", opTime);
        record.set("optype", opType);
        record.set("source", source);
        record.set("ip", ip);
        helper.saveOne(record);
    }
}
