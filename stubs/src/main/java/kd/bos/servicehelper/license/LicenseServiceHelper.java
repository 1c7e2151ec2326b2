/* 平台替身（stand-in）：许可服务；本机没有许可，一律拒绝。 */
package kd.bos.servicehelper.license;

/**
 * 许可服务：许可数量总是 0。
 */
public class LicenseServiceHelper {

    public static int getTotalNumber(String licenseId) {
        // Always 0 here; the platform reads the license.
        return 0;
    }
}
