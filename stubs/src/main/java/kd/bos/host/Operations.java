/* 平台替身（stand-in）：按元数据里的操作类型执行实体操作。 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 实体操作：save、delete、enable（enable="1"）、disable（"0"）、
 * donothing/refresh/deleteentry（无数据动作）、custom（元数据指定的项目操作类）。
 * 声明了 class 的操作先运行该操作插件，插件取消则操作失败。
 */
public final class Operations {

    private static final Set<String> TYPES = new HashSet<>(Arrays.asList(
            "save", "delete", "enable", "disable", "donothing", "refresh", "deleteentry", "custom"));

    private Operations() {
    }

    /** 操作类型：表单/实体元数据里声明的，否则操作标识本身是已知类型时用它，否则 donothing。 */
    public static String typeOf(String formOrEntity, String opKey) {
        Metadata meta = Metadata.get(formOrEntity);
        String type = meta.operationType(opKey);
        if (type == null) {
            type = meta.entityMeta().operationType(opKey);
        }
        if (type == null) {
            type = TYPES.contains(opKey) ? opKey : "donothing";
        }
        return type;
    }

    /** 按主键执行：先从库里加载，找不到的主键记错误。 */
    public static OperationResult execute(String formOrEntity, String opKey, Object[] pks, OperateOption option) {
        String entity = Metadata.get(formOrEntity).getEntity();
        List<DynamicObject> objs = new ArrayList<>();
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject obj = Store.get(entity, pk);
            if (obj == null) {
                result.addErrorInfo(new OperateErrorInfo("数据不存在或已被删除：" + pk));
            } else {
                objs.add(obj);
            }
        }
        return run(formOrEntity, opKey, objs.toArray(new DynamicObject[0]), option, result);
    }

    /** 对给定对象执行（表单的操作传模型的数据包）。 */
    public static OperationResult execute(String formOrEntity, String opKey, DynamicObject[] objs, OperateOption option) {
        return run(formOrEntity, opKey, objs, option, new OperationResult());
    }

    private static OperationResult run(String formOrEntity, String opKey, DynamicObject[] objs, OperateOption option,
            OperationResult result) {
        Metadata meta = Metadata.get(formOrEntity);
        String entity = meta.getEntity();
        String type = typeOf(formOrEntity, opKey);
        String cls = meta.operationClass(opKey);
        if (cls == null) {
            cls = meta.entityMeta().operationClass(opKey);
        }
        if (cls != null) {
            BeginOperationTransactionArgs args = new BeginOperationTransactionArgs(objs);
            try {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(cls).getDeclaredConstructor().newInstance();
                plugin.setOption(option);
                plugin.beginOperationTransaction(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("operation class " + cls + ": " + e, e);
            }
            if (args.isCancel()) {
                result.addErrorInfo(new OperateErrorInfo(args.getCancelMessage()));
                result.setMessage(args.getCancelMessage());
                return result;
            }
        }
        for (DynamicObject obj : objs) {
            switch (type) {
                case "save":
                    Store.save(obj);
                    break;
                case "delete":
                    if (!Store.delete(entity, obj.getPkValue())) {
                        result.addErrorInfo(new OperateErrorInfo("数据不存在或已被删除：" + obj.getPkValue()));
                        continue;
                    }
                    break;
                case "enable":
                case "disable":
                    obj.set("enable", "enable".equals(type) ? "1" : "0");
                    Store.save(obj);
                    break;
                default:
                    break;
            }
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        return result;
    }
}
