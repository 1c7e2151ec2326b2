/* 平台替身（stand-in）：表单状态，按调用方用法写成。 */
package kd.bos.bill;

/**
 * 表单状态：新增、修改、查看
 */
public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
