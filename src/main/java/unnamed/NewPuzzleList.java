package unnamed;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Selections are matched by the start of their label, so the labels in populateMenu and the checks
 * in commandAction must agree.
 */
public final class NewPuzzleList extends List implements CommandListener {

    private Command cancelCommand = null;
    private BaboonsSudoku game = null;

    public NewPuzzleList(BaboonsSudoku gameInstance) {

        // Initialize game list.
        super("New puzzle", List.IMPLICIT);

        // Set command listener.
        setCommandListener(this);

        // Add cancel command.
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        addCommand(cancelCommand);

        game = gameInstance;

        return;

    }

    // Populate list with puzzle choices.
    public final void populateMenu() {

        // Clear the existing items.
        Utils.clearList(this);

        BoardStore.Stats gameStats;
        gameStats = game.puzzleStore.getStats();

        // Add list type.
        append("Buy new", null);
        // Levels are numbered 1 to 4 for Difficulty.getName. Each item shows only its unfinished
        // count in brackets.
        for (int level = 0; level < 4; level++) {
            append(Difficulty.getName(level + 1) + " (" +
                String.valueOf(gameStats.unfinishedPerLevel[level]) + ")",
                null);
        }
        // Started appears only when a started board exists, so pickStartedBoard(0) then returns
        // one.
        if (gameStats.totalCount > 0 && gameStats.partialCount > 0) {
            append("Started (" + String.valueOf(gameStats.partialCount) + ")",
                null);
        }
        // Random appears only when an unfinished board exists, so pickBoard(0) never falls back to
        // completed boards from this menu.
        if (gameStats.totalCount > 0) {
            append("Random (" + String.valueOf(gameStats.totalCount) + ")",
                null);
        }
        append("Download by code", null);

        return;

    }

    // Command event handler.
    public final void commandAction(Command action, Displayable currentForm) {

        if (action == SELECT_COMMAND) {

            // New board picker was selected.
            // Get selected puzzle type.
            String puzzleType;
            puzzleType = getString(getSelectedIndex());

            // Switch to requested mode.
            int selectId = 0;
            // Fixed labels are checked before level names, so a level name must not begin with one
            // of them.
            if (puzzleType.startsWith("Buy new") == true) {

                // Purchase new puzzles.
                game.showProductSearch();
                return;

            } else if (puzzleType.startsWith("Download by code") == true) {

                // Download puzzles by code.
                game.showDownloadForm();
                return;

            } else if (puzzleType.startsWith("Started") == true) {
                // Choose a started board regardless of difficulty.
                selectId = game.puzzleStore.pickStartedBoard(0);
            } else if (puzzleType.startsWith("Random") == true) {
                // Choose a random board regardless of difficulty.
                selectId = game.puzzleStore.pickBoard(0);
            } else {

                BoardStore.Stats storeStats;
                storeStats = game.puzzleStore.getStats();

                // Choose difficulty level.
                for (int level = 0; level < 4; level++) {
                    // A level with no unfinished boards opens the product search instead of
                    // replaying a completed board.
                    if (puzzleType.startsWith(Difficulty.getName(level + 1))
                        == true) {
                        // Check if picked type is available.
                        if (storeStats.unfinishedPerLevel[level] <= 0) {
                            // All puzzles at this level have been solved.
                            // Open the store to buy some.
                            game.showProductSearch();
                            return;
                        }
                        // Choose a random board at this difficulty level.
                        selectId = game.puzzleStore.pickBoard(level + 1);
                    }
                }
            }

            // Load selected board.
            if (selectId > 0) {
                // A selectId of 0 leaves the current puzzle and settings unchanged. The game
                // screen is shown either way.
                game.settings.recentBoardId = selectId;
                game.game.setPuzzle(game.puzzleStore.loadBoard(
                    game.settings.recentBoardId));
            }

        } else if (action == cancelCommand) {
            // Return to game.
        } else {
            // Commands other than select and cancel are ignored and keep this list on screen.
            return;
        }

        game.showGame();

        return;

    }

}
