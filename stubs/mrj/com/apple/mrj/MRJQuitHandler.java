// Stand-in for Apple's MRJ toolkit (served by no registry): only the member the Mac host calls.
package com.apple.mrj;

public interface MRJQuitHandler {
    void handleQuit();
}
