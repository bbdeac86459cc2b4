/*
 * Verifies DSA signatures incrementally. The constructor obtains a DSA Signature and calls reset,
 * which sets it up to verify with the stored public key. Callers then feed message bytes through
 * update or updateRange and finish with verify. A null key leaves the verifier null, so every
 * feeding call returns silently and verify returns false. Checked security exceptions are rethrown
 * as RuntimeException.
 */
package prirono.updater;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class SignatureVerifier {

    // INSTANCE FIELDS ==========================================================

    public final String label = "{%]Czp";

    private PublicKey publicKey;

    private Signature verifier;

    // INITIALIZATION ===========================================================

    SignatureVerifier(PublicKey publicKey) {
        super();

        try {
            // The algorithm lookup is skipped for a null key, which is what puts the instance into
            // its disabled state.
            verifier = publicKey == null ? null : Signature.getInstance("DSA");
            this.publicKey = publicKey;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        reset();
    }

    // INSTANCE METHODS =========================================================

    public void reset() {
        if (verifier == null) {
            return;
        }

        try {
            // Re-initialising discards any bytes fed so far, so one instance can verify several
            // messages in turn; UpdateRequest calls reset before feeding each request's seed.
            verifier.initVerify(publicKey);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    public void update(byte[] data) {
        if (verifier == null) {
            return;
        }

        try {
            verifier.update(data);
        } catch (SignatureException e) {
            throw new RuntimeException(e);
        }
    }

    public void updateRange(byte[] data, int offset, int length) {
        if (verifier == null) {
            return;
        }

        try {
            verifier.update(data, offset, length);
        } catch (SignatureException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean verify(byte[] signature) {
        if (verifier == null) {
            return false;
        }

        try {
            return verifier.verify(signature);
        } catch (SignatureException e) {
            throw new RuntimeException(e);
        }
    }
}
// End of file.
