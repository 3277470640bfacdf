package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform's class of this name: no resource bundles, the text is given back.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType) {
        return text;
    }
}
