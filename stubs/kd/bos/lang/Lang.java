package kd.bos.lang;

import kd.bos.context.RequestContext;

/**
 * Stand-in for the platform's Lang.
 */
public enum Lang {

    zh_CN, en_US, zh_TW;

    /** The current language: the one of the thread's request context. */
    public static Lang get() {
        return valueOf(RequestContext.get().getLang());
    }
}
