/*
 * Checks the form's data before a save and cancels the save when a check fails, showing a tip
 * notification for each problem found. The weight check runs first, and it requires the "weight"
 * values of the entry rows to add up to exactly 100. The rule check runs only after the weights
 * pass. It asks ruleRangeChange about the low bound, the high bound and the midpoint of every rule
 * row, and each of those calls rescans the whole rule entry.
 */
package kd.tsc.recru.formplugin.config;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;

/**
 * 模型校验相关前置事件
 */

public class PjConfigPlugin extends AbstractBasePlugIn {


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only the save operation is checked; every other operation passes through untouched.
        if (!("save".equals(operateKey))) {
            return;
        }
        //维度权重校验
        if(weightValidate()){
            args.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("所有维度权重总数应等于100。", "PjConfigPlugin_0", "tsc-recru-formplugin"));
        }else {
            // The cancel flag simply mirrors the rule result, so a user fixing weights will not
            // see rule-range warnings until the weights total 100.
            args.setCancel(ruleEntryValidate());
        }
    }

    /**
     * 判断规则区间是否存在冲突
     */
    private boolean ruleEntryValidate() {
        DynamicObjectCollection ruleEntity = getView().getModel().getDataEntity(true).getDynamicObjectCollection("configruleentity");
        // The set ends up holding true, false or both, so contains(true) means at least one bound
        // failed. Example: rows [0,60] and [50,100] give true for the low bound 50, because 50
        // lies strictly inside [0,60].
        Set<Boolean> ruleRangeSet = new HashSet<>();
        ruleEntity.forEach(row ->{
            int seq = row.getInt("seq");
            BigDecimal ruleLow = row.getBigDecimal("configrulelow");
            BigDecimal ruleHigh = row.getBigDecimal("configrulehigh");
            ruleRangeSet.add(ruleRangeChange(seq, ruleLow));
            ruleRangeSet.add(ruleRangeChange(seq, ruleHigh));
            // The midpoint lies inside a row with the very same bounds, which neither bound does.
            ruleRangeSet.add(ruleRangeChange(seq, ruleLow.add(ruleHigh).divide(BigDecimal.valueOf(2))));
        });
        return ruleRangeSet.contains(true);
    }

    /**
     * 校验维度权重总和是否不等于100
     */
    private boolean weightValidate(){
        DynamicObjectCollection dynamicObjectCollection = getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        AtomicInteger sum = new AtomicInteger(0);
        // An empty weight entry sums to 0 and therefore fails the check.
        dynamicObjectCollection.forEach(row ->{
            int weight = row.getInt("weight");
            sum.addAndGet(weight);
        });
        // Example: weights 30, 30 and 40 sum to 100, so this returns false and validation moves on
        // to the rules.
        return sum.get() != 100;
    }


    /**
     * 校验标签范围和其他标签范围正确
     */
    private boolean ruleRangeChange(int validateSeq, BigDecimal rate){

        DynamicObjectCollection dynamicObjectCollection = getModel().getDataEntity(true).getDynamicObjectCollection("configruleentity");
        AtomicBoolean haveLowLargeHigh = new AtomicBoolean(false);
        AtomicBoolean haveIntersection = new AtomicBoolean(false);
        dynamicObjectCollection.forEach(row -> {
            int rowSeq = row.getInt("seq");
            BigDecimal showRuleLow = row.getBigDecimal("configrulelow");
            BigDecimal showRuleHigh = row.getBigDecimal("configrulehigh");
            // This runs on every row, including the row being validated, so one row with equal or
            // reversed bounds makes every call report failure.
            if(showRuleLow.compareTo(showRuleHigh) >= 0){
                haveLowLargeHigh.set(true);
            }
            // A row is matched to itself by seq and skipped, so a bound is never tested against
            // its own range.
            if(rowSeq == validateSeq){
                return;
            }
            // Both comparisons are strict, so ranges may share an endpoint: with [0,60] and
            // [60,100], the value 60 is not greater than 60 and raises no conflict.
            if( rate.compareTo(showRuleLow) > 0 && rate.compareTo(showRuleHigh) < 0){
                haveIntersection.set(true);
            }
        });
        if(haveLowLargeHigh.get()){
            getView().showTipNotification(ResManager.loadKDString("匹配度最低值应低于匹配度最高值。", "PjConfigPlugin_1", "tsc-recru-formplugin"));
        }
        if(haveIntersection.get()){
            getView().showTipNotification(ResManager.loadKDString("所选值已包含于其他标签区间范围内。", "PjConfigPlugin_2", "tsc-recru-formplugin"));
        }
        return haveLowLargeHigh.get() || haveIntersection.get();
    }


}
