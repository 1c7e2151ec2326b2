/* 平台替身（stand-in）：表单数据模型的实现；值改变时交给视图触发 propertyChanged。 */
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.Metadata;

/**
 * 表单数据模型
 */
public abstract class AbstractFormDataModel implements IDataModel {

    private final Metadata entityMeta;

    private final Consumer<PropertyChangedArgs> changeListener;

    private final Map<String, Integer> currentRows = new HashMap<>();

    private DynamicObject dataEntity;

    private int initLevel;

    private boolean dataChanged;

    /**
     * @param entityMeta 实体元数据（找字段所在的分录）
     * @param changeListener 值改变时的回调（视图转给插件的 propertyChanged）
     */
    protected AbstractFormDataModel(Metadata entityMeta, Consumer<PropertyChangedArgs> changeListener) {
        this.entityMeta = entityMeta;
        this.changeListener = changeListener;
    }

    /** 宿主：换上新建或加载的数据包，分录当前行清空。 */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // includeEntry is ignored, and the same object comes back either way; in the platform,
        // passing true also loads every entry row when entries are paged.
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1, -1);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        return getValue(key, rowIndex, -1);
    }

    @Override
    public Object getValue(String key, int rowIndex, int parentRowIndex) {
        DynamicObject row = holderRow(key, rowIndex, parentRowIndex);
        return row == null ? null : row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        setValue(key, value, rowIndex, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex, int parentRowIndex) {
        DynamicObject row = holderRow(key, rowIndex, parentRowIndex);
        if (row == null) {
            throw new IndexOutOfBoundsException("no row " + rowIndex + " for field " + key);
        }
        Object old = row.get(key);
        row.set(key, value);
        Object now = row.get(key);
        if (initLevel == 0 && !Objects.equals(old, now)) {
            dataChanged = true;
            IDataEntityProperty property = () -> key;
            changeListener.accept(new PropertyChangedArgs(this, property, new ChangeData[] {new ChangeData(now)}));
        }
    }

    /** 宿主：绑定数据以来是否改过值（关闭时据此询问是否放弃修改）。 */
    public boolean isDataChanged() {
        return dataChanged;
    }

    /** 宿主：绑定数据后清除改动标记。 */
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        Metadata entry = entityMeta.findEntry(entryKey);
        if (entry == null || entry.getParent() == entityMeta) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObject parentRow = entryRow(entry.getParent().getId(), -1, -1);
        return parentRow == null ? new DynamicObjectCollection() : parentRow.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return entryRow(entryKey, rowIndex, -1);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex, int parentRowIndex) {
        return entryRow(entryKey, rowIndex, parentRowIndex);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        if (row != null) {
            return row;
        }
        return getEntryEntity(entryKey).isEmpty() ? -1 : 0;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    private int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        return indexes;
    }

    /** 按字段与行值批量建分录行。 */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        int[] indexes = batchCreateNewEntryRow(entryKey, values.getCount());
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = 0; i < indexes.length; i++) {
            Object[] row = values.getRow(i);
            for (int f = 0; f < values.getFields().size() && f < row.length; f++) {
                rows.get(indexes[i]).set(values.getFields().get(f), row[f]);
            }
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        deleteEntryRows(entryKey, new int[] {rowIndex});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        Integer current = currentRows.get(entryKey);
        if (current != null && current >= rows.size()) {
            currentRows.put(entryKey, rows.size() - 1);
        }
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    /** 字段所在的节点；未声明的字段按表头。 */
    private Metadata holder(String key) {
        Metadata holder = entityMeta.holderOf(key);
        return holder == null ? entityMeta : holder;
    }

    private DynamicObject holderRow(String key, int rowIndex, int parentRowIndex) {
        Metadata holder = holder(key);
        return holder == entityMeta ? dataEntity : entryRow(holder.getId(), rowIndex, parentRowIndex);
    }

    private int rowIndex(String entryKey, int rowIndex) {
        return rowIndex >= 0 ? rowIndex : getEntryCurrentRowIndex(entryKey);
    }

    /** 分录行：行号为负取当前行；嵌套分录的上级行号为负取上级当前行；越界为 null。 */
    private DynamicObject entryRow(String entryKey, int rowIndex, int parentRowIndex) {
        Metadata entry = entityMeta.findEntry(entryKey);
        DynamicObjectCollection rows;
        if (entry == null || entry.getParent() == entityMeta) {
            rows = dataEntity.getDynamicObjectCollection(entryKey);
        } else {
            DynamicObject parentRow = entryRow(entry.getParent().getId(), parentRowIndex, -1);
            if (parentRow == null) {
                return null;
            }
            rows = parentRow.getDynamicObjectCollection(entryKey);
        }
        int index = rowIndex >= 0 ? rowIndex : rowIndex(entryKey, -1);
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }
}
