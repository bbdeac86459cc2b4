package prirono.p.cjava.noobfs;

import prirono.Log;

public class CallBack {

    /**
     * Called from native code; the argument order differs from Log.log, which takes source before
     * level.
     */
    public static void log(Object msg,int level,String source, String tag) {
        Log.log(msg, source, level,tag);
    }
    
}
