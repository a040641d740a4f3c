package unnamed;

/**
 * Values range from 0 to 511 and solutions from 0 to 15. Each method changes only the bits it names,
 * and bits above 14 are never read.
 */
public final class BitFlags {

    // Bits 0-8: value or notes, bit 9: filled flag, bit 10: given flag,
    // bits 11-14: solution.
    private static int MASK_FILLED   = 0x200;
    private static int MASK_GIVEN    = 0x400;
    private static int MASK_SOLUTION = 0x7800;
    private static int MASK_VALUE   = 0x1FF;

    // Return true if bitFlags has the filled-flag set.
    // Return false otherwise.
    public static boolean isFilled(int bitFlags) {

        boolean result = false;

        if (((bitFlags & MASK_FILLED) >>> 9) != 0) {
            result = true;
        }

        return result;

    }

    // Set or clear the filled-flag in bitFlags.
    // If state is false, return bitFlags with filled-flag off.
    // If state is true, return bitFlags with filled-flag on.
    private static int setFilled(int bitFlags, boolean state) {

        int result;

        if (isFilled(bitFlags) != state) {
            // XOR flips the bit only when it differs, so calling with the current state returns
            // bitFlags unchanged.
            result = bitFlags ^ MASK_FILLED;
        } else {
            result = bitFlags;
        }

        return result;

    }

    // Return true if bitFlags has the given-flag set.
    public static boolean isGiven(int bitFlags) {

    boolean result; // True if board space is given.

        result = false;
        if (((bitFlags & MASK_GIVEN) >>> 10) != 0) {
            result = true;
        }

        return result;

    }

    // Set or clear the given-flag in bitFlags.
    // Return bitFlags with given-flag on or off as selected by state.
    public static int setGiven(int bitFlags, boolean state) {

        int result;

        if (isGiven(bitFlags) != state) {
            result = bitFlags ^ MASK_GIVEN;
        } else {
            result = bitFlags;
        }

        return result;

    }

    // Return the solution of bitFlags.
    // Result is between 0 and 15, inclusive.
    public static int getSolution(int bitFlags) {

    int result; // Solution property of board space.

        // Extract bits that describe solution to result.
        result = (bitFlags & MASK_SOLUTION) >>> 11;

        return result;

    }

    // Return bitFlags combined with given solution value.
    public static int withSolution(int bitFlags, int solution) {

    // Only the low four bits of solution are kept. withSolution(0, 3) gives 0x1800, and a
    // solution of 16 is stored as 0.
    int result; // Result of bitwise operation.

        // Remove existing solution bits.
        result = bitFlags & ~(MASK_SOLUTION);

        // Combine result bits with shifted solution value.
        result = result | ((solution << 11) & MASK_SOLUTION);

        return result;

    }

    // Return the value that this board space is filled with.
    public static int getValue(int bitFlags) {

        int result; // Result of bitwise operation.

        // Values and notes share the same bits. Notes read as 0 here, and a value reads as 0 from
        // getNotes.
        if (isFilled(bitFlags) == false) {
            // Board space is not filled.
            result = 0;
        } else {
            // Board space is filled. Return value bits.
            result = bitFlags & MASK_VALUE;
        }

        return result;

    }

    // Return bitFlags combined with given value.
    public static int withValue(int bitFlags, int valueNumber) {

        // For example, withValue(0x400, 5) gives 0x605 and keeps the given flag. Values
        // above 511 lose their high bits.
        int result; // Result of bitwise operation.

        // Set filled flag in bitFlags to true.
        result = setFilled(bitFlags, true);
        // Remove existing value bits.
        result = result & ~(MASK_VALUE);
        // Combine result bits with valueNumber.
        result = result | (valueNumber & MASK_VALUE);

        return result;

    }

    // Return the note bits that the user put into bitFlags.
    public static int getNotes(int bitFlags) {

        int result; // Result of bitwise operation.

        if (isFilled(bitFlags) != false) {
            // Board space is filled.
            result = 0;
        } else {
            // Board space holds notes. Return value bits.
            result = bitFlags & MASK_VALUE;
        }

        return result;

    }

    // Return bitFlags combined with user notes.
    public static int withNotes(int bitFlags, int valueNumber) {

        // Clearing the filled flag means that writing notes over a filled space turns it into a
        // space with notes.
        int result; // Result of bitwise operation.

        // Set filled flag in bitFlags to false.
        result = setFilled(bitFlags, false);
        // Remove existing value bits.
        result = result & ~(MASK_VALUE);
        // Combine result bits with valueNumber.
        result = result | (valueNumber & MASK_VALUE);

        return result;

    }

}
