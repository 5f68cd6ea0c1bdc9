/*
 * Decrypts ZIP standard-encrypted data in place with ZipCipher's key state. The constructor seeds
 * the keys from the password and checks the 12-byte header; decrypt continues the same key stream,
 * so data must follow in order.
 */
package crypto;

import net.lingala.zip4j.exception.ZipException;

import engine.ZipCipher;

public class StandardDecrypter implements Decrypter {
	
	public ZipCipher cipher;

	public StandardDecrypter(char[] password,
                             long crc,
                             long lastModifiedTime,
                             byte[] buff) throws ZipException {
        cipher = new ZipCipher();
        initKeys(buff, password, lastModifiedTime, crc);
    }
	
	public final void initKeys(byte[] headerBytes, char[] password, long lastModifiedTime, long crc) throws ZipException {
        int prev;

        if (password == null || password.length <= 0) {
            throw new ZipException("Wrong password!", ZipException.Type.WRONG_PASSWORD);
        }

        cipher.initPassword(password);

        byte lastByte = headerBytes[0];
        prev = 0;
        // lastByte is header byte prev-1 for prev 1 to 12, so the header needs 12 bytes; each
        // decrypted byte is fed back into the keys.
        for (int i = 0; i < 12; i++) {
            prev = prev + 1;
            
            if (prev == 12) {
                // The 12th decrypted byte must equal the CRC's top byte or bits 8 to 15 of the
                // modification time; otherwise the password is wrong.
                int verifierByte = ((int) crc) >> 24;
                byte checkByte = (byte) (cipher.getKeyByte() ^ lastByte);
                int timeByte = (int) (lastModifiedTime >> 8);

                if ((checkByte != (byte) verifierByte) && (checkByte != (byte) timeByte)) {
                    throw new ZipException("Wrong password!", ZipException.Type.WRONG_PASSWORD);
                }
            }
            cipher.updateKeys((byte) (lastByte ^ cipher.getKeyByte()));
            if (prev != 12) {
                lastByte = headerBytes[prev];
            }
        }
    }

	@Override
	public int decrypt(byte[] buff, int start, int len) throws ZipException {
		if (start < 0 || len < 0) {
            throw new ZipException("one of the input parameters were null in standard decrypt data");
        }
        for (int i = start; i < start + len; i ++) {
            // The plaintext byte, not the ciphertext, advances the keys.
            int val = ((buff[i]) ^ cipher.getKeyByte()) & 0xff;
            cipher.updateKeys((byte)val);
            buff[i] = (byte)val;
        }
		return len;
	}
}
