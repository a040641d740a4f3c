package unnamed;

/**
 * Values range from 0 to 511 and groups from 0 to 15. Each method changes only the bits it names,
 * and bits above 14 are never read.
 */
public final class BitFlags {

    // Bits 0-8: value, bit 9: given flag, bit 10: marked flag,
    // bits 11-14: group.
    private static int MASK_GIVEN   = 0x200;
    private static int MASK_MARKED  = 0x400;
    private static int MASK_SECTION = 0x7800;
    private static int MASK_VALUE   = 0x1FF;

    // Return true if bitFlags has a given-flag set.
    // Return false otherwise.
    public static boolean isGiven(int bitFlags) {

        boolean result = false;

        if (((bitFlags & MASK_GIVEN) >>> 9) != 0) {
            result = true;
        }

        return result;

    }

    // Set or clear the given-flag in bitFlags.
    // If state is false, return bitFlags with given-flag off.
    // If state is true, return bitFlags with given-flag on.
    private static int setGiven(int bitFlags, boolean state) {

        int result;

        if (isGiven(bitFlags) != state) {
            // XOR flips the bit only when it differs, so calling with the current state returns
            // bitFlags unchanged.
            result = bitFlags ^ MASK_GIVEN;
        } else {
            result = bitFlags;
        }

        return result;

    }

    // Return true if bitFlags has the marked-flag set.
    public static boolean isMarked(int bitFlags) {

    boolean result; // True if board space is marked.

        result = false;
        if (((bitFlags & MASK_MARKED) >>> 10) != 0) {
            result = true;
        }

        return result;

    }

    // Set or clear the marked-flag in bitFlags.
    // Return bitFlags with marked-flag on or off as selected by state.
    public static int setMarked(int bitFlags, boolean state) {

        int result;

        if (isMarked(bitFlags) != state) {
            result = bitFlags ^ MASK_MARKED;
        } else {
            result = bitFlags;
        }

        return result;

    }

    // Return the section of bitFlags.
    // Result is between 0 and 15, inclusive.
    public static int getGroup(int bitFlags) {

    int result; // Section property of board space.

        // Extract bits that describe section to result.
        result = (bitFlags & MASK_SECTION) >>> 11;

        return result;

    }

    // Return bitFlags combined with given section value.
    public static int withGroup(int bitFlags, int sectionValue) {

    // Only the low four bits of sectionValue are kept. withGroup(0, 3) gives 0x1800, and a group
    // of 16 is stored as 0.
    int result; // Result of bitwise operation.

        // Remove existing section flag.
        result = bitFlags & ~(MASK_SECTION);

        // Combine result bits with shifted section value.
        result = result | ((sectionValue << 11) & MASK_SECTION);

        return result;

    }

    // Return the value that this board space was given.
    public static int getGivenValue(int bitFlags) {

        int result; // Result of bitwise operation.

        // Given and user values share the same bits. A user value reads as 0 here, and a given
        // value reads as 0 from getUserValue.
        if (isGiven(bitFlags) == false) {
            // Board space is not preset.
            result = 0;
        } else {
            // Board value was given. Return value bits.
            result = bitFlags & MASK_VALUE;
        }

        return result;

    }

    // Return bitFlags combined with given value.
    public static int withGivenValue(int bitFlags, int valueNumber) {

        // For example, withGivenValue(0x400, 5) gives 0x605 and keeps the marked flag. Values
        // above 511 lose their high bits.
        int result; // Result of bitwise operation.

        // Set given flag in bitFlags to true.
        result = setGiven(bitFlags, true);
        // Remove existing value bits.
        result = result & ~(MASK_VALUE);
        // Combine result bits with valueNumber.
        result = result | (valueNumber & MASK_VALUE);

        return result;

    }

    // Return the value that the user put into bitFlags.
    public static int getUserValue(int bitFlags) {

        int result; // Result of bitwise operation.

        if (isGiven(bitFlags) != false) {
            // Board space is preset.
            result = 0;
        } else {
            // User entered value to board. Return value bits.
            result = bitFlags & MASK_VALUE;
        }

        return result;

    }

    // Return bitFlags combined with user-given value.
    public static int withUserValue(int bitFlags, int valueNumber) {

        // Clearing the given flag means that writing a user value over a given space turns it into
        // a user space.
        int result; // Result of bitwise operation.

        // Set given flag in bitFlags to false.
        result = setGiven(bitFlags, false);
        // Remove existing value bits.
        result = result & ~(MASK_VALUE);
        // Combine result bits with valueNumber.
        result = result | (valueNumber & MASK_VALUE);

        return result;

    }

}
