/*
 * Static helpers that turn a password and salt into AES keying material and split it up.
 * deriveKeyMaterial runs PBKDF with HMAC-SHA1 over 1000 iterations and yields keyLength +
 * macLength + 2 bytes laid out as encryption key, MAC key, password verifier; the other helpers
 * copy those parts out, and writeCounterBlock builds each counter-mode input block.
 */
package crypto;

import net.lingala.zip4j.exception.ZipException;

import pbkdf.HmacSha1;
import pbkdf.PbkdfDeriver;
import pbkdf.PbkdfParams;
import engine.AesCipher;
import params.AesStrength;

public abstract class AesKeyDerivation {

    private static final int KEY_STRETCH_ITERATIONS = 1000;
    private static final String AUTH_ALGORITHM  = "HmacSHA1";

    public static byte[] deriveKeyMaterial(byte[] salt, char[] password, AesStrength strength) throws ZipException {

        PbkdfParams keyParams = new PbkdfParams(
                AUTH_ALGORITHM,
                "ISO-8859-1",
                salt,
                KEY_STRETCH_ITERATIONS
        );

        PbkdfDeriver deriver = new PbkdfDeriver(keyParams);

        int keyBytes = strength.getKeyLength();
        int macBytes = strength.getMacLength();
        // The extra 2 bytes are the password verifier; e.g. a 32-byte key and a 32-byte MAC key
        // need 66 bytes.
        int totalNeeded = keyBytes + macBytes + 2;

        byte[] material = deriver.deriveKey(password, totalNeeded);

        // A null or short result is rejected here so the later arraycopy calls cannot run past the
        // end.
        if (material == null || material.length != totalNeeded) {
            String message = String.format(
                    "Derived Key invalid for Key Length [%d] MAC Length [%d]",
                    keyBytes, macBytes
            );
            throw new ZipException(message);
        }

        return material;
    }

    public static byte[] extractPasswordVerifier(byte[] keyMaterial, AesStrength strength) {

        byte[] verifier = new byte[2];
        // The verifier sits right after both keys, at offset keyLength + macLength.
        int offset = strength.getKeyLength() + strength.getMacLength();

        System.arraycopy(keyMaterial, offset, verifier, 0, 2);

        return verifier;
    }

    public static AesCipher createCipher(byte[] keyMaterial, AesStrength strength) throws ZipException {

        byte[] encKey = new byte[strength.getKeyLength()];

        System.arraycopy(keyMaterial, 0, encKey, 0, encKey.length);

        return new AesCipher(encKey);
    }

    public static HmacSha1 createMac(byte[] keyMaterial, AesStrength strength) {

        byte[] macKey = new byte[strength.getMacLength()];
        int offset = strength.getKeyLength();

        System.arraycopy(keyMaterial, offset, macKey, 0, macKey.length);

        HmacSha1 hmac = new HmacSha1(AUTH_ALGORITHM);
        hmac.setKey(macKey);

        return hmac;
    }

    public static void writeCounterBlock(byte[] outBlock, int counterValue) {

        // Little-endian 32-bit counter in bytes 0 to 3, the rest zeroed: counter 258 gives 02 01
        // 00 00.
        outBlock[0] = (byte) counterValue;
        outBlock[1] = (byte) (counterValue >> 8);
        outBlock[2] = (byte) (counterValue >> 16);
        outBlock[3] = (byte) (counterValue >> 24);

        for (int i = 4; i <= 15; i++) {
            outBlock[i] = 0;
        }
    }
}
