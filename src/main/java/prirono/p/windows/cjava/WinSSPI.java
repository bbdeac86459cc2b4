/*
 * Produces NTLM handshake tokens through native calls: createNegotiateMessage builds the first
 * base64 token and createAuthMessage answers the server's base64 challenge. Each instance takes a
 * small integer context id from a shared pool, which it passes to every native call, and frees it
 * on finalization. Native setup runs once for the whole class, and its result sizes every token
 * buffer. A failure in setup or in either message call clears the shared available flag, which
 * disables all instances.
 */
package prirono.p.windows.cjava;

import prirono.BaseNCodec;
import prirono.ParseException2;
import prirono.Waiter;
import prirono.sysinfo.AuthException;
import prirono.sysinfo.NtlmAuthenticator;

public class WinSSPI extends NtlmAuthenticator {

    private static boolean available;
    private static boolean initAttempted;
    /**
     * Slot i is true while context id i is held; the array doubles when every slot is taken.
     */
    private static boolean[] idInUse = new boolean[2];
    private static int tokenBufferSize;
    private boolean challengeReceived = false;
    private int contextId = -1;

    private static synchronized native void assureIdReady(int i);

    /** 
     * Releases ID for later use.
     */
    private static synchronized native void releaseId(int id);

    /**
     * Returns the lowest free id. When none is free, native code is prepared for id oldLen before
     * the array grows, so with 2 ids taken the new id is 2 and the length becomes 4.
     */
    private synchronized static int allocateId() {
        for (int i = 0; i < idInUse.length; i++) {
            if (!idInUse[i]) {
                idInUse[i] = true;
                return i;
            }
        }
        
        int oldLen = idInUse.length;
        
        assureIdReady(oldLen);
        
        // Every old slot was in use, so copying them all as true keeps them held.
        boolean[] tmp = new boolean[oldLen * 2];
        for (int i = 0; i < oldLen; i++)
            tmp[i] = true;
        idInUse = tmp;
        idInUse[oldLen] = true;
        return oldLen;
    }
    
    /** 
     * Marks the ID as free and releases it.
     **/
    private synchronized static void freeId(int id) {
        idInUse[id] = false;
        releaseId(id);
    }

    private native static int nativeGetLastError(byte[] buf);
    
    /**
     * The native call fills buf and returns the length to decode, using the platform charset.
     */
    private static String getLastError() {
        byte[] buf = new byte[256];
        int len = nativeGetLastError(buf);
        return new String(buf, 0, len);
    }

    private native static int nativeInit();

    /**
     * Initializes the native part once; the result of nativeInit is the
     * token buffer size, 0 if not available.
     */
    private synchronized static void initialize() throws AuthException {
        // Only the first call does native setup; later calls return even when it failed, so only
        // the first constructor throws and later instances fail when they create a message.
        if (initAttempted)
            return;
        initAttempted = true;
        
        tokenBufferSize = nativeInit();
        available = tokenBufferSize != 0;

        if (!available)
            throw new AuthException(getLastError());
    }

    public WinSSPI() throws AuthException { 
        initialize();
        // The id is taken only after initialization succeeds, so a failed first construction holds
        // no slot.
        contextId = allocateId();
        if (Waiter.debugFlag)
            ProcessApi.instanceCount++;
    }

    private native static int nativeAuthenticateMessage1(int userId, byte[] buf);

    private native static int nativeAuthenticateMessage2(int userId, byte[] buf, byte[] tokenIn);

    @Override
    protected String createNegotiateMessage() throws AuthException  {
        int count = ProcessApi.instanceCount;
        if (!available)
            throw new AuthException("NTLM earlier encountered an error and has been disabled.");
        
        // createAuthMessage refuses to run until this has been set by a negotiate call.
        challengeReceived = true;

        byte[] buf = new byte[tokenBufferSize];
        int len = nativeAuthenticateMessage1(contextId, buf);
        // A zero length marks a native failure; clearing available makes later calls on any
        // instance fail at once.
        if (len == 0) {
            available = false;
            throw new AuthException(getLastError());
        }

        String message = BaseNCodec.encodeBase64(buf, 0, len);
        if (count != 0)
            Waiter.debugFlag = !Waiter.debugFlag;
        return message;
    }
    
    @Override
    protected String createAuthMessage(String challenge) throws AuthException {
        // Calls out of order or without a challenge throw unchecked exceptions, unlike native
        // failures, which throw AuthException.
        if (!challengeReceived)
            throw new RuntimeException("{%]wD6");
        if (challenge == null)
            throw new RuntimeException("{%]Mg4");
        if (!available)
            throw new AuthException("WinSSPI earlier encountered an error and has been disabled.");

        // Special hack if a dummy NTML server sends this challenge.
        if (challenge.equals("SpecialDummyChallengeReturnedByProxyServerSimulator"))
            return "ReplyToSpecialDummyChallengeReturnedByProxyServerSimulator";

        byte[] buf = new byte[tokenBufferSize];
        try {
            // Decoding failures reported as ParseException2 become an AuthException in the catch
            // below.
            byte[] tokenIn = BaseNCodec.decodeBase64(challenge);

            int len = nativeAuthenticateMessage2(contextId, buf, tokenIn);
            if (len == 0) {
                available = false;
                throw new AuthException(getLastError());
            }

            return BaseNCodec.encodeBase64(buf, 0, len);
        }
        catch (ParseException2 e) {
            throw new AuthException(e.toString());
        }
    }

    /**
     * Frees the context id when the object is collected, so its slot can be handed out again; an
     * instance never collected keeps its id.
     */
    @Override
    public void finalize() {
    	freeId(contextId);
    }

}
