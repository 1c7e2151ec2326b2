/* 平台替身（stand-in）：动态文本列，值由插件在打包数据时给出。 */
package kd.bos.entity.list.column;

/**
 * 动态文本列
 */
public class DynamicTextColumnDesc extends AbstractColumnDesc {

    public DynamicTextColumnDesc(String key) {
        super(key, key);
    }
}
