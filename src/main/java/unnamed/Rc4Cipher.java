/*
 * Implements the RC4 stream cipher keyed by two ints and turns text into hex of the encrypted
 * bytes. The constructor runs the key schedule and discards a key-dependent number of keystream
 * bytes. Each encodeHex call then continues the same keystream, so its result depends on all
 * earlier calls on the same instance.
 */
package unnamed;

public final class Rc4Cipher {
    private int[] state = null;
    private int i = 0;
    private int j = 0;

    public Rc4Cipher(int k0, int k1) {
        init(k0, k1);
    }

    private void init(int k0, int k1) {
        i = 0;
        j = 0;
        state = new int[256];
        for (int a = 0; a < 256; a++) {
            state[a] = a;
        }
        int[] key = new int[8];
        for (int a = 0; a < 4; a++) {
            // Bytes are taken lowest first and interleaved, so the key is k0 byte 0, k1 byte 0, k0
            // byte 1, k1 byte 1, and so on.
            key[a * 2] = (k0 >>> (8 * a)) & 0xFF;
            key[(a * 2) + 1] = (k1 >>> (8 * a)) & 0xFF;
        }
        int tmp;
        // This local j shadows the field, so the field stays 0 and keystream generation starts
        // from i = j = 0.
        int j = 0;
        for (int a = 0; a < 256; a++) {
            j = (j + state[a] + key[a % 8]) % 256;
            tmp = state[a];
            state[a] = state[j];
            state[j] = tmp;
        }
        // Bits 13 to 20 of k0 give a drop count from 0 to 255; for k0 = 0x2000 it is 1.
        int drop = (k0 >>> 13) & 0xFF;
        while (drop > 0) {
            // drop the first n-bytes from cipher
            nextCipherByte(0);
            drop--;
        }
    }

    public final String encodeHex(String text) {
        StringBuffer sb = new StringBuffer();
        int plaintext;
        int ciphertext;
        int n = text.length();
        for (int a = 0; a < n; a++) {
            plaintext = text.charAt(a);
            ciphertext = nextCipherByte(plaintext);
            // Only the low byte of each result is written as two hex digits, so 'A' (0x41)
            // combined with keystream byte 0x2F becomes 6E.
            sb.append("0123456789ABCDEF".charAt((ciphertext & 0xF0) >>> 4));
            sb.append("0123456789ABCDEF".charAt(ciphertext & 0xF));
        }
        return sb.toString();
    }

    private int nextCipherByte(int plaintext) {
        int ciphertext;
        int tmp;

        i = (i + 1) % 256;
        j = (j + state[i]) % 256;
        tmp = state[i];
        state[i] = state[j];
        state[j] = tmp;
        int k = state[(state[i] + state[j]) % 256];
        ciphertext = plaintext ^ k;

        return ciphertext;
    }
}
