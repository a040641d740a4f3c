package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/***************************************************************************************************************************************
*
* Common routines
*
*****************************************************************************************************************************************/
public final class Utils {

    /***************************************************************************************************************************************
    *
    * VERY generic stuff
    *
    *****************************************************************************************************************************************/

    /**
    * Decode a Base64 char, returning value from 0 to 63 (positive integer), or -1 for illegal chars.
    */
    private static int base64Value(char C) {

        // Single uppercase character
        if (C >= 'A' && C <= 'Z') return (int)(C - 'A');

        // Single lowercase character
        if (C >= 'a' && C <= 'z') return (int)(26 + (C - 'a'));

        // Single decimal digit
        if (C >= '0' && C <= '9') return (int)(52 + (C - '0'));

        // Plus character
        if (C == '+') return 62;

        // Slash character
        if (C == '/') return 63;

        // Equal sign
        if (C == '=') return 0;


        // Unknown char
        return -1;
    }

    /**
    * Decode a Base64 string.
    */
    public static char[] decodeBase64(String input) {
        // Encoding is valid if input length is divisible by 4. Reject otherwise.
        char[] inputBytes = null;
        inputBytes = input.toCharArray();
        if ((inputBytes.length % 4) != 0) return null;

        // Create output buffer
        StringBuffer output = new StringBuffer(inputBytes.length / 4 * 3);

        // Decode input string
        int pos = 0;
        int c0 = 0; int c1 = 0; int c2 = 0; int c3 = 0;
        while (pos < inputBytes.length) {

            // Decode chars
            c0 = Utils.base64Value(inputBytes[pos]);
            c1 = Utils.base64Value(inputBytes[pos + 1]);
            c2 = Utils.base64Value(inputBytes[pos + 2]);
            c3 = Utils.base64Value(inputBytes[pos + 3]);

            // All chars must be legal Base64 chars, reject stream otherwise
            if (c0 < 0 || c1 < 0 || c2 < 0 || c3 < 0) { return null; }

            // Output first byte
            output.append((char)((c0 & 0x3F) << 2 | ((c1 & 0x30) >>> 4)));
            if (inputBytes[pos + 2] != '=') {

                // Output second byte
                output.append((char)((c1 & 0x0F) << 4 | ((c2 & 0x3C) >>> 2)));
                if (inputBytes[pos + 3] != '=') {

                    // Output third byte
                    output.append((char)((c2 & 0x03) << 6 | (c3 & 0x3F)));
                }
            }

            // Continue at next block
            pos += 4;
        }

        return output.toString().toCharArray();
    }

    /***************************************************************************************************************************************
    *
    * Random number generator
    *
    *****************************************************************************************************************************************/

    /** Shared random number generator. **/
    private static Random random = new Random();


    /**
    * Generate a random number between a minimum and maximum.
    */
    public static int randomInt(int min, int max) {
        return (Math.abs(Utils.random.nextInt()) % (max - min + 1)) + min;
    }


    /***************************************************************************************************************************************
    *
    * String formatting, string cutting, etc
    *
    *****************************************************************************************************************************************/

    /**
    * Format and return a "minutes:seconds" string.
    */
    public static String formatTime(int elapsedSeconds) {
        StringBuffer buf = new StringBuffer();
        buf.append(elapsedSeconds / 60).append(":");
        if ((elapsedSeconds % 60) < 10) { buf.append("0"); }
        buf.append(elapsedSeconds % 60);
        return buf.toString();
    }


    /**
    * URL encode a string. Note: this only encodes the query string (do not use to "encode" full urls, since the "implementation" is partial).
    *
    * @return encoded query string
    */
    public static String urlEncode(String queryString) {

        // Remember work copy
        StringBuffer encoded = new StringBuffer("");

        // Go through the strings
        //
        //    spaces turn to +
        //    0-9 a-z A-Z are kept unchanged
        //    everything else is converted to % # # for each of its UTF-8 bytes, where # # is the byte's hex code in uppercase.
        byte[] bytes;
        try {
            bytes = queryString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = queryString.getBytes();
        }
        int stringlength = bytes.length;
        for (int pos = 0; pos < stringlength; pos++) {
            int currentChar = bytes[pos] & 0xFF;

            // White spaces
            if (currentChar == ' ') {
                encoded.append('+');
                continue;
            }

            // Allowed chars
            if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ01234567890".indexOf(currentChar) != -1) {
                encoded.append((char)currentChar);
                continue;
            }

            // Percent-encode everything else as two uppercase hex digits
            encoded.append("%").append("0123456789ABCDEF".charAt((currentChar & 0xF0) >>> 4)).append("0123456789ABCDEF".charAt(currentChar & 0x0F));
        }

        // Done: return the encoded string
        return encoded.toString();
    }

    /**
    * Read all of an input stream to a string.
    *
    * @return buffered contents of an input stream, or null on read failure
    */
    public static String readAll(InputStream curIn) {

        // Collect the stream contents, one char per byte
        StringBuffer lines = new StringBuffer();
        try {

            DataInputStream d = new DataInputStream(curIn);

            // Read a byte from the stream
            int currentByte;
            while ((currentByte = d.read()) != -1) {

                // Add the current byte (char) to the line
                lines.append((char)currentByte);

            }
        } catch (IOException iox) { return null; }

        return lines.toString();
    }


    /***************************************************************************************************************************************
    *
    * LCDUI helpers
    *
    *****************************************************************************************************************************************/

    /**
    * Empty a Form object.
    *
    * @param f Form to empty.
    */
    public static void clearForm(Form f) {
        while (f.size() > 0) { f.delete(0); }
    }

    /**
    * Empty a List object.
    *
    * @param l List to empty.
    */
    public static void clearList(List l) {
        while (l.size() > 0) { l.delete(0); }
    }

    /***************************************************************************************************************************************
    *
    * String parsing helpers
    *
    *****************************************************************************************************************************************/

    /**
    * Split up a string, by a given separator, into N items (0 if the input is empty).
    *
    * @return collection of Strings
    */
    public static Vector split(String input, char separator) {
        Vector output = new Vector();

        // Split the input string into segments
        String remainder = new String(input);
        int splitterPos = 0;
        while (remainder.length() > 0) {

            // Find first instance of the separator, exit and add the remainder
            if ((splitterPos = remainder.indexOf(separator)) < 0) {
                output.addElement(remainder);
                remainder = "";
                break;
            }

            // Add this segment to the collection
            output.addElement(remainder.substring(0, splitterPos));

            // Chop this part out of the remainder
            remainder = remainder.substring(splitterPos + 1);

        }

        return output;
    }

    /**
    * Replace all occurrences of a certain substring.
    *
    * @return the string with all occurrences replaced
    */
    public static String replaceAll(String input, String identifier, String newToken) {
        // REGEXP isn't supported, so do a work-copy + indexOf loop
        int replaceTokenPos = 0;
        String copy = new String(input);
        while ((replaceTokenPos = copy.indexOf(identifier, replaceTokenPos)) >= 0) {
            copy = new StringBuffer(copy.substring(0, replaceTokenPos)).append(newToken).append(copy.substring(replaceTokenPos + identifier.length())).toString();
            replaceTokenPos += newToken.length();
        }

        return copy;
    }
}
