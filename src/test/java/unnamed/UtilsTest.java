/*
 * Checks the Utils text helpers, ResponseParser's reading of store replies and Rc4Cipher, each
 * against fixed inputs and expected output. The cipher's expected output comes from Phone.rc4Hex.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The text helpers, the store's reply format and the form cipher. */
public class UtilsTest {

    @Test
    public void base64DecodesPaddingAndRejectsBadInput() {
        // One '=' leaves two chars; input whose length isn't a multiple of 4, or with a character
        // outside the Base64 alphabet, gives null.
        assertArrayEquals("Man".toCharArray(), Utils.decodeBase64("TWFu"));
        assertArrayEquals("Ma".toCharArray(), Utils.decodeBase64("TWE="));
        // Bytes come back as chars from 0 to 255, not sign-extended.
        assertArrayEquals(new char[] { 'M', 0xFF }, Utils.decodeBase64("Tf8="));
        assertNull(Utils.decodeBase64("TWF"));
        assertNull(Utils.decodeBase64("TW-u"));
    }

    /**
     * The timeout bounds the test if a helper keeps looping; the '&' case replaces text with text
     * that contains it.
     */
    @Test(timeout = 5000)
    public void textHelpersSplitReplaceEncodeAndFormat() {
        // A trailing separator adds no empty last item, but an empty item between two separators
        // stays.
        assertEquals(Arrays.asList("a", "", "b"), Utils.split("a;;b;", ';'));
        assertEquals(new Vector(), Utils.split("", ';'));
        assertEquals("a1b1", Utils.replaceAll("a%x%b%x%", "%x%", "1"));
        assertEquals("x\ny", Utils.replaceAll("x\\ny", "\\n", "\n"));
        assertEquals("a&amp;b&amp;", Utils.replaceAll("a&b&", "&", "&amp;"));
        // A space becomes '+' and ASCII letters and digits stay, while '&', '=', '.' and both
        // UTF-8 bytes of the non-ASCII character are percent-encoded.
        assertEquals("a+b%26c%3D%2E%C3%A90", Utils.urlEncode("a b&c=.\u00e90"));
        // 754 seconds is 12 minutes 34; minutes aren't padded but seconds are, so 65 gives 1:05.
        assertEquals("12:34", Utils.formatTime(754));
        assertEquals("1:05", Utils.formatTime(65));
    }

    @Test
    public void responseParserSortsValuesListsAndPlainLines() {
        ResponseParser reply = new ResponseParser(
            "@STATUS:OK\r\n#FORM:a;b\n#FORM:c\nSudoku Board Package\n\n@MESSAGE:one\\ntwo:three\n@broken\n2");
        // Lines end in \r\n or \n; @ lines give values split at the first colon with \n turned
        // into a newline, # lines collect into lists, other non-empty lines go to plainLines in
        // order, and @broken, having no colon, is dropped.
        assertEquals("OK", reply.getValue("STATUS"));
        assertEquals("one\ntwo:three", reply.getValue("MESSAGE"));
        assertFalse(reply.hasValue("broken"));
        assertEquals(Arrays.asList("a;b", "c"), reply.getList("FORM"));
        assertNull(reply.getList("PRODUCT"));
        assertEquals(Arrays.asList("Sudoku Board Package", "2"), reply.plainLines);
    }

    @Test
    public void formCipherIsRc4WithTheInterleavedKeyAndTheDrop() throws Exception {
        // Hex output must match Phone.rc4Hex for the same two key numbers and text.
        assertEquals(Phone.rc4Hex(0x12345678, 1828867682, "4111 1111 1111"),
            new Rc4Cipher(0x12345678, 1828867682).encodeHex("4111 1111 1111"));
    }
}
