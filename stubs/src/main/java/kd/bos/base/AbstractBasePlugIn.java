/* 平台替身（stand-in）：基础资料插件基类，按调用方用法写成。 */
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 基础资料插件基类
 */
public class AbstractBasePlugIn extends AbstractBillPlugIn {
}
