package kd.bos.context;

import kd.bos.lang.Lang;

/**
 * Stand-in for the host platform's class of this name: the context of the current request,
 * here only its language (zh_CN until a caller sets another).
 */
public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CONTEXT;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
