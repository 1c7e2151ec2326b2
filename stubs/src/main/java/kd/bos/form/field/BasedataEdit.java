/*
 * 平台替身（stand-in）：基础资料字段控件；控件标识即字段标识。
 * Driver 调用：fireBeforeF7Select() 用户点开 F7：造一个列表参数（formId bos_listf7，billFormId 为字段所引用的实体），
 * 触发 beforeF7Select，返回插件改写后的列表参数（过滤见 getListFilterParameter().getQFilters()）。
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.host.Metadata;
import kd.bos.list.ListShowParameter;

/**
 * 基础资料字段
 */
public class BasedataEdit extends FieldEdit {

    private static final String F7_FORM = "bos_listf7";

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /**
     * Driver：点开 F7 选择
     */
    public ListShowParameter fireBeforeF7Select() {
        String key = getKey();
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(F7_FORM);
        parameter.setBillFormId(refEntity(key));
        IDataEntityProperty property = () -> key;
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, property, parameter);
        for (BeforeF7SelectListener listener : new ArrayList<>(f7Listeners)) {
            listener.beforeF7Select(evt);
        }
        return (ListShowParameter) evt.getFormShowParameter();
    }

    private String refEntity(String key) {
        if (getView() == null || getView().getModel() == null) {
            return null;
        }
        Metadata meta = getView().getModel().getDataEntity().getDataEntityType().getMeta();
        Metadata holder = meta.holderOf(key);
        return holder == null ? null : holder.refEntity(key);
    }
}
