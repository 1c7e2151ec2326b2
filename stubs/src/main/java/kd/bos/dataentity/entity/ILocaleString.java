/* 平台替身（stand-in）：多语言文本接口。 */
package kd.bos.dataentity.entity;

/**
 * 多语言文本。
 */
public interface ILocaleString {

    /** 当前语言的文本。 */
    String getLocaleValue();

}
