// Stand-in for Apple's MRJ toolkit (served by no registry): only the member the Mac host calls.
// Quit events come from the Mac host program itself, which is not here, so registering keeps the handler only.
package com.apple.mrj;

public final class MRJApplicationUtils {
    static MRJQuitHandler quitHandler;

    public static void registerQuitHandler(MRJQuitHandler handler) {
        quitHandler = handler;
    }
}
