/*
 * Decrypts len bytes of buff from start, returning a byte count.
 */
package crypto;

import net.lingala.zip4j.exception.ZipException;

public interface Decrypter {
    int decrypt(byte[] buff, int start, int len) throws ZipException;
}
