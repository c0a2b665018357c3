/*
 * Decrypts text that was DES-encrypted and then Base64-encoded. decryptStream reads the stream
 * into characters, decryptToString Base64-decodes them with a table-driven decoder, and desDecrypt
 * deciphers the bytes with a key built from keyPrefix. The plaintext bytes then become a String in
 * the given charset, with decrypt always using UTF-8. The key text and the decode table are static
 * and set once by the static initializer, which Java runs before any of these methods can be
 * called.
 */
package app.media;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public abstract class Base64DesCodec {
    /**
     * Text whose default-charset bytes form the DES key; DESKeySpec reads the first 8 bytes and
     * rejects shorter arrays.
     */
    private static String keyPrefix;
    /**
     * Maps each char code 0..255 to its 6-bit Base64 value, or to -1 for any other character.
     */
    private static byte[] decodeTable;

    public static String decrypt(String input) throws UnsupportedEncodingException {
        return decryptToString(input, "UTF-8");
    }

    public static String decryptToString(String input, String charsetName) throws UnsupportedEncodingException {
        // A null input throws NullPointerException at toCharArray; when desDecrypt returns null,
        // the String constructor throws NullPointerException.
        byte[] desDecrypt = desDecrypt(base64Decode(input.toCharArray()));
        return (new String(desDecrypt, charsetName));
    }

    /**
     * The stream is read whole in the platform default charset, which fits Base64 text since it is
     * ASCII, and it is closed before decryption starts.
     */
    public static String decryptStream(InputStream stream) throws IOException {
        return decrypt(String.valueOf(readCharsFromStream(stream)));
    }

    /**
     * Returns the encoded bytes of a new random DES key from the JCE KeyGenerator, seeded by a
     * fresh SecureRandom.
     */
    private static byte[] generateDesKey() {
        SecureRandom random = new SecureRandom();
        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        keyGenerator.init(random);
        SecretKey key = keyGenerator.generateKey();
        byte[] keyBytes = key.getEncoded();
        return keyBytes;
    }

    /**
     * Builds a DES key from keyPrefix through DESKeySpec and SecretKeyFactory, then runs one
     * doFinal in decrypt mode with the provider's default mode and padding for DES. Each checked
     * exception is printed and the method carries on, so a failed step leaves a null that the next
     * step dereferences. A doFinal failure, for example input whose length is not a multiple of 8,
     * returns null.
     */
    private static byte[] desDecrypt(byte[] src) {
        SecureRandom sr = new SecureRandom();
        byte rawKey[] = generateDesKey();
        DESKeySpec dks = null;
        try {
            dks = new DESKeySpec(keyPrefix.getBytes());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        SecretKeyFactory keyFactory = null;
        try {
            keyFactory = SecretKeyFactory.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        SecretKey key = null;
        try {
            key = keyFactory.generateSecret(dks);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        byte decryptedData[] = null;
        try {
            decryptedData = cipher.doFinal(src);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return decryptedData;
    }

    private static byte[] base64Decode(char[] encodedData) {
        int encodedDataBytes = encodedData.length;
        int unknownEncodedDataBytes = 0;
        // The first pass counts characters the table does not know, such as '=' padding, line
        // breaks or anything above 255, so the output size rests on valid symbols only.
        for (int i = 0; i < encodedData.length; i++)
            if ((encodedData[i] > 255) || (decodeTable[encodedData[i]] < 0)) {
                unknownEncodedDataBytes++;
            }
        encodedDataBytes -= unknownEncodedDataBytes;
        // Every 4 symbols give 3 bytes, a leftover of 3 symbols (18 bits) gives 2 more, 2 symbols
        // give 1, and a lone symbol gives none. For example, "QUI=" has 3 valid symbols, so 0*3+2
        // = 2 bytes.
        int decodedDataBytes = encodedDataBytes / 4 * 3;
        int mod = encodedDataBytes % 4;
        if (mod == 3) {
            decodedDataBytes += 2;
        }
        if (mod == 2) {
            decodedDataBytes++;
        }
        byte[] decodedData = new byte[decodedDataBytes];
        // buffer counts the bits in n that have not yet been written; it cycles 0, 6, 4, 2, 0, so
        // at most 12 bits are live, and bits shifted past the top of the int are never needed.
        int buffer = 0;
        int pos = 0;
        int n = 0;
        for (int i = 0; i < encodedData.length; i++) {
            char c = encodedData[i];
            byte tmp;

            if (c > 255) {
                tmp = -1;
            } else {
                tmp = decodeTable[c];
            }

            if (tmp >= 0) {
                // Each symbol appends 6 bits, and once 8 or more are pending the top 8 go out. For
                // "QUJD" (16, 20, 9, 3), 16 gives no byte; 1044>>4 = 65; (66825>>2)&0xFF = 66; and
                // the low byte of 4276803 is 67.
                int next = buffer + 6;
                int ns = (n << 6) | tmp;
                if (next >= 8) {
                    decodedData[pos] = (byte) ((ns >> (next -= 8)) & 0xFF);
                    pos++;
                }
                n = ns;
                buffer = next;
            }
        }
        // Cross-checks the two passes; it throws Error, not an Exception, so a caller that catches
        // Exception will not stop it.
        if (pos != decodedData.length) {
            throw new Error("Miscalculated data length (wrote " + pos + " instead of " + decodedData.length + ")");
        }
        return decodedData;
    }

    static {
        // Runs once at class initialization, so both static fields are ready before any method
        // uses them.
        Base64DesCodec.keyPrefix = "changeme";
        decodeTable = new byte[256];
        int i = 0;
        while (i < 256) {
            Base64DesCodec.decodeTable[i] = -1;
            ++i;
        }
        // Standard Base64 alphabet: A-Z map to 0-25, a-z to 26-51 (97-71 = 26), digits to 52-61
        // (48+4 = 52), '+' to 62 and '/' to 63, while '=' stays -1 and is skipped.
        i = 65;
        while (i <= 90) {
            Base64DesCodec.decodeTable[i] = (byte) (i - 65);
            ++i;
        }
        i = 97;
        while (i <= 122) {
            Base64DesCodec.decodeTable[i] = (byte) (i - 71);
            ++i;
        }
        i = 48;
        while (i <= 57) {
            Base64DesCodec.decodeTable[i] = (byte) (i + 4);
            ++i;
        }
        byte[] table = Base64DesCodec.decodeTable;
        table[43] = 62;
        table[47] = 63;
    }

    private static char[] readCharsFromStream(InputStream in) throws IOException {
        CharArrayWriter out = new CharArrayWriter();
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(in);
            reader = new BufferedReader(inputStreamReader);
            char readBuffer[] = new char[16384];
            int charsRead;
            while ((charsRead = reader.read(readBuffer)) != -1) {
                if (charsRead > 0)
                    out.write(readBuffer, 0, charsRead);
            }
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and the caller's
            // stream. Closing the CharArrayWriter has no effect, so toCharArray still works
            // afterwards, and any close failure is printed and swallowed.
            try {
                out.close();
                if (reader != null) {
                    reader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        return out.toCharArray();
    }
}
