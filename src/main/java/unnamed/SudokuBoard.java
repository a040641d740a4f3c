package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/***************************************************************************************************************************************
*
* Logic for a Sudoku board
*
*****************************************************************************************************************************************/
public final class SudokuBoard {

    /** Collection of cells. **/
    private int[] cells = null;

    /** Vector of Move objects, recording all user actions. **/
    private Vector moves = null;  // of Move


    /** Puzzle ID. **/
    public int puzzleId = 0;


    /** Board type identifier. **/
    public int boardType = 0;

    /** Id of the package that installed the board. **/
    public int packageId = 0;


    /** Stats: seconds of play, reset when player values are cleared. **/
    public int elapsedSeconds = 0;


    /** Whether the contents of this board represent a solution to the associated puzzle. **/
    public boolean complete = false;

    /** Record id in the "boards" store, or 0 before the board is first saved. **/
    public int recordId = 0;


    /** Number of filled cells, or -1 if not counted yet. **/
    private int filledCount = -1;


    /**
    * Build a new blank sudoku board.
    */
    public SudokuBoard() {

        this.moves = new Vector();

        this.cells = new int[9 * 9];

        this.reset();

    }

    /**
    * Reset board data.
    */
    private void reset() {

        // Reset contents
        for (int i = 0; i < 9 * 9; i++) { this.cells[i] = 0; }

        // Reset misc stats
        this.filledCount = -1;
        this.puzzleId = 0;
        this.boardType = 0;
        this.packageId = 0;
        this.elapsedSeconds = 0;
        this.complete = false;
        this.recordId = 0;

        // Reset moves collection
        if (this.canUndo()) {
            this.moves = new Vector();
        }
    }

    /**
    * Count the number of non-blank items.
    */
    private void countFilled() {

        int cellValue = 0;
        this.filledCount = 0;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                if (BitFlags.isFilled(cellValue = this.getCell(x, y))) {
                    this.filledCount++;
                }
            }
        }
    }

    /**
    * Load board contents from a char array in binary format.
    */
    public final boolean loadEncoded(char[] buf) {

        // Reset
        this.reset();

        // Ensure it is a valid message
        if (buf == null) { return false; }

        // Ensure size is at least 2 chars
        if (buf.length < 2) { return false; }

        // Ensure version is valid
        if ((buf[0] & 0xf) != 1) { return false;  }

        // Ensure size at buf[1] matches buf's size
        if (buf[1] != buf.length) { return false; }

        // Determine board type
        int boardType = 0;
        if ((boardType = (buf[0] & 0xf0) >>> 4) == 1) {

            // Ensure buffer size is 60 chars
            if (buf.length != 60) { return false; }

            // Determine puzzle ID
            this.puzzleId = 0;
            for (int i = 0; i < 4; i++) {
                this.puzzleId |= ((int)buf[2 + i]) << (i * 8);
            }

            // Get board-type
            this.boardType = buf[6];

            // Get expected given-values count
            char expectedGivens = buf[7];

            // Load board contents
            int givenCounter = 0;
            int givenBitTargetByte = 8;
            int givenBitTargetPos  = 0;
            int cellContentsTargetByte = 19;
            int cellContentsTargetPos  = 0;
            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 9; x++) {

                    // Check whether this is a given-value
                    int cellContents = 0;
                    if ((buf[givenBitTargetByte] & (1 << givenBitTargetPos)) != 0) {
                        cellContents = BitFlags.setGiven(cellContents, true);
                        givenCounter++;
                    }

                    // Determine cell contents (4 bits representing values for user-values, correct values for givens)
                    cellContents = BitFlags.withSolution(cellContents, (buf[cellContentsTargetByte] >>> cellContentsTargetPos) & 15);

                    // Save given-value (give same value to both user entry, and "correct" value).
                    if (BitFlags.isGiven(cellContents)) {
                        cellContents = BitFlags.withValue(cellContents, BitFlags.getSolution(cellContents));
                    }
                    this.setCell(x, y, cellContents);

                    // Update given-bit position
                    if (++givenBitTargetPos > 7) {
                        givenBitTargetPos = 0;
                        givenBitTargetByte++;
                    }

                    // Update contents target position (4 bits = half byte)
                    cellContentsTargetPos += 4;
                    if (cellContentsTargetPos > 7) {
                        cellContentsTargetPos = 0;
                        cellContentsTargetByte++;
                    }

                }
            }

            // Ensure number of given values matches
            if (givenCounter != ((int)expectedGivens)) { return false; }

            // Reset filled count
            this.filledCount = givenCounter;
            return true;
        }

        return false;
    }

    /**
    * Read contents of a given cell.
    *
    * @return encoded cell contents
    */
    public final int getCell(int x, int y) {
        return this.cells[(y * 9) + x];
    }

    /**
    * Set contents of a given cell.
    */
    private void setCell(int x, int y, int value) {
        this.cells[(y * 9) + x] = value;
    }

    /**
    * Clear player values, leaving "predefined values" intact.
    */
    public final void clearPlayerValues() {

        // Clear player values
        int cellValue = 0;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                if (BitFlags.isGiven(cellValue = this.getCell(x, y)) == false) {
                    this.setCell(x, y, BitFlags.withNotes(cellValue, 0));
                }
            }
        }

        // Blank moves collection
        this.moves = new Vector();

        // Zero out counter
        this.elapsedSeconds = 0;

        // Mark board as incomplete
        this.complete = false;

        // Count filled cells
        this.countFilled();
    }

    /**
    * Validate the board, to check whether it is a solution.
    *
    * @return int -1 = no solution, 0 = not complete yet, 1 = solved
    */
    public final int validate() {

        // Count filled cells
        if (this.filledCount < 0) {
            this.countFilled();
        }

        // If there are any blanks, this can not be a solution yet
        if (this.filledCount < (9 * 9)) { return 0; }


        // Go through all items on the board and verify they are filled correctly
        int solvedCell = 0;
        boolean hasErrors = false;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {

                if (BitFlags.isFilled(solvedCell = this.getCell(x, y)) == false) { return 0; }

                if (BitFlags.isGiven(solvedCell) == false && BitFlags.getValue(solvedCell) != BitFlags.getSolution(solvedCell)) {
                    hasErrors = true;
                }
            }
        }



        // Return one of the values -1 (no solution) or 1 (solved)
        if (hasErrors) { return -1; }


        return 1;
    }

    /**
    * Set the value of a certain cell.
    *
    * @return always true
    */
    public final boolean setValue(int x, int y, int value) {

        // Read current value
        int oldValue = this.getCell(x, y);

        // Set cell value
        this.setCell(x, y, value);

        // Keep track of the move
        this.moves.insertElementAt(new Move(x, y, oldValue, value), 0);

        // Update count of filled cells
        if (this.filledCount >= 0) {

            // Filled cell is being blanked
            if (BitFlags.isFilled(oldValue) &&
                BitFlags.isFilled(value) == false) {
                this.filledCount--;
            }

            // Blank cell is being filled
            else if (BitFlags.isFilled(oldValue) == false &&
                     BitFlags.isFilled(value)) {
                this.filledCount++;
            }
        }

        return true;
    }

    /**
    * Check whether undo is available.
    *
    * @return true if undo is possible, false otherwise
    */
    public final boolean canUndo() {
        if (this.moves.isEmpty()) { return false; }
        return true;
    }

    /**
    * Undo last action.
    *
    * @return true if successful, false on failure (which will be the case if there are no actions to undo)
    */
    public final boolean undo() {

        // Can't undo anything if there are no more actions to undo
        if (this.moves.isEmpty()) { return false; }

        // Read most recent action
        Move lastMove = (Move)this.moves.elementAt(0);
        this.moves.removeElementAt(0);

        // Read current value of the target cell
        int currentValue = 0;
        currentValue = this.getCell(lastMove.col, lastMove.row);

        // Undo will succeed only if moveRecord.newValue is still the current value of the target cell
        if (currentValue == lastMove.newValue) {

            // Setup last-but-one value
            int oldValue = lastMove.oldValue;

            // Restore last-but-one value
            this.setCell(lastMove.col, lastMove.row, oldValue);

            // Update count of filled cells
            if (this.filledCount >= 0) {

                // Filled cell is being blanked
                if (BitFlags.isFilled(currentValue) &&
                    BitFlags.isFilled(oldValue) == false) {
                    this.filledCount--;
                }

                // Blank cell is being filled
                else if (BitFlags.isFilled(currentValue) == false &&
                         BitFlags.isFilled(oldValue)) {
                    this.filledCount++;
                }
            }

            return true;
        }

        return false;
    }


    /**
    * Parse the current board contents, and compute candidate lists for each cell.
    *
    * @return candidate lists for each blank cell, with bit masks representing all candidate values
    */
    public final int[] computeCandidates() {

        // Allocate output array, as big as the current sudoku board, plus one mask for each row, column and group.
        int[] exclusions = new int[9 * 9];
        int[] exclusionsByRow = new int[9];      // Digits in use on this row
        int[] exclusionsByCol = new int[9];      // Digits in use on this column
        int[] exclusionsByGroup = new int[9];    // Digits in use on this group

        // Blank out exclusions lists by row and column
        for (int i = 0; i < 9; i++) {
            exclusionsByRow[i] = 0;
            exclusionsByCol[i] = 0;
            exclusionsByGroup[i] = 0;
        }

        // Parse the board, looking for non-blank cells. Add any non-blank value to the masks by column, row and group.
        int cellValue = 0;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {

                // Read current cell contents
                cellValue = this.getCell(x, y);

                // If cell is blank, skip
                int currentDigit = 0;
                if (BitFlags.isGiven(cellValue)) {
                    currentDigit = BitFlags.getSolution(cellValue);
                }
                else if (BitFlags.isFilled(cellValue)) {
                    currentDigit = BitFlags.getValue(cellValue);
                }
                if (currentDigit <= 0) { continue; }

                // Add currentDigit to column, row, group exclusions lists.
                exclusionsByRow[y] = exclusionsByRow[y] | (1 << (currentDigit - 1));
                exclusionsByCol[x] = exclusionsByCol[x] | (1 << (currentDigit - 1));
                int groupID = ((y / 3) * 3) + (x / 3);
                exclusionsByGroup[groupID] = exclusionsByGroup[groupID] | (1 << (currentDigit - 1));

            }
        }

        // Go through the board one more time, parsing all blank cells, to compute the exclusion lists for each one.
        int thisExclusionList = 0;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {

                // Read current cell contents
                cellValue = this.getCell(x, y);

                // If cell is not blank, skip
                if (BitFlags.isFilled(cellValue) || BitFlags.isGiven(cellValue)) {
                    exclusions[(y * 9) + x] = 0;
                    continue;
                }

                // Include all digits from 1 to 9
                thisExclusionList = (1 << 9) - 1;

                // Add exclusions found for row to this cell's exclusion list
                thisExclusionList &= ~exclusionsByRow[y];

                // Add exclusions found for column to this cell's exclusion list
                thisExclusionList &= ~exclusionsByCol[x];

                // Add exclusions found for group to this cell's exclusion list
                int groupID = ((y / 3) * 3) + (x / 3);
                thisExclusionList &= ~exclusionsByGroup[groupID];

                exclusions[(y * 9) + x] = thisExclusionList;

            }
        }


        return exclusions;
    }


    /***************************************************************************************************************************************
    *
    * Persistence
    *
    *****************************************************************************************************************************************/

    /**
    * Write board contents to a persistence stream.
    *
    * @return true on success, false on failure
    */
    public final boolean saveTo(DataOutputStream out) {

        try {
            // Write header
            out.writeInt(this.puzzleId);
            out.writeInt(this.packageId);
            out.writeBoolean(this.complete);
            out.writeByte((byte)this.boardType);
            out.writeInt(this.elapsedSeconds);

            // save board size
            out.writeByte((byte)1);    // v1 is used to indicate size 9x9
            out.writeInt(81);           // 9x9 is 81 integers

            // Write the cells
            for (int x = 0; x < 9; x++) {
                for (int y = 0; y < 9; y++) {
                    out.writeInt(this.getCell(x, y));
                }
            }

        } catch (Exception e) { return false; }

        return true;
    }

    /**
    * Read board-level attributes from a persistence stream.
    *
    * @param  in  Input stream reader
    *
    * @return boolean  True if header was read properly, false otherwise
    */
    private boolean readHeader(DataInputStream in) {
        try {
            // Read header (board-level attributes)
            this.puzzleId       = in.readInt();
            this.packageId = in.readInt();
            this.complete       = in.readBoolean();
            this.boardType      = in.readByte();
            this.elapsedSeconds     = in.readInt();

        } catch (Exception e) { return false; }

        return true;
    }

    /**
    * Load board-level attributes and contents from a persistence stream.
    *
    * @param in  Input stream reader
    * @return true on success, false on failure
    */
    public final boolean loadFrom(DataInputStream in) {

        // Reset board
        this.reset();

        // Read header, and reset on failure
        if (this.readHeader(in) == false) {
            this.reset();
            return false;
        }

        // Try loading the board data
        try {

            // Read board type
            byte boardType = in.readByte();

            // Ensure it's known
            if (boardType != 1) { throw new Exception("Invalid board type in repository."); }

            // Read full board-value collection
            int expectedSize = in.readInt();
            if (expectedSize != 81) { throw new Exception("Invalid board data lenght in repository."); }

            for (int x = 0; x < 9; x++) {
                for (int y = 0; y < 9; y++) {
                    this.setCell(x, y, in.readInt());
                }
            }


        } catch (Exception e) {
            this.reset();
            return false;
        }

        return true;

    }

}
