package kd.bos.dataentity.utils;

/**
 * Stand-in for the host platform's class of this name; the checks come from commons-lang.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
