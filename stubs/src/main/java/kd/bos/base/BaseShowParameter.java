/* 平台替身（stand-in）：基础资料打开参数，按调用方用法写成。 */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

/**
 * 基础资料打开参数
 */
public class BaseShowParameter extends BillShowParameter {
}
