/*
 * Encrypts a UTF-8 string with an RSA public key that is given as Base64 text. The plaintext is
 * split into chunks that each fit one PKCS#1 block, and the ciphertexts of the chunks are joined
 * in order. createPublicKey builds an X.509 key through Base642.decode and a KeyFactory. Any
 * failure is logged and the method returns null instead of throwing.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import logging.ExceptionLogger;

public abstract class RsaCrypto {
    public static byte[] encryptWithPublicKey(String data, String publicKey) {
        byte[] decoded = null;
        ByteArrayOutputStream out = null;
        try {
            PublicKey pubKey = createPublicKey("RSA", publicKey);
            //RSA加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] plaintext = data.getBytes("UTF-8");
            // PKCS#1 padding takes 11 bytes of each block of the key's size (117 for 1024 bits).
            // The key gives it, as not every provider reports a block size (SunJCE gives 0).
            int length = (((RSAPublicKey) pubKey).getModulus().bitLength() + 7) / 8 - 11;
            out = new ByteArrayOutputStream();
            int offset = 0;
            while (offset < plaintext.length) {
                int size = (plaintext.length - offset) < length ? (plaintext.length - offset) : length;
                byte[] cache = cipher.doFinal(plaintext, offset, size);
                out.write(cache);
                // Stepping by the full chunk length works because only the last chunk is short;
                // 300 bytes under a 1024-bit key go as 117, 117 and 66 bytes, giving three
                // 128-byte ciphertext blocks.
                offset += length;
            }
            // Empty data skips the loop and gives a zero-length array, not null.
            decoded = out.toByteArray();
        } catch (Exception e) {
            ExceptionLogger.log(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                ExceptionLogger.log(e);
            }
        }
        return decoded;
    }

    public static PublicKey createPublicKey(String algorithm, String base64) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Malformed Base64 makes decode return null, so building the key spec then throws, and
        // encryptWithPublicKey catches that.
        byte[] bytes = Base642.decode(base64);
        X509EncodedKeySpec ks = new X509EncodedKeySpec(bytes);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(ks);
    }
}
