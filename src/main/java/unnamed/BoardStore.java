package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps in-memory caches of the "boards" and "boardpacks" record stores. A board's recordId is its
 * record id in "boards", and zero means the board has no record yet.
 */
public final class BoardStore {

    // Vectors of BoardEntry and PackEntry objects.
    public java.util.Vector boards = null;
    /**
     * Each "boardpacks" record holds one int, the package id. installPack writes it and
     * reloadPacks reads it back.
     */
    public java.util.Vector packIds = null;

    // Construct object instance.
    public BoardStore() {
        boards = new java.util.Vector();
        packIds = new java.util.Vector();
    }

    // Try to open persistent package databases and load cache of data.
    public final void load() {

        // Check that RMS databases exist.
        if (!(boardStoreExists())) {

            // If databases do not exist, initialize them.
            installDefaultPacks();

        }

        // Load content of RMS databases into memory.
        reloadPacks();
        // Defaults are installed only when the "boards" store is missing. Both caches are then
        // rebuilt from the stores, replacing their vectors.
        reloadBoards();

    }

    // Calculate and return statistics class.
    public final Stats getStats() {

        // boardType must be 1 to 4, since it indexes the four per-level arrays as boardType - 1.
        // Any other value throws ArrayIndexOutOfBoundsException. A board counts as started when
        // elapsedSeconds is above zero.
        Stats result; // Class for summary statistics.

        // Enumerate all puzzles.
        result = new Stats();
        java.util.Enumeration entryEnum = boards.elements();
        while (entryEnum.hasMoreElements()) {
            BoardEntry entry;
            entry = (BoardEntry) entryEnum.nextElement();
            if (entry != null) {
                if (entry.complete != true) {
                    // Board has not been completed.

                    // Increment total count.
                    result.totalCount++;

                    // Check if board has been started but not finished.
                    if (entry.elapsedSeconds > 0) {
                        // Yes.
                        result.partialCount++;
                    } else {
                        // No. Board has not been started.
                        result.emptyCount++;
                    }

                    // Update data for this difficulty level.
                    result.unfinishedPerLevel[entry.boardType - 1]++;
                } else {
                    // Board has been completed.

                    // Increment total count.
                    result.completedCount++;

                    // Update data for this difficulty level.
                    result.completedPerLevel[entry.boardType - 1]++;
                    // averageValue and averagePerLevel hold sums of elapsedSeconds until the division
                    // below turns them into integer averages.
                    result.averageValue += entry.elapsedSeconds;
                    result.averagePerLevel[entry.boardType - 1] +=
                        entry.elapsedSeconds;

                }
            }
        }

        // Calculate averages.
        if (result.completedCount > 0) {
            // Integer division truncates, so a sum of 130 over 3 completed boards gives 43. A
            // total or level with no completed boards keeps 0.
            result.averageValue = result.averageValue / result.completedCount;
        }
        for (int i = 0; i < 4; i++) {
            if (result.completedPerLevel[i] > 0) {
                result.averagePerLevel[i] = result.averagePerLevel[i] /
                    result.completedPerLevel[i];
            }
        }

        return result; // Return calculated statistics.

    }

    // Select an unfinished board.
    // Pick all boards that have not been completed at given difficulty level
    // (or from any level if given level is zero). If there are no boards at
    // this difficulty level, pick completed boards from this level. Pick a
    // random board from the resulting set. Return zero if no boards found.
    public final int pickBoard(int preferredDifficulty) {

        java.util.Vector unfinishedBoards = new java.util.Vector();
        java.util.Vector completedBoards = new java.util.Vector();
        {
            java.util.Enumeration entryEnum = boards.elements();
            while (entryEnum.hasMoreElements()) {
                BoardEntry entry;
                entry = (BoardEntry) entryEnum.nextElement();
                if (entry != null) {

                    // Check if difficulty of this puzzle matches selection.
                    if (preferredDifficulty == 0 ||
                        entry.boardType == preferredDifficulty) {

                        // Check if board is finished. Add id to list.
                        if (entry.complete != true) {
                            unfinishedBoards.addElement(new Integer(
                                entry.puzzleId));
                        } else {
                            completedBoards.addElement(new Integer(
                                entry.puzzleId));
                        }

                    }

                }
            }
        }

        // Select a random board from preferred set.
        java.util.Vector selectedSet = unfinishedBoards;

        // If primary set was empty, select from completed puzzles.
        if (selectedSet.size() == 0) {
            // This is reached only when no unfinished board matches. Completed boards are then
            // replayed rather than returning nothing.
            selectedSet = completedBoards;
        }

        // Pick a random board from set.
        int result = 0;
        int count;
        count = selectedSet.size();
        if (count > 0) {
            int index = Utils.randomInt(0, count - 1);
            result = ((Integer) selectedSet.elementAt(index)).intValue();
        }

        // A result of 0 means no board matched, so a puzzle id of 0 cannot be told apart from none
        // found.
        return result;

    }

    // Select a started board.
    // Pick all unfinished boards that have been started at given difficulty
    // level (or from any level if given level is zero). If there are none,
    // pick unfinished boards that have not been started. Pick a random board
    // from the resulting set. Return zero if no boards found.
    public final int pickStartedBoard(int preferredDifficulty) {

        java.util.Vector unfinishedBoards = new java.util.Vector();
        java.util.Vector partiallySolvedBoards = new java.util.Vector();
        {
            java.util.Enumeration entryEnum = boards.elements();
            while (entryEnum.hasMoreElements()) {
                BoardEntry entry;
                entry = (BoardEntry) entryEnum.nextElement();
                if (entry != null && entry.complete == false) {

                    // Check if difficulty of this puzzle matches selection.
                    if (preferredDifficulty == 0 ||
                        entry.boardType == preferredDifficulty) {

                        // Check if board has been started. Add id to list.
                        if (entry.elapsedSeconds > 0) {
                            partiallySolvedBoards.addElement(new Integer(
                                entry.puzzleId));
                        } else {
                            unfinishedBoards.addElement(new Integer(
                                entry.puzzleId));
                        }

                    }

                }
            }
        }

        // Select a random board from preferred set.
        java.util.Vector selectedSet = partiallySolvedBoards;

        // If primary set was empty, select from boards not yet started.
        if (selectedSet.size() == 0) {
            // Started boards are preferred, and boards with elapsedSeconds of zero are used only when
            // none is started. Completed boards are never returned.
            selectedSet = unfinishedBoards;
        }

        // Pick a random board from set.
        int result = 0;
        int count;
        count = selectedSet.size();
        if (count > 0) {
            int index = Utils.randomInt(0, count - 1);
            result = ((Integer) selectedSet.elementAt(index)).intValue();
        }

        return result;

    }

    // Save board in persistent RMS database.
    public final boolean saveBoard(SudokuBoard parentBoard) {

    boolean result = false; // True if board was saved successfully.

        if (parentBoard == null) {
            return result;
        }

        // Save cached information (if this is an existing board).
        if (parentBoard.recordId != 0) {
            // A nonzero recordId marks a board that is already stored. Its cache entry is updated
            // in place so getStats and the pickers see the new state.
            if (boards != null) {
                java.util.Enumeration entryEnum = boards.elements();
                while (entryEnum.hasMoreElements()) {
                    BoardEntry entry;
                    entry = (BoardEntry) entryEnum.nextElement();
                    if (entry.puzzleId == parentBoard.puzzleId) {
                        // This is the entry for this puzzle.
                        entry.elapsedSeconds = parentBoard.elapsedSeconds;
                        entry.complete = parentBoard.complete;
                        break;
                    }
                }
            }
        }

        // Open the persistant data store.
        RecordStore boardStore;
        // The store is opened without creating it, so it must already exist. installDefaultPacks
        // creates it. Otherwise false is returned.
        try {
            // Open existing record store.
            boardStore = RecordStore.openRecordStore("boards", false);
        } catch (Exception e) {
            // Could not open boards database.
            return result;
        }

        // Write puzzle to output stream.
        result = true;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(output);
        parentBoard.saveTo(writer);

        // Check if already have record.
        byte[] dataArray;
        dataArray = output.toByteArray();
        try {
            // setRecord overwrites the board's record. addRecord returns the new id, which is
            // stored back into recordId so later saves update the same record instead of adding
            // another.
            if (parentBoard.recordId != 0) {
                // Update existing board.
                boardStore.setRecord(parentBoard.recordId, dataArray, 0,
                    dataArray.length);
            } else {
                // Save new board in persistent data store.
                parentBoard.recordId = boardStore.addRecord(dataArray, 0,
                    dataArray.length);

                // Update persisted cache of board info.
                if (boards != null) {
                    // A cache entry is added only if none exists for this puzzle id.
                    if (containsBoard(parentBoard.puzzleId) == false) {
                        BoardEntry entry;
                        entry = new BoardEntry();
                        entry.recordId = parentBoard.recordId;
                        entry.puzzleId = parentBoard.puzzleId;
                        entry.boardType = parentBoard.boardType;
                        entry.complete = parentBoard.complete;
                        entry.elapsedSeconds = parentBoard.elapsedSeconds;
                        boards.addElement(entry);
                    }
                }

            }
        } catch (RecordStoreException e) {
            // Any RMS failure during the write makes the result false. The store is still closed
            // below.
            result = false;
        }

        // Close the persistent board store.
        try {
            boardStore.closeRecordStore();
        } catch (Exception e) {
        }

        return result;

    }

    // Check if cached package list contains a package.
    private boolean containsPack(int packId) {

        // If vector of package ids does not exist, return false.
        if (packIds == null) {
            return false;
        }

        // installPack uses this to keep one pack record per package id.
        java.util.Enumeration entryEnum;
        entryEnum = packIds.elements();
        while (entryEnum.hasMoreElements()) {
            PackEntry entry;
            entry = (PackEntry) entryEnum.nextElement();
            if (entry.packId == packId) {
                return true;
            }
        }

        return false;

    }

    // Return comma delimited list of package IDs.
    public final String joinPackIds() {

        // Ids are joined in cache order, e.g. ids 2 and 5 give "2,5". An empty cache gives "".
        String result;

        // If vector of package ids does not exist, return blank string.
        if (packIds == null) {
            return "";
        }

        StringBuffer sb;
        sb = new StringBuffer();
        java.util.Enumeration e;
        e = packIds.elements();
        while (e.hasMoreElements()) {
            PackEntry entry;
            entry = (PackEntry) e.nextElement();
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(String.valueOf(entry.packId));
        }

        result = sb.toString();

        return result;

    }

    // Return true if current session contains given puzzle.
    public final boolean containsBoard(int puzzleId) {

        // Find board record id.
        int recordId;
        // A record id of 0 stands for not found. RMS record ids start at 1, so stored entries
        // never hold it. The scan stops at the first match.
        recordId = 0;

        // If boards vector does not exist, return false.
        if (boards == null) {
            return false;
        }

        // Look for puzzle id in boards vector.
        java.util.Enumeration entryEnum;
        entryEnum = boards.elements();
        while (entryEnum.hasMoreElements() && recordId == 0) {
            BoardEntry entry;
            entry = (BoardEntry) entryEnum.nextElement();
            if (entry.puzzleId == puzzleId) {
                // Board record found.
                recordId = entry.recordId;
            }
        }

        // If no entry found, return false.
        if (recordId == 0) {
            return false;
        }

        return true;

    }

    // Load board from persistent RMS database.
    public final SudokuBoard loadBoard(int puzzleId) {

        // Find board record id.
        int recordId;
        // This is the same lookup as containsBoard, with the first matching puzzle id winning.
        // Unlike containsBoard, boards must not be null here.
        recordId = 0;
        {
            java.util.Enumeration entryEnum;
            entryEnum = boards.elements();
            while (entryEnum.hasMoreElements() && recordId == 0) {
                BoardEntry entry;
                entry = (BoardEntry) entryEnum.nextElement();
                if (entry.puzzleId == puzzleId) {
                    // Board record found.
                    recordId = entry.recordId;
                }
            }
        }

        // If no entry found, return null.
        if (recordId == 0) {
            // null is returned when the puzzle is not cached, the store cannot be opened, or the
            // record fails to read or parse.
            return null;
        }

        // Open the persistant data store.
        javax.microedition.rms.RecordStore boardStore;
        try {
            // Open existing record store.
            boardStore = javax.microedition.rms.RecordStore.openRecordStore(
                "boards", false);
        } catch (Exception e) {
            // Could not open boards database.
            return null;
        }

        // Prepare instance of SudokuBoard object.
        SudokuBoard result;
        result = new SudokuBoard();

        // Read the requested board from RMS.
        boolean loadFlag = true;
        try {
            byte[] dataArray = null;
            java.io.ByteArrayInputStream input;
            input = null;
            dataArray = boardStore.getRecord(recordId);
            input = new java.io.ByteArrayInputStream(dataArray);
            java.io.DataInputStream reader = new java.io.DataInputStream(input);

            // Read board information from input stream.
            if (result.loadFrom(reader) != true) {
                loadFlag = false;
            } else {
                // Keeping the record id makes a later saveBoard update this record rather than
                // add a new one.
                result.recordId = recordId;
            }
        } catch (Exception e) {
            // Could not read record from RMS.
            loadFlag = false;
        }

        // Close the persistent board store.
        try {
            boardStore.closeRecordStore();
        } catch (Exception e) {
        }

        if (loadFlag != false) {
            return result;
        } else {
            return null;
        }

    }

    // Check for existence of puzzle databases.
    private static boolean boardStoreExists() {

        // Opening without creation throws when the store is missing, and that is taken as not
        // installed.
        javax.microedition.rms.RecordStore recordStore;

        recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("boards", false);
        } catch (Exception e) {
            return false;
        }
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }

        return true;

    }

    // Install default boards.
    private boolean installDefaultPacks() {

    RecordStore recordStore; // Persistent RMS record store handle.
    boolean result = true;   // False if an error occured.

        // Create new Sudoku board packages RMS.
        recordStore = null;
        try {
            // Both stores are created first because installPack and saveBoard open them with
            // createIfNecessary false.
            recordStore = RecordStore.openRecordStore("boardpacks", true);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            result = false;
            return result;
        }

        // Create new Sudoku boards RMS.
        recordStore = null;
        try {
            // Once "boards" exists, load() no longer calls this method, even if the package below
            // fails to install.
            recordStore = RecordStore.openRecordStore("boards", true);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            result = false;
            return result;
        }

        // Open initial Sudoku boards package.
        // The package is shipped in JAR file as resource 2.pkg. InputStream
        // is used to load package info from resources.
        {
            java.io.InputStream packageStream;
            packageStream = null;
            String packageText;
            packageText = null;

            // If the resource is missing, no boards are installed and false is returned.
            packageStream = this.getClass().getResourceAsStream("/2.pkg");

            // If the package could be found, read resource contents to text.
            if (packageStream != null) {
                packageText = Utils.readAll(packageStream);
                try {
                    packageStream.close();
                } catch (java.io.IOException e) {
                }
            }

            // Try to parse package.
            // If package could be parsed, install it.
            ResponseParser setupPackage = null;

            // Parse package.
            if (packageText != null) {
                setupPackage = new ResponseParser(packageText);
            }

            // Install the package.
            if (setupPackage == null
                || installPack(setupPackage.plainLines) < 0) {
                // installPack returns -1 for invalid data. Zero new boards still counts as
                // success.
                result = false;
            }

        }

        return result;

    }

    // Reload complete list of Sudoku boards from database.
    // Returns false if database is missing.
    private boolean reloadBoards() {

        javax.microedition.rms.RecordStore boardStore;
        SudokuBoard board;
        boolean result = true;

        // Open the persistent board store.
        boardStore = null;
        try {
            // A missing store leaves the cache vector untouched and returns false.
            boardStore = RecordStore.openRecordStore("boards", false);
        } catch (Exception e) {
            return false;
        }

        // Read all board records.
        boards = new java.util.Vector();
        // One SudokuBoard is reused for every record, relying on loadFrom to overwrite the fields
        // copied below. Records that fail loadFrom are skipped. An exception ends the scan,
        // keeping the entries read so far, and true is still returned.
        board = new SudokuBoard();
        try {
            byte[] dataArray = null;
            java.io.ByteArrayInputStream input;
            java.io.DataInputStream reader;
            javax.microedition.rms.RecordEnumeration records;
            records = boardStore.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                // Read next board record.
                int recordId = records.nextRecordId();

                // Read board information from input stream.
                input = null;
                dataArray = boardStore.getRecord(recordId);
                input = new java.io.ByteArrayInputStream(dataArray);
                reader = new java.io.DataInputStream(input);

                // Read board information from input stream.
                if (board.loadFrom(reader) == true) {
                    // Create new entry in board cache.
                    BoardEntry entry;
                    entry = new BoardEntry();
                    entry.recordId = recordId;
                    entry.puzzleId = board.puzzleId;
                    entry.boardType = board.boardType;
                    entry.complete = board.complete;
                    entry.elapsedSeconds = board.elapsedSeconds;
                    // Attach board cache entry to cache list.
                    boards.addElement(entry);
                }
            }
        } catch (Exception e) {
        }

        // Close the persistent board store.
        try {
            boardStore.closeRecordStore();
        } catch (Exception e) {
        }

        return result;

    }

    // Reload complete list of installed board packages from database.
    // Returns false if database is missing.
    private boolean reloadPacks() {

        javax.microedition.rms.RecordStore packStore;
        boolean result = true;

        // Open the persistent package store.
        packStore = null;
        try {
            packStore = RecordStore.openRecordStore("boardpacks", false);
        } catch (Exception e) {
            return false;
        }

        // Read all package records.
        packIds = new java.util.Vector();
        // The first int of each record is taken as the package id. A read error ends the scan and
        // keeps the ids read so far.
        try {
            java.io.ByteArrayInputStream input;
            java.io.DataInputStream reader;
            javax.microedition.rms.RecordEnumeration records;
            records = packStore.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {

                // Read package information from input stream.
                input = null;
                byte[] dataArray = null;
                dataArray = records.nextRecord();
                input = new java.io.ByteArrayInputStream(dataArray);
                reader = new java.io.DataInputStream(input);

                // Read package id
                int packageId = reader.readInt();

                {
                    // Add package to list of ids.
                    PackEntry entry;
                    entry = new PackEntry();
                    entry.packId = packageId;
                    packIds.addElement(entry);
                }

            }
        } catch (Exception e) {
        }

        // Close the persistent package store.
        try {
            packStore.closeRecordStore();
        } catch (Exception e) {
        }

        return result;

    }

    // Reset all boards back to their initial state.
    public final void resetAllBoards() {

    SudokuBoard board; // Instance of SudokuBoard class for loading records.

        // Open the persistant data store.
        RecordStore boardStore;
        try {
            // Open existing record store.
            boardStore = RecordStore.openRecordStore("boards", false);
        } catch (Exception e) {
            // Could not open boards database.
            return;
        }

        // Read all board records from persistent data store.
        board = new SudokuBoard();
        // Each record is rewritten in place under the same id, so the cached ids and any recordId
        // values stay valid. A record that fails to load or write is left as it was.
        try {
            byte[] dataArray; // Output buffer.
            java.io.ByteArrayInputStream input; // Input buffer.
            java.io.DataInputStream reader;     // Data input stream
            RecordEnumeration records;

            // Enumerate records in persistent data store.
            records = boardStore.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {

                // Read next record index form persistent data store.
                int recordId = records.nextRecordId();

                // Read board information from input stream.
                dataArray = null;
                input = null;
                dataArray = boardStore.getRecord(recordId);
                input = new java.io.ByteArrayInputStream(dataArray);
                reader = new java.io.DataInputStream(input);

                // Read record information from input stream.
                if (board.loadFrom(reader) == true) {
                    // Clear user input from parent puzzle.
                    board.clearPlayerValues();
                    // Write next record to output stream.
                    ByteArrayOutputStream output;
                    output = new ByteArrayOutputStream();
                    DataOutputStream writer = new DataOutputStream(output);
                    board.saveTo(writer);
                    // Update record in persistent data store.
                    dataArray = output.toByteArray();
                    try {
                        boardStore.setRecord(recordId, dataArray, 0,
                            dataArray.length);
                    } catch (RecordStoreException e) {
                        continue;
                    }
                }

            }
        } catch (Exception e) {
        }

        // Close the persistent board store.
        try {
            // After closing, load() rebuilds both caches so completion and elapsedSeconds reflect the
            // cleared boards.
            boardStore.closeRecordStore();
        } catch (Exception e) {
        }

        // Reload puzzle-related data.
        load();

    }

    // Install a Sudoku package onto the mobile device.
    // Creates a record in the "boardpacks" database if the package installed
    // successfully.
    // Return the number of new boards saved from the package,
    // return -1 if invalid package data or the package store cannot be opened or written.
    public final int installPack(java.util.Vector packageLines) {

    // Line 0 must be the header "Sudoku Board Package", line 1 the package id, and each further
    // line one Base64-encoded board. Fewer than three lines are rejected.
    int result = 0;

        if (packageLines == null) {
            return -1;
        }
        if (packageLines.size() < 3) {
            return -1;
        }

        SudokuBoard board;
        board = new SudokuBoard();

        int lineIndex = 0;
        int packageId = 0;

        // Install boards in package.
        {
            java.util.Enumeration lineEnum;
            lineEnum = packageLines.elements();
            while (lineEnum.hasMoreElements()) {

                // Read next client data line.
                String line;
                line = (String) lineEnum.nextElement();
                if (lineIndex == 0) {
                    // First line. Validate that this is a valid file.
                    if (!(line.equals("Sudoku Board Package"))) {
                        // Invalid file header.
                        result = -1;
                        return result;
                    }
                } else if (lineIndex == 1) {
                    // Second line. Get package id.
                    try {
                        packageId = Integer.valueOf(line);
                    } catch (NumberFormatException e) {
                        // Invalid package id.
                        result = -1;
                        return result;
                    }
                } else {
                    // Every other line. Process board record.

                    // Decode mobile encoded board data.
                    if (board.loadEncoded(Utils.decodeBase64(line)) != true) {
                        // Invalid package data.
                        result = -1;
                        return result;
                    }
                    // Each board keeps the id of the package that installed it.
                    board.packageId = packageId;
                    // Boards already in the cache are skipped and not counted. An invalid line
                    // returns -1, but boards saved from earlier lines stay stored.
                    if (containsBoard(board.puzzleId) != true) {
                        // Board is not present in boards cache. Save board.
                        // Count total number of saved boards for return
                        // value.
                        saveBoard(board);
                        result++;
                    }
                }
                lineIndex++;

            }
        }

        // Add package to vector of packIds.
        if (packageId != 0 && containsPack(packageId) == false) {

            // Open the persistent package store.
            RecordStore packStore;
            // Package id 0 is never recorded, and a known id is not recorded twice.
            try {
                packStore = RecordStore.openRecordStore("boardpacks", false);
            } catch (Exception e) {
                // Could not open packages database.
                result = -1;
                return result;
            }

            // Write puzzle package data to output stream.
            ByteArrayOutputStream output;
            output = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(output);
            try {
                // The id is written as a single int so reloadPacks can read it with readInt.
                writer.writeInt(packageId);
            } catch (Exception e) {
            }
            byte[] dataArray = null;
            dataArray = output.toByteArray();
            try {
                packStore.addRecord(dataArray, 0, dataArray.length);
            } catch (RecordStoreException e) {
                result = -1;
            }

            // Close the persistent package store.
            try {
                packStore.closeRecordStore();
            } catch (Exception e) {
            }

            // Update session copy of packages data.
            if (packIds != null && result != -1) {
                PackEntry entry;
                entry = new PackEntry();
                entry.packId = packageId;
                packIds.addElement(entry);
            }

        }

        return result;

    }

    // Class represents summary statistics for reporting on mobile interface.
    static final class Stats {

        // Unfinished board counts per difficulty level.
        public int[] unfinishedPerLevel = null;

        // Summary counters.
        public int completedCount = 0;
        public int totalCount = 0;
        public int partialCount = 0;
        public int emptyCount = 0;
        public int averageValue = 0;

        // Per level statistics.
        public int[] averagePerLevel = null;
        public int[] completedPerLevel = null;

        {
            // There are four slots, one per difficulty level, at index level - 1.
            unfinishedPerLevel = new int[4];
            averagePerLevel = new int[4];
            completedPerLevel = new int[4];
            for (int i = 0; i < 4; i++) {
                unfinishedPerLevel[i] = 0;
                averagePerLevel[i] = 0;
                completedPerLevel[i] = 0;
            }
        }

    }

    // Class represents a lightweight wrapper for Sudoku board data.
    // This data class is used to build caches of puzzle data.
    static final class BoardEntry {

    public int recordId = 0;    // Persistent RMS record number for board.
    public int puzzleId = 0;    // Internal unique puzzle identifier.
    public int boardType = 0;   // Board difficulty selector.
    public boolean complete = false;    // True if board is completed.
    /**
     * A value above zero marks a started board in the stats and the pickers.
     */
    public int elapsedSeconds = 0;

        public BoardEntry() {
            return;
        }

    }

    // Class represents a package id.
    // A list of package ids is used to avoid re-installing the same package
    // twice.
    static final class PackEntry {

    public int packId = 0;  // Package identifier.

        public PackEntry() {
            return;
        }

    }

}
