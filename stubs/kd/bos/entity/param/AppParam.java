package kd.bos.entity.param;

/**
 * Stand-in for the host platform's class of this name: which app's parameters are asked for.
 * The stand-in keeps parameters per app and org only, so view, org and account book are not kept.
 */
public class AppParam {

    private final String appId;

    public AppParam(String appId, String viewType, Long orgId, long actBookId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
