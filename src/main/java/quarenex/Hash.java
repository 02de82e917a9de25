/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, storing the ciphertext as
 * Base64 text. Both methods build the key from CLAVE and take the IV from the shared IV array. As
 * a result, decriptar reverses only output made with the same key and IV contents. Any crypto
 * failure is printed and yields null instead of an exception.
 */
package quarenex;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class Hash {

    static public SecureRandom sr = new SecureRandom();
    final static String CLAVE = "CHANGE_ME_KEY_16";
    final static byte[] IV = new byte[16];

    public Hash() {
        sr.nextBytes(IV);
    }

    static public String encriptar(String value) {
        String cadenaEncriptada = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // AES accepts only 16, 24 or 32 byte keys; a CLAVE of any other UTF-8 length makes
            // init fail, and the method returns null.
            SecretKeySpec sks = new SecretKeySpec((CLAVE).getBytes("UTF-8"), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks, new IvParameterSpec(IV));
            // Plaintext bytes use the platform default charset here and in decriptar, so text
            // survives the round trip only when both run with the same charset.
            byte[] encriptado = cipher.doFinal(value.getBytes());
            cadenaEncriptada = DatatypeConverter.printBase64Binary(encriptado);
        } catch (UnsupportedEncodingException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException e) {
            System.err.println(e);
        }

        return cadenaEncriptada;
    }

    static public String decriptar(String encriptado) {
        String cadenaEncritada = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            SecretKeySpec sks = new SecretKeySpec((CLAVE).getBytes("UTF-8"), "AES");
            cipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(IV));
            byte[] dec = cipher.doFinal(DatatypeConverter.parseBase64Binary(encriptado));
            cadenaEncritada = new String(dec);
        } catch (UnsupportedEncodingException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException e) {
            System.err.println(e);
        }

        return cadenaEncritada;
    }
}
