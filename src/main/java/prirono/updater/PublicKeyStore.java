/*
 * Loads two serialized public keys from a file named public.octo in the given directory and hands
 * them out wrapped in SignatureVerifier objects, index 0 for packages and 1 for replies. Loading
 * happens once, in the constructor. If any step fails, every later getKey call gets a verifier
 * built with null.
 */
package prirono.updater;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;

import prirono.LogFacade;

public class PublicKeyStore {
    private PublicKey keys[];
    private boolean keysLoaded;
    public final String logTag; // ={%]Czp
    
    public static int REPLY_KEY = 1;
    public static int PACKAGE_KEY = 0;
    

    public PublicKeyStore(String certsLocation) {
        // The update attempt count is read up front; it only decides whether one extra log call is
        // made below.
        int mode = UpdateChecker.attempts;
        logTag = "{%]Czp";
        keys = new PublicKey [2];
        LogFacade.log("{%]tZC", null, 15, logTag);
        // Set before loading so that only the catch block can clear it; it stays true only if both
        // keys load and pass the check.
        keysLoaded = true; 
        try {
            File f = new File(certsLocation+File.separator+"public.octo");
            FileInputStream fin = new FileInputStream(f);
            try {
                ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(fin));
                // Keys are read in file order, so the first object becomes index 0 and the second
                // index 1.
                for (int i = 0; i < 2; i++) {
                    keys[i] = (PublicKey) ois.readObject();
                    
                    // fails for a key that cannot verify DSA signatures
                    Signature sig = Signature.getInstance("DSA");
                    sig.initVerify(keys[i]);
                }
            }
            finally {
                fin.close();
            }
        }
        catch (Throwable t) {                    
            // On one specific VM vendor and version the failure is logged at a different level,
            // and the second log call is made only when the attempt count is nonzero.
            if ("IBM Corporation".equals(System.getProperty("java.vm.vendor")) && "1.4.1".equals(System.getProperty("java.vm.version"))) {
                LogFacade.log(t, "{%]V4P", 10, logTag);
                if(mode != 0){
                    LogFacade.log(t, "{%]LF5", 5, logTag);
                }                        
            }
            else
            {
                 LogFacade.log(t, "{%]LF5", 5, logTag);
            }
            keysLoaded = false;
        }

    }

    public SignatureVerifier getKey(int keyNumber) {
        // When the keys loaded, keyNumber must be 0 or 1 or the array index throws; when they did
        // not, any number yields a verifier with null.
        return new SignatureVerifier(keysLoaded ? keys[keyNumber] : null);
    }
    
}
