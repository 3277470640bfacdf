package kd.bos.lang;

/**
 * Stand-in for the host platform's enum of this name: the request languages.
 */
public enum Lang {
    zh_CN, zh_TW, en_US
}
