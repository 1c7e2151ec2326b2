/* 平台替身（stand-in）：反射工具。 */
package kd.bos.orm.util;

import java.lang.reflect.Field;

/**
 * 反射工具。
 */
public class ReflectionUtils {

    /** 让字段可读写。 */
    public static void makeAccessible(Field field) {
        field.setAccessible(true);
    }
}
