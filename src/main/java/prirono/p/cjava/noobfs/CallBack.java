package prirono.p.cjava.noobfs;

import prirono.LogFacade;

public class CallBack {

    /**
     * Called from native code; the argument order differs from LogFacade.log, which takes source before
     * level.
     */
    public static void log(Object msg,int level,String source, String tag) {
        LogFacade.log(msg, source, level,tag);
    }
    
}
