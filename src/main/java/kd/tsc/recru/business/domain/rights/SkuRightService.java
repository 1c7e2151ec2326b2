/*
 * Asks the billing service, through the platform's service dispatch, what has been bought for one
 * right type. The call goes to cloud tsc, app billing, service SkuRightService, method
 * queryBoughtRight, and the result is cast to a map.
 */
package kd.tsc.recru.business.domain.rights;

import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * SKU 权益服务：向计费服务查询已购买的权益
 */
public class SkuRightService {

    private static final String CLOUD = "tsc";
    private static final String APP = "billing";
    private static final String SERVICE = "SkuRightService";

    /**
     * 查询某类权益的购买情况
     *
     * @param rightType 权益类型（talentportrait、phoneinterview）
     * @return paid：是否已购买；total：购买总数
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> queryBoughtRight(String rightType) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService(CLOUD, APP, SERVICE, "queryBoughtRight", rightType);
    }
}
