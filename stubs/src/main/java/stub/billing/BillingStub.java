/*
 * 计费服务替身（stand-in）：真实的 SKU 权益计费服务在此无法获得。
 * 它总是回答"未购买"：paid=false，total=0。测试可在 src/test 中注册自己的对象来模拟已购买。
 */
package stub.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * 计费服务替身：查询已购权益，一律未购买。
 */
public class BillingStub {

    /**
     * 查询某类权益（talentportrait / phoneinterview）的购买情况。
     */
    public Map<String, Object> queryBoughtRight(String rightType) {
        // rightType is ignored, and the answer is always paid=false with total=0. A real
        // entitlement query would answer each right type from what was actually bought.
        Map<String, Object> answer = new HashMap<>(2);
        answer.put("paid", Boolean.FALSE);
        answer.put("total", 0);
        return answer;
    }
}
