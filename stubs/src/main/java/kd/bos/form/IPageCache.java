/* 平台替身（stand-in）：页面缓存（每个视图一份），按调用方用法写成。 */
package kd.bos.form;

/**
 * 页面缓存
 */
public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
