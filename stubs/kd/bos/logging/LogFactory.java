package kd.bos.logging;

import java.util.logging.Logger;

/**
 * Stand-in for the host platform's class of this name; it writes to java.util.logging.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return logger::info;
    }
}
