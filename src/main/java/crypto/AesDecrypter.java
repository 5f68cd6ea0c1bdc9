/*
 * Decrypts AES counter-mode data in place while feeding the ciphertext into HMAC-SHA1 for
 * authentication. The constructor derives keys, rejects a wrong password by its 2-byte verifier
 * and builds cipher and MAC; decrypt is then called over the data in order, and getAuthCode
 * returns the MAC.
 */
package crypto;

import java.util.Arrays;

import net.lingala.zip4j.exception.ZipException;

import engine.AesCipher;
import pbkdf.HmacSha1;
import header.CryptoParams;
import params.AesStrength;

public class AesDecrypter implements Decrypter {

    public AesCipher cipher;
    public HmacSha1 mac;

    public byte[] counterBlock = new byte[16];
    /**
     * Next counter value, starting at 1 and kept across decrypt calls, so chunks must come in
     * stream order.
     */
    public int counter = 1;
    public byte[] keystream = new byte[16];

    public AesDecrypter(CryptoParams cryptoParams,
                        char[] password,
                        byte[] salt,
                        byte[] passwordVerifier) throws ZipException {

        verifyPasswordAndInit(salt, passwordVerifier, password, cryptoParams);
    }

    @Override
    public int decrypt(byte[] buff, int start, int len) throws ZipException {
        // len 37 gives 2 full blocks and a 5-byte tail, so 3 passes; a tail still uses a whole
        // counter value, so only the last chunk may have a length not divisible by 16.
        int fullBlocks = len >> 4;
        int remainder = len & 0x000F;

        int loopCount = fullBlocks;

        if (remainder != 0) {
            loopCount++;
        }

        for (int i = 0; i < loopCount; i++) {
            int blockLength = (i == loopCount - 1) ? len - (i << 4) : 16;

            // The MAC covers ciphertext, so it is updated before the XOR turns the bytes into
            // plaintext.
            mac.update(buff, start + (i << 4), blockLength);
            AesKeyDerivation.writeCounterBlock(counterBlock, counter++);
            cipher.encryptBlock(counterBlock, keystream);

            for (int j = 0; j < blockLength; j++) {
                buff[start + (i << 4) + j] ^= keystream[j];
            }
        }
        return len;
    }

    public byte[] getAuthCode() {
        return mac.digest();
    }

    public final void verifyPasswordAndInit(byte[] salt,
                                            byte[] storedVerifier,
                                            char[] password,
                                            CryptoParams cryptoParams)
            throws ZipException {

        if (password == null || password.length <= 0) {
            throw new ZipException("empty or null password provided for AES decryption");
        }

        AesStrength strength = cryptoParams.getStrength();

        byte[] keyMaterial = AesKeyDerivation.deriveKeyMaterial(salt, password, strength);

        byte[] derivedVerifier = AesKeyDerivation.extractPasswordVerifier(keyMaterial, strength);

        if (!Arrays.equals(storedVerifier, derivedVerifier)) {
            throw new ZipException("Wrong Password", ZipException.Type.WRONG_PASSWORD);
        }

        this.cipher = AesKeyDerivation.createCipher(keyMaterial, strength);
        this.mac = AesKeyDerivation.createMac(keyMaterial, strength);
    }
}
