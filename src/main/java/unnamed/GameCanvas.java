/*
 * Draws a 9x9 Sudoku board on an MIDP canvas and turns key presses and menu commands into changes
 * to the current SudokuBoard. Key handlers and commandAction change the cursor, mode flags and
 * cells, and record changed cells through markDirty. They then call refresh, which updates the
 * visible commands and requests a repaint; paint redraws either the whole screen or only the
 * queued cells and icon area, then resets the dirty state. A digit pressed in move mode is held on
 * a Timer for 800 ms, so a quick release can act as a direction key instead. Play time accumulates
 * in puzzle.elapsedSeconds from startTime, and confirmation and info dialogs are MessageForm
 * screens whose commands come back to commandAction.
 */
package unnamed;

import com.fenberel.mobile.sudoku.BaboonsSudoku;
import com.nokia.mid.ui.DeviceControl;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public final class GameCanvas
    extends Canvas
    implements CommandListener {
  /**
   * Owning game object: it supplies settings and puzzleStore, and it switches screens through
   * showGame, showOptions, showLevelSelect and showAlert.
   */
  public BaboonsSudoku game = null;
  /**
   * commandAction tells menu and dialog commands apart by object identity, so each must stay a
   * distinct object, even where two share a label such as the two Reset confirmations.
   */
  private Command undoCommand = null;
  private Command setCommand = null;
  private Command moveCommand = null;
  private Command showErrorsCommand = null;
  private Command showHelpCommand = null;
  private Command exitCommand = null;
  private Command preferencesCommand = null;
  private Command puzzleInfoCommand = null;
  private Command resetPuzzleCommand = null;
  private Command newPuzzleCommand = null;
  private Command resetAllCommand = null;
  private Command aboutCommand = null;
  private Command confirmExitCommand = null;
  private Command cancelCommand = null;
  private Command confirmResetCommand = null;
  private Command confirmResetAllCommand = null;
  private Command cancelDialogCommand = null;
  /**
   * Mode and difficulty icons loaded in the constructor; they stay null if loading throws.
   */
  private Image noteModeImage = null;
  private Image numModeImage = null;
  private Image star1Image = null;
  private Image star2Image = null;
  /**
   * The cursor's cell. selectedColumn and selectedRow stay within 0..8 and wrap around at the
   * edges.
   */
  private int selectedColumn;
  private int selectedRow;
  /**
   * Wall-clock milliseconds at which the current timing span began. Elapsed time is added to
   * puzzle.elapsedSeconds in whole seconds, so the remainder is dropped: a span of 2500 ms adds 2
   * when getPuzzle restarts the span.
   */
  private long startTime = 0;
  /**
   * When moveMode is true the keys move the cursor. When it is false they enter digits: as notes
   * if noteMode is true, otherwise as values.
   */
  private boolean noteMode = false;
  private boolean moveMode = true;
  /**
   * Display modes set by menu commands. keyPressed clears both on the next key and forces a full
   * repaint so the grey cursor, red errors or help dots disappear from every cell.
   */
  private boolean showErrors = false;
  private boolean showHelp = false;
  /**
   * True when the next paint should redraw only dirtyCells and, if redrawIcons is set, the icon
   * area; false makes paint clear and redraw everything. markDirty sets it and clearDirty resets
   * it.
   */
  private boolean partialRepaint = false;
  /**
   * Queue of DirtyCell entries for the next partial paint; the same cell may be queued more than
   * once and is then simply drawn again.
   */
  public Vector dirtyCells = null;
  private boolean redrawIcons = false;
  public SudokuBoard puzzle = null;
  /**
   * Pending delayed digit entry. Both are set only between a digit press in move mode and the task
   * firing, the key release, or the next key press.
   */
  private Timer timer = null;
  private TimerTask timerTask = null;

  public GameCanvas(final BaboonsSudoku game) {
    this.game = game;

    this.dirtyCells = new Vector();

    this.setCommandListener(this);

    // Lower priorities come first in the menu, so Set and Move at 1 lead and Exit at 11 comes
    // last.
    exitCommand = new Command("Exit", Command.EXIT, 11);
    preferencesCommand = new Command("Preferences", Command.SCREEN, 8);
    aboutCommand = new Command("About", Command.SCREEN, 10);

    // The four-argument Command constructor with a long label exists only in MIDP 2.0, so it is
    // used only when settings report midp2.
    if (this.game.settings.midp2) {
      setCommand = new Command("Set", "Set cell", Command.ITEM, 1);
      moveCommand = new Command("Move", "Move cursor", Command.ITEM, 1);
      undoCommand = new Command("Undo", "Undo move", Command.SCREEN, 2);
      showErrorsCommand = new Command("Show errors", "Show errors",
                                      Command.SCREEN, 3);
      showHelpCommand = new Command("Show help notes", "Show help notes",
                                    Command.SCREEN, 4);
      newPuzzleCommand = new Command("New puzzle", "New puzzle",
                                     Command.SCREEN, 5);
      puzzleInfoCommand = new Command("Puzzle info", "Puzzle info",
                                      Command.SCREEN, 6);
      resetPuzzleCommand = new Command("Reset puzzle", "Reset puzzle",
                                       Command.SCREEN, 7);
      resetAllCommand = new Command("Reset all", "Reset all puzzles",
                                    Command.SCREEN, 9);
    }
    else {
      setCommand = new Command("Set", Command.ITEM, 1);
      moveCommand = new Command("Move", Command.ITEM, 1);
      undoCommand = new Command("Undo move", Command.SCREEN, 2);
      showErrorsCommand = new Command("Show errors", Command.SCREEN, 3);
      showHelpCommand = new Command("Show help notes", Command.SCREEN, 4);
      newPuzzleCommand = new Command("New puzzle", Command.SCREEN, 5);
      puzzleInfoCommand = new Command("Puzzle info", Command.SCREEN, 6);
      resetPuzzleCommand = new Command("Reset puzzle", Command.SCREEN, 7);
      resetAllCommand = new Command("Reset all puzzles", Command.SCREEN, 9);
    }

    // These dialog commands are given to MessageForm and are never added to this canvas.
    confirmExitCommand = new Command("Exit", Command.EXIT, 1);
    cancelCommand = new Command("Cancel", Command.OK, 1);
    confirmResetAllCommand = new Command("Reset", Command.OK, 1);
    confirmResetCommand = new Command("Reset", Command.OK, 1);
    cancelDialogCommand = new Command("Cancel", Command.CANCEL, 1);

    // Set, Move, Undo, Show errors and Show help are left out here because updateCommands adds or
    // removes them according to the puzzle and mode.
    addCommand(newPuzzleCommand);
    addCommand(puzzleInfoCommand);

    addCommand(resetPuzzleCommand);

    addCommand(preferencesCommand);
    addCommand(resetAllCommand);
    addCommand(aboutCommand);

    addCommand(exitCommand);

    selectedColumn = 0;
    selectedRow = 0;
    noteMode = false;
    moveMode = true;

    startTime = System.currentTimeMillis();

    try {
      noteModeImage = Image.createImage("/note_mode.png");
      numModeImage = Image.createImage("/num_mode.png");
      star1Image = Image.createImage("/star1.png");
      star2Image = Image.createImage("/star2.png");
    }
    catch (Exception ex) {

    }

    // puzzle is still null at this point, so the refresh done by onShown and the updateCommands
    // call below remove the puzzle-only commands, and paint returns without drawing.
    this.clearDirty();
    this.onShown();

    this.updateCommands();
  }

  /**
   * Folds the time since startTime into elapsedSeconds before returning, so a board saved from
   * this result carries up-to-date play time; 65 s after startTime adds 65 and restarts the span.
   * A puzzle must be set, since puzzle is dereferenced.
   */
  public final SudokuBoard getPuzzle() {
    if (!puzzle.complete) {
      puzzle.elapsedSeconds += (System.currentTimeMillis() - startTime) / 1000;
      startTime = System.currentTimeMillis();
    }

    return puzzle;
  }

  /**
   * Installs a board, restarts timing and clears the dirty state so the refresh repaints the whole
   * screen.
   */
  public final void setPuzzle(final SudokuBoard puzzle) {
    this.puzzle = puzzle;
    this.startTime = System.currentTimeMillis();

    this.clearDirty();
    this.refresh();
  }

  /**
   * Returns to full-repaint state. paint calls it at the end so each partial paint covers only
   * changes made since the previous paint.
   */
  private void clearDirty() {
    this.partialRepaint = false;
    this.dirtyCells.removeAllElements();
    this.redrawIcons = false;
  }

  /**
   * Records a partial repaint: cell queues the cursor's current cell and full asks for the icon
   * area. Cursor moves call it before and after changing the position, so both the old and the new
   * cell are redrawn.
   */
  private void markDirty(final boolean cell, final boolean full) {
    this.partialRepaint = true;

    if (cell) {
      this.dirtyCells.addElement(new DirtyCell(selectedColumn,
                                               selectedRow));
    }

    if (full) {
      this.redrawIcons = true;
    }
  }

  public final void paint(final Graphics g) {
    if (puzzle == null) {
      return;
    }

    final int width = this.getWidth();
    final int height = this.getHeight();
    boolean portrait = true;

    if (width > height) {
      portrait = false;
    }

    if (partialRepaint == false) {
      g.setColor(0xffffff);
      g.fillRect(0, 0, width, height);
      g.setColor(0);
      g.setStrokeStyle(Graphics.SOLID);
    }

    // min is the shorter side, capped so the longer side keeps its outer margins: a 176x180 screen
    // gives 180-8=172, which is less than 176, so min becomes 172.
    int min = (width < height) ? width : height;
    final int max = (width < height) ? height : width;
    final int minOuterMargin = 4;
    final int minInnerMargin = 0;

    if ((max - 2 * minOuterMargin) < min) {
      min = max - 2 * minOuterMargin;
    }

    // gridSize adds ten 1-pixel lines to the nine boxes. A 128x160 screen gives size 120, boxSize
    // 13, gridSize 127, horizontalStartMargin 0 and verticalMargin 16.
    final int size = min - 2 * minOuterMargin - 2 * minInnerMargin;
    final int boxSize = size / 9;
    int verticalMargin = 0;
    final int gridSize = boxSize * 9 + 10 + 2 * minInnerMargin;
    int horizontalStartMargin = 0;
    final int horzBottomMargin = 0;

    // The grid is centred; the icon strip sits below it in portrait and to its right in landscape.
    // If the space on that side is under 2*minOuterMargin the margin is shrunk: on 128x140,
    // verticalMargin 6 leaves 7 px below, so the deficiency of 1 moves it to 5.
    if (portrait) {
      horizontalStartMargin = (width - gridSize) / 2;
      verticalMargin = (height - gridSize) / 2;

      if ( (height - verticalMargin - gridSize) < 2 * minOuterMargin) {
        final int deficiency = (2 * minOuterMargin
                               - (height - verticalMargin - gridSize));
        verticalMargin -= deficiency;
      }
    }
    else {
      horizontalStartMargin = (width - gridSize) / 2;

      if ( (width - horizontalStartMargin - gridSize) < 2 * minOuterMargin) {
        final int deficiency = (2 * minOuterMargin
                               - (width - horizontalStartMargin - gridSize));
        horizontalStartMargin -= deficiency;
      }

      verticalMargin = (height - gridSize) / 2;
    }

    // Icons are drawn on every full paint, and on partial paints that set redrawIcons.
    if ( (partialRepaint == false) || (redrawIcons == true)) {
      // In value or note entry the mode icon goes at the grid's lower right, assuming an 8x8
      // image, below the grid in portrait and to its right in landscape.
      if (moveMode == false) {
        if (noteMode == true) {
          if (portrait) {
            g.drawImage(
                this.noteModeImage,
                horizontalStartMargin + gridSize - 8 - 1,
                verticalMargin + gridSize,
                Graphics.LEFT | Graphics.TOP);
          }
          else {
            g.drawImage(
                this.noteModeImage,
                horizontalStartMargin + gridSize,
                verticalMargin + gridSize - 8 - 1,
                Graphics.LEFT | Graphics.TOP);
          }
        }
        else {
          if (portrait) {
            g.drawImage(
                this.numModeImage,
                horizontalStartMargin + gridSize - 8 - 1,
                verticalMargin + gridSize,
                Graphics.LEFT | Graphics.TOP);
          }
          else {
            g.drawImage(
                this.numModeImage,
                horizontalStartMargin + gridSize,
                verticalMargin + gridSize - 8 - 1,
                Graphics.LEFT | Graphics.TOP);
          }
        }
      }
      else if (partialRepaint == true) {
        if (redrawIcons == true) {
          g.setColor(0xffffff);

          if (portrait) {
            g.fillRect(
                horizontalStartMargin + gridSize - 8 - 1, verticalMargin +
                gridSize, 8, 8);
          }
          else {
            g.fillRect(
                horizontalStartMargin + gridSize,
                verticalMargin + gridSize - 8 - 1,
                8, 8);
          }
        }
      }

      // Four difficulty stars are placed 9 px apart. Indexes below boardType use star2Image, so
      // boardType 2 gives stars 0 and 1 as star2Image and stars 2 and 3 as star1Image.
      for (int star = 0; star < 4; star++) {
        if (portrait) {
          g.drawImage(star >=
                      puzzle.boardType ? star1Image : star2Image,
                      horizontalStartMargin + star * 9,
                      verticalMargin + gridSize,
                      Graphics.LEFT | Graphics.TOP);
        }
        else {
          g.drawImage(star >=
                      puzzle.boardType ? star1Image : star2Image,
                      horizontalStartMargin + gridSize,
                      verticalMargin + star * 9,
                      Graphics.LEFT | Graphics.TOP);
        }
      }
    }

    if (partialRepaint == false) {
      for (int innerLine = 1; innerLine < 9; innerLine++) {
        if (innerLine % 3 != 0) {
          g.setColor(0xa0a0a0);

          g.fillRect(
              horizontalStartMargin
              + (innerLine * (boxSize + 1)
                 + ( (innerLine - 1) / 3) * horzBottomMargin),
              verticalMargin,
              1,
              gridSize - 1);

          g.fillRect(
              horizontalStartMargin,
              verticalMargin
              + (innerLine * (boxSize + 1)
                 + ( (innerLine - 1) / 3) * horzBottomMargin),
              gridSize - 1,
              1);
        }
      }

      for (int outerLine = 0; outerLine <= 9; outerLine += 3) {
        g.setColor(0);

        g.fillRect(
            horizontalStartMargin
            + (outerLine * (boxSize + 1)
               + ( (outerLine - 1) / 3) * horzBottomMargin),
            verticalMargin,
            1,
            gridSize);

        g.fillRect(
            horizontalStartMargin,
            verticalMargin
            + (outerLine * (boxSize + 1)
               + ( (outerLine - 1) / 3) * horzBottomMargin),
            gridSize,
            1);
      }
    }

    // The font steps down from large to medium to small until its baseline fits in boxSize-2;
    // small is kept even if it still does not fit.
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                             Font.SIZE_LARGE);

    if (font.getBaselinePosition() > boxSize - 2) {
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                          Font.SIZE_MEDIUM);
    }

    if (font.getBaselinePosition() > boxSize - 2) {
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                          Font.SIZE_SMALL);
    }

    g.setFont(font);

    final int baseline = g.getFont().getBaselinePosition();
    int[] candidates = null;

    // Candidates are computed once per paint. They are indexed row*9+column, and each set bit d
    // gives a dot in slot d.
    if (showHelp == true) {
      candidates = puzzle.computeCandidates();
    }

    // A full paint draws all 81 cells over the already white screen, so cells are not cleared one
    // by one. A partial paint drains the queue and clears each cell first, which also erases a
    // cursor highlight that has moved away.
    if (partialRepaint == false) {
      for (int column = 0; column < 9; column++) {
        for (int row = 0; row < 9; row++) {
          drawCell(
              g,
              column,
              row,
              horizontalStartMargin,
              verticalMargin,
              boxSize,
              baseline,
              candidates,
              false);
        }
      }
    }
    else {
      while (dirtyCells.size() > 0) {

        DirtyCell cell = (DirtyCell) dirtyCells.elementAt(0);

        drawCell(
            g,
            cell.column,
            cell.row,
            horizontalStartMargin,
            verticalMargin,
            boxSize,
            baseline,
            candidates,
            true);

        dirtyCells.removeElementAt(0);
      }
    }

    // Resetting here means the next paint is full unless markDirty is called before it.
    this.clearDirty();
  }

  /**
   * The cell's interior starts at column*(boxSize+1)+1 horizontally and row*(boxSize+1)+1
   * vertically, inside the separator lines. clear paints the interior white first, which partial
   * paints need.
   */
  private void drawCell(final Graphics g, final int column, final int row,
                        final int hs, final int vs,
                        final int boxSize,
                        final int baseline,
                        final int[] candidates, final boolean clear) {
    final int x = hs
        + ( (column * (boxSize + 1) + (column / 3) * 0) + 1);
    final int y = vs
        + ( (row * (boxSize + 1) + (row / 3) * 0) + 1);

    if (clear == true) {
      g.setColor(0xffffff);
      g.fillRect(x, y, boxSize, boxSize);
    }

    // No highlight is drawn once the puzzle is complete. The colour shows the mode, red for move,
    // green for note entry and blue for value entry, and grey is used while errors or help are
    // shown.
    if ( (column == selectedColumn) && (row == selectedRow)
        && !puzzle.complete) {
      if ( (showHelp == false) && (showErrors == false)) {
        if (moveMode) {
          g.setColor(0xffc0c0);
        }
        else if (noteMode) {
          g.setColor(0xc0ffc0);
        }
        else {
          g.setColor(0xc0c0ff);
        }
      }
      else {
        g.setColor(0xe0e0e0);
      }

      // Entry modes fill the cell; move mode draws only an inner outline, so with the outer
      // rectangle below it gets a double border.
      if (moveMode == false) {

        g.fillRect(x, y, boxSize - 1, boxSize - 1);
      }
      else {
        g.drawRect(x + 1, y + 1, boxSize - 3, boxSize - 3);
      }

      if ( (showHelp == false) && (showErrors == false)) {
        if (moveMode) {
          g.setColor(0xf61b0b);
        }
        else if (noteMode) {
          g.setColor(0x1bf60b);
        }
        else {
          g.setColor(0x0b1bf6);
        }
      }
      else {
        g.setColor(0x808080);
      }

      g.drawRect(x, y, boxSize - 1, boxSize - 1);
    }

    g.setColor(0);

    // Dot size follows the box size, and the margin spaces the 3x3 dot grid: boxSize 13 gives size
    // 2 and margin (13-1-2)/2 = 5.
    int noteDotSize = 1;

    if ( (boxSize >= 8) && (boxSize < 15)) {
      noteDotSize = 2;
    }

    if (boxSize >= 15) {
      noteDotSize = 3;
    }

    final int noteDotMargin = (boxSize - 1 - noteDotSize) / 2;
    int cellValue = 0;

    if (puzzle != null) {
      cellValue = puzzle.getCell(column, row);
    }

    // Given cells show their solution in black. Key input never changes them.
    if (BitFlags.isGiven(cellValue)) {
      g.setColor(0);
      // The text is centred horizontally. Its top is placed so the baseline height is centred in
      // the cell: boxSize 13 and baseline 11 give y + 13 - 12, one pixel below y.
      g.drawString(String.valueOf(BitFlags.getSolution(cellValue)),
                   x + (boxSize + 1) / 2,
                   y + boxSize - (baseline + boxSize + 1) / 2,
                   Graphics.TOP | Graphics.HCENTER);
    }
    else if (BitFlags.isFilled(cellValue)) {
      // With showErrors on, a value that differs from the cell's solution is drawn in red.
      g.setColor( (showErrors
                   && (BitFlags.getValue(cellValue) !=
                       BitFlags.getSolution(cellValue))) ?
                 0xe00000 : 0x0000e0);
      g.drawString(String.valueOf(BitFlags.getValue(cellValue)),
                   x + (boxSize + 1) / 2,
                   y + boxSize - (baseline + boxSize + 1) / 2,
                   Graphics.TOP | Graphics.HCENTER);
    }
    else {
      // notes holds the note bits, with bit d for digit d+1. Help mode shows the computed
      // candidates in place of the notes.
      final int notes = BitFlags.getNotes(cellValue);

      // One dot per note digit, laid out as a 3x3 grid inside the cell.
      for (int digit = 0; digit < 9; digit++) {
        if (showHelp == true && candidates != null) {
          if ( (candidates[ (row * 9) + column] & (1 << digit)) == 0) {
            continue;
          }

          g.setColor(0xf36b6b);
        }
        else {
          if ( (notes & (1 << digit)) == 0) {
            continue;
          }

          g.setColor(0x217903);
        }

        // Digit d sits in column d%3 and row d/3 of the 3x3 layout, offset by noteDotMargin from
        // the centre. With boxSize 13 the centre is x+6, so digit 0 (note 1) lands at x+1, y+1 and
        // digit 8 at x+11, y+11.
        final int cx = x + boxSize / 2
            + ( (digit % 3) - 1) * noteDotMargin;
        final int cy = y + boxSize / 2
            + ( (digit / 3) - 1) * noteDotMargin;

        drawDot(g, noteDotSize, cx, cy);
      }
    }
  }

  /**
   * Draws a square dot 1, 2 or 3 pixels per side; the 3-pixel dot is centred on cx, cy while the
   * 2-pixel dot extends right and down from it.
   */
  private static void drawDot(final Graphics g, final int noteDotSize,
                              final int cx, final int cy) {
    if (noteDotSize == 1) {
      g.drawLine(cx, cy,
                 cx, cy);
    }
    else {
      if (noteDotSize == 3) {
        g.drawLine(cx - 1, cy - 1,
                   cx + 1, cy - 1);
        g.drawLine(cx - 1, cy,
                   cx + 1, cy);
        g.drawLine(cx - 1, cy + 1,
                   cx + 1, cy + 1);
      }
      else {
        g.drawLine(cx, cy,
                   cx + 1, cy);
        g.drawLine(cx, cy + 1,
                   cx + 1, cy + 1);
      }
    }
  }

  /**
   * Stops any pending delayed digit and drops both references. keyPressed calls it before
   * scheduling a new task, so at most one delayed digit is ever pending.
   */
  public final void cancelTimers() {
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }

    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  /**
   * Runs on the timer thread 800 ms after a digit is pressed in move mode. It enters the digit as
   * a value at the cursor, or clears the cell on 0. Given cells are left untouched.
   */
  public final void inputDigit(final int keyCode) {
    boolean congrats = false;

    if (puzzle == null) {
      return;
    }

    if (puzzle.complete) {
      return;
    }

    // keyToDigit maps letter keys too, so holding s enters 5 just as the keypad 5 does.
    if ( (keyToDigit(keyCode) >= '1') && (keyToDigit(keyCode) <= '9')) {
      final int cellValue = puzzle.getCell(selectedColumn, selectedRow);
      if (BitFlags.isGiven(cellValue) == false) {
        final int newValue = BitFlags.withValue(cellValue,
            keyToDigit(keyCode) - '0');

        puzzle.setValue(selectedColumn, selectedRow, newValue);

        // A validate result of 1 is treated as solved. The board is marked complete, its play time
        // finalised and saved, and an alert that stays until dismissed is shown; moveMode is set
        // back to true.
        if (puzzle.validate() == 1) {
          moveMode = true;
          congrats = true;
          puzzle.complete = true;
          puzzle.elapsedSeconds += (System.currentTimeMillis() - startTime)
              / 1000;
          game.puzzleStore.saveBoard(puzzle);

          final StringBuffer buffer = new StringBuffer();
          buffer.append("Puzzle solved in ");
          buffer.append(puzzle.elapsedSeconds / 60).append(" minutes ");
          buffer.append(puzzle.elapsedSeconds % 60).append(" seconds.");

          Alert alert = new Alert("Puzzle solved",
                                  buffer.toString(),
                                  null,
                                  AlertType.INFO);
          alert.setTimeout(Alert.FOREVER);
          game.showAlert(alert, this);
        }
        markDirty(true, false);
      }
    }
    else if (keyToDigit(keyCode) == '0') {
      final int cellValue = puzzle.getCell(selectedColumn, selectedRow);

      if (BitFlags.isGiven(cellValue) == false) {
        // setValue is called only when there is something to clear, either a value or at least one
        // note.
        if (BitFlags.isFilled(cellValue) || BitFlags.getNotes(cellValue) != 0) {
          final int newValue = BitFlags.withNotes(cellValue, 0);
          puzzle.setValue(selectedColumn, selectedRow, newValue);
        }
      }

      markDirty(true, false);
    }

    // After solving, the dirty state is dropped so the next paint is full and removes the cursor
    // highlight from the finished board.
    if (congrats) {
      this.clearDirty();
    }

    this.refresh();
  }

  /**
   * Any key first cancels a pending delayed digit and ends error or help display. In an entry mode
   * a direction key switches back to move mode before the move block runs, so one press both
   * leaves entry and moves the cursor.
   */
  public final void keyPressed(final int keyCode) {
    boolean clean = false;

    if (puzzle == null) {
      return;
    }

    this.cancelTimers();

    // clean forces a full repaint, because help dots and error colours may be on any cell, not
    // just the queued ones.
    if (showErrors == true) {
      clean = true;
      showErrors = false;
    }

    if (showHelp == true) {
      clean = true;
      showHelp = false;
    }

    if (puzzle.complete) {
      return;
    }

    if (moveMode == false) {
      if (keyToDigit(keyCode) < '0' || keyToDigit(keyCode) > '9') {
        if (this.getGameAction(keyCode) == Canvas.RIGHT
            || this.getGameAction(keyCode) == Canvas.LEFT
            || this.getGameAction(keyCode) == Canvas.UP
            || this.getGameAction(keyCode) == Canvas.DOWN) {
          moveMode = true;
          markDirty(true, true);
        }
      }
    }

    if (moveMode) {
      if (keyToDigit(keyCode) >= '0' && keyToDigit(keyCode) <= '9') {
        // Digits are applied after a delay; a release first treats the key as a direction.
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
          public final void run() {
            cancelTimers();
            inputDigit(keyCode);
          }
        };
        // When the task fires it clears the timer fields first, then enters the digit on the timer
        // thread.
        this.timer.schedule(timerTask, 800L);
      }
      else if (this.getGameAction(keyCode) == Canvas.DOWN) {
        // markDirty before and after the step queues both the old and the new cursor cell. Moves
        // wrap, so down from row 8 goes to row 0.
        markDirty(true, false);
        selectedRow++;

        if (selectedRow > 8) {
          selectedRow = 0;
        }

        markDirty(true, false);
      }
      else if (this.getGameAction(keyCode) == Canvas.UP) {
        markDirty(true, false);
        selectedRow--;

        if (selectedRow < 0) {
          selectedRow = 8;
        }

        markDirty(true, false);
      }
      else if (this.getGameAction(keyCode) == Canvas.LEFT) {
        markDirty(true, false);
        selectedColumn--;

        if (selectedColumn < 0) {
          selectedColumn = 8;
        }

        markDirty(true, false);
      }
      else if (this.getGameAction(keyCode) == Canvas.RIGHT) {
        markDirty(true, false);
        selectedColumn++;

        if (selectedColumn > 8) {
          selectedColumn = 0;
        }

        markDirty(true, false);
      }
      else if ( (this.getGameAction(keyCode) == Canvas.FIRE)
               || (keyToDigit(keyCode) == '#')) {
        // FIRE or # starts value entry and * starts note entry; the full flag redraws the icon
        // area so the mode icon appears.
        markDirty(true, true);
        moveMode = false;
        noteMode = false;
      }
      else if (keyToDigit(keyCode) == '*') {
        markDirty(true, true);
        moveMode = false;
        noteMode = true;
      }
    }
    else {
      if ( (keyToDigit(keyCode) >= '1') && (keyToDigit(keyCode) <= '9')) {
        final int cellValue = puzzle.getCell(selectedColumn, selectedRow);

        if (BitFlags.isGiven(cellValue) == false) {
          // Value entry repeats the solved handling of inputDigit, with clean forcing a full
          // repaint instead of congrats.
          if (noteMode == false) {
            final int newValue = BitFlags.withValue(cellValue,
                keyToDigit(keyCode) - '0');
            puzzle.setValue(selectedColumn, selectedRow, newValue);

            if (puzzle.validate() == 1) {
              moveMode = true;
              clean = true;
              puzzle.complete = true;
              puzzle.elapsedSeconds += (System.currentTimeMillis() -
                                        startTime) / 1000;
              game.puzzleStore.saveBoard(puzzle);

              final StringBuffer buffer = new StringBuffer();
              buffer.append("Puzzle solved in ");
              buffer.append(puzzle.elapsedSeconds / 60).append(" minutes ");
              buffer.append(puzzle.elapsedSeconds % 60).append(" seconds.");

              Alert alert = new Alert("Puzzle solved",
                                      buffer.toString(),
                                      null,
                                      AlertType.INFO);
              alert.setTimeout(Alert.FOREVER);
              game.showAlert(alert, this);
            }
          }
          else if (!BitFlags.isFilled(cellValue)) {
            // Toggles the note bit for the digit, so 5 flips bit 4. Notes are never added to filled
            // cells.
            final int cellNotes = BitFlags.getNotes(cellValue);
            final int newValue = BitFlags.withNotes(cellValue,
                cellNotes ^ (1 << (keyToDigit(keyCode) - '0' - 1)));
            puzzle.setValue(selectedColumn, selectedRow, newValue);
          }
          markDirty(true, false);
        }
      }
      else if (keyToDigit(keyCode) == '0') {
        final int cellValue = puzzle.getCell(selectedColumn, selectedRow);

        if (BitFlags.isGiven(cellValue) == false) {
          if (BitFlags.isFilled(cellValue) || BitFlags.getNotes(cellValue) != 0) {
            final int newValue = BitFlags.withNotes(cellValue, 0);
            puzzle.setValue(selectedColumn, selectedRow, newValue);
          }
        }
        markDirty(true, false);
      }
      else {
        // * goes from value to note entry, or from note entry back to move mode. # goes from note
        // to value entry, or from value entry back to move mode. FIRE and any other key return to
        // move mode.
        if (this.getGameAction(keyCode) == Canvas.FIRE) {
          moveMode = true;
        }
        else if (keyToDigit(keyCode) == '*') {
          if (noteMode) {
            moveMode = true;
          }
          else {
            noteMode = true;
          }
        }
        else if (keyToDigit(keyCode) == '#') {
          if (noteMode) {
            noteMode = false;
          }
          else {
            moveMode = true;
          }
        }
        else {
          moveMode = true;
        }
        markDirty(true, true);
      }
    }

    if (clean) {
      this.clearDirty();
    }

    this.refresh();
  }

  /**
   * Handles a short press of a digit key in move mode: if the timer is still pending, the release
   * came before the 800 ms entry. The key is then handled by its game action, so on a device that
   * maps a digit key to UP it moves the cursor up. A digit with no matching game action only
   * cancels the timer, so nothing is entered.
   */
  public final void keyReleased(final int keyCode) {
    if (moveMode == true) {
      if (timer != null && timerTask != null) {
        if (puzzle == null) {
          return;
        }

        if (puzzle.complete) {
          return;
        }

        if (keyToDigit(keyCode) >= '0' && keyToDigit(keyCode) <= '9') {
          if (this.getGameAction(keyCode) == Canvas.DOWN) {
            markDirty(true, false);

            selectedRow++;

            if (selectedRow > 8) {
              selectedRow = 0;
            }
            markDirty(true, false);
          }
          else if (this.getGameAction(keyCode) == Canvas.UP) {
            markDirty(true, false);

            selectedRow--;

            if (selectedRow < 0) {
              selectedRow = 8;
            }
            markDirty(true, false);
          }
          else if (this.getGameAction(keyCode) == Canvas.LEFT) {
            markDirty(true, false);

            selectedColumn--;

            if (selectedColumn < 0) {
              selectedColumn = 8;
            }
            markDirty(true, false);
          }
          else if (this.getGameAction(keyCode) == Canvas.RIGHT) {
            markDirty(true, false);

            selectedColumn++;

            if (selectedColumn > 8) {
              selectedColumn = 0;
            }
            markDirty(true, false);
          }
          else if ( (this.getGameAction(keyCode) == Canvas.FIRE)
                   || (keyToDigit(keyCode) == '#')) {
            markDirty(true, true);
            moveMode = false;
            noteMode = false;
          }
          else if (keyToDigit(keyCode) == '*') {
            markDirty(true, true);
            moveMode = false;
            noteMode = true;
          }
        }
        this.cancelTimers();

        this.refresh();
      }
    }
  }

  // Maps QWERTY letter keys onto the phone keypad layout.
  private static int keyToDigit(final int keyCode) {
    if ( (keyCode >= '0' && keyCode <= '9') ||
        (keyCode == '#') || (keyCode == '*')) {
      return keyCode;
    }

    if ( (keyCode == 'v') || (keyCode == 'V')) {
      return '*';
    }
    if ( (keyCode == 'b') || (keyCode == 'B')) {
      return '#';
    }
    // q, w, e then a, s, d then z, x, c give 1 to 9 in the three keypad rows.
    if ( (keyCode == 'q') || (keyCode == 'Q')) {
      return '1';
    }
    if ( (keyCode == 'w') || (keyCode == 'W')) {
      return '2';
    }
    if ( (keyCode == 'e') || (keyCode == 'E')) {
      return '3';
    }
    if ( (keyCode == 'a') || (keyCode == 'A')) {
      return '4';
    }
    if ( (keyCode == 's') || (keyCode == 'S')) {
      return '5';
    }
    if ( (keyCode == 'd') || (keyCode == 'D')) {
      return '6';
    }
    if ( (keyCode == 'z') || (keyCode == 'Z')) {
      return '7';
    }
    if ( (keyCode == 'x') || (keyCode == 'X')) {
      return '8';
    }
    if ( (keyCode == 'c') || (keyCode == 'C')) {
      return '9';
    }

    // The integer 0 is not the character '0', so unmapped keys never count as digits or as the
    // clear key.
    return 0;
  }

  /**
   * Set and Move alternate, so only the command that leaves the current mode is shown, and both
   * are hidden without a puzzle or once it is complete. Undo, Show errors and Show help need an
   * incomplete puzzle; the last two also hide while their mode is on. Adding a command already on
   * a Displayable has no effect in MIDP, so this can run on every refresh.
   */
  private void updateCommands() {
    if (puzzle != null) {
      if (puzzle.complete) {
        removeCommand(setCommand);
        removeCommand(moveCommand);
      }
      else if (moveMode == false) {
        addCommand(moveCommand);
        removeCommand(setCommand);
      }
      else {
        addCommand(setCommand);
        removeCommand(moveCommand);
      }
    }
    else {
      removeCommand(setCommand);
      removeCommand(moveCommand);
    }

    if ( (puzzle != null) && (puzzle.canUndo()) && (puzzle.complete == false)) {
      addCommand(undoCommand);
    }
    else {
      removeCommand(undoCommand);
    }

    if ( (showErrors == false) && (puzzle != null) &&
        (puzzle.complete == false)) {
      addCommand(showErrorsCommand);
    }
    else {
      removeCommand(showErrorsCommand);
    }

    if ( (showHelp == false) && (puzzle != null) && (puzzle.complete == false)) {
      addCommand(showHelpCommand);
    }
    else {
      removeCommand(showHelpCommand);
    }
  }

  public final void commandAction(final Command c, final Displayable d) {
    // Clearing first makes the closing refresh a full repaint. Exit and Preferences return early
    // without a refresh, since another screen takes over.
    this.clearDirty();

    if (c == exitCommand) {
      if (game != null) {
        // Confirmation goes through a MessageForm whose commands come back here as
        // confirmExitCommand or cancelCommand.
        MessageForm prompt = new MessageForm("Exit?",
                                               "Are you sure you want to " +
                                               "exit?");
        prompt.listener = this;
        prompt.okCommand = confirmExitCommand;
        prompt.cancelCommand = cancelCommand;

        prompt.show(Display.getDisplay(game));
      }
      return;
    }

    else if (c == confirmExitCommand) {
      if (game != null) {
        try {
          // Exceptions from destroyApp are ignored, so a failed shutdown leaves the dialog in
          // place without an error.
          game.destroyApp(true);
        }
        catch (Exception ex) {}
      }
    }
    else if ( (c == cancelCommand) || (c == cancelDialogCommand)) {
      if (game != null) {
        game.showGame();
      }
    }
    else if (c == preferencesCommand) {
      if (game != null) {
        game.showOptions();
      }
      return;
    }
    else if (c == undoCommand) {
      if ( (puzzle != null) && (puzzle.complete == false)) {
        puzzle.undo();
      }
    }

    else if (c == setCommand) {
      moveMode = false;
      noteMode = false;
    }

    else if (c == moveCommand) {
      moveMode = true;
    }
    else if (c == showErrorsCommand) {
      showErrors = true;
    }
    else if (c == showHelpCommand) {
      showHelp = true;
    }
    else if (c == puzzleInfoCommand) {
      // The info dialog offers only a cancel command, which returns to the game.
      MessageForm prompt = new MessageForm("Puzzle info",
                                             this.getPuzzleInfo());
      prompt.listener = this;
      prompt.okCommand = null;
      prompt.cancelCommand = cancelDialogCommand;
      prompt.show(Display.getDisplay(game));
    }
    else if (c == resetPuzzleCommand) {
      MessageForm prompt = new MessageForm("Reset?",
                                             "Are you sure you want to reset " +
                                             "the puzzle?");
      prompt.listener = this;
      prompt.okCommand = confirmResetCommand;
      prompt.cancelCommand = cancelDialogCommand;
      prompt.show(Display.getDisplay(game));
    }

    else if (c == confirmResetCommand) {
      if (puzzle != null) {
        // Player entries are cleared and saved at once, and the timing span restarts from now.
        puzzle.clearPlayerValues();
        game.puzzleStore.saveBoard(puzzle);
        startTime = System.currentTimeMillis();
        moveMode = true;
      }
      game.showGame();
    }

    else if (c == resetAllCommand) {
      MessageForm prompt = new MessageForm("Reset?",
                                             "Are you sure you want to reset " +
                                             "all puzzles?");
      prompt.listener = this;
      prompt.okCommand = confirmResetAllCommand;
      prompt.cancelCommand = cancelDialogCommand;
      prompt.show(Display.getDisplay(game));
    }
    else if (c == confirmResetAllCommand) {
      // After every board is reset, the most recent board is reloaded and installed, which
      // restarts timing and forces a full repaint.
      game.puzzleStore.resetAllBoards();
      this.setPuzzle(game.puzzleStore.loadBoard(game.settings.recentBoardId));
      game.showGame();
    }
    else if (c == newPuzzleCommand) {
      // getPuzzle folds the running time in before the board is saved.
      game.puzzleStore.saveBoard(this.getPuzzle());
      game.showLevelSelect();
    }
    else if (c == aboutCommand) {
      this.showSummary();
    }

    this.refresh();
  }

  private void refresh() {
    this.updateCommands();
    this.repaint();
  }

  /**
   * Called when the canvas is shown: it forces a full repaint and, if settings allow, sets light 0
   * to level 75 through DeviceControl and applies full-screen mode on MIDP 2.0. Catching Error
   * keeps a missing class or method on the device from stopping the call.
   */
  public final void onShown() {
    this.clearDirty();
    if ( (game != null) && (game.settings != null)) {
      if ( (game.settings.manageLights) && (game.settings.nokia)) {
        try {
          DeviceControl.setLights(0, 75);
        }
        catch (Error err) {}
      }

      if (game.settings.midp2) {
        try {
          this.setFullScreenMode(game.settings.fullscreen);
        }
        catch (Error err) {}
      }

      this.refresh();
    }
  }

  private String getPuzzleInfo() {
    if (puzzle == null) {
      return "null";
    }

    final StringBuffer buffer = new StringBuffer();

    if (puzzle.complete) {
      buffer.append("Puzzle solved.\n");
    }

    buffer.append("Level: ").append(Difficulty.getName(puzzle.boardType)).append("\n");

    // An unfinished puzzle shows stored seconds plus the current span, without moving startTime; a
    // completed one shows only the stored total.
    int elapsedSeconds = (int) (puzzle.elapsedSeconds
                              + ( (System.currentTimeMillis() - startTime)
                                 / 1000));

    if (puzzle.complete) {
      elapsedSeconds = puzzle.elapsedSeconds;
    }

    buffer.append("Solve time: ").append(Utils.formatTime(elapsedSeconds)).append(
        "\n");

    buffer.append("ID: ").append(puzzle.puzzleId);

    return buffer.toString();
  }

  /**
   * Renders a statistics table into an offscreen image as wide as the canvas and 107 + 10 rows
   * tall, then shows it with help text in an About MessageForm. Rows are the small font's baseline
   * plus 1 px; with rowHeight 12 and gap 3, offset is 107, level rows sit at 122 to 158 and the
   * total row at 173.
   */
  private void showSummary() {
    BoardStore.Stats summary = game.puzzleStore.getStats();

    final Font font = Font.getFont(Font.FACE_PROPORTIONAL,
                                   Font.STYLE_PLAIN,
                                   Font.SIZE_SMALL);
    final int rowHeight = font.getBaselinePosition() + 1;
    final int gap = 3;

    final int tw = getWidth();
    final int th = 107 + 10 * rowHeight;

    final Image image = Image.createImage(tw, th);
    final Graphics g = image.getGraphics();

    g.setColor(0xffffff);
    g.fillRect(0, 0, tw - 1, th - 1);

    if (Difficulty.logo != null) {
      g.drawImage(Difficulty.logo, tw / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }

    g.setColor(0x0925d0);
    g.setFont(font);
    g.drawString("v2.3", (tw / 2) + 44, 88, Graphics.RIGHT | Graphics.BASELINE);

    g.setColor(0);
    g.drawString("Puzzle summary:", 2, 94, Graphics.LEFT | Graphics.TOP);

    final int offset = 94 + (rowHeight + 1);

    // Each column's x is the widest entry of the column before it.
    int nameWidth = 0;
    int unsolvedWidth = 0;
    int solvedWidth = 0;
    int timeWidth = 0;

    for (int level = 0; level < 4; level++) {
      nameWidth = drawSummaryRow(g, nameWidth, Difficulty.getName(level + 1),
                                 font, 2,
                                 offset + rowHeight + gap + level * rowHeight);
    }
    final int unsolvedX = drawSummaryRow(g, nameWidth, "Total", font, 2,
                                         offset + rowHeight + gap
                                         + (4 * rowHeight) + gap);

    for (int level = 0; level < 4; level++) {
      unsolvedWidth = drawSummaryRow(g, unsolvedWidth,
                                     String.valueOf(summary.unfinishedPerLevel[level]),
                                     font, unsolvedX,
                                     offset + rowHeight + gap + level * rowHeight);
    }
    // The header letter is drawn last, at offset, and its call returns the column's widest right
    // edge, so solvedX clears the four counts, the total and the header.
    final int solvedX = drawSummaryRow(g,
                                       drawSummaryRow(g, unsolvedWidth,
                                                      String.valueOf(summary.totalCount),
                                                      font, unsolvedX,
                                                      offset + rowHeight + gap
                                                      + (4 * rowHeight) + gap),
                                       "A", font, unsolvedX, offset);

    for (int level = 0; level < 4; level++) {
      solvedWidth = drawSummaryRow(g, solvedWidth,
                                   String.valueOf(summary.completedPerLevel[level]),
                                   font, solvedX,
                                   offset + rowHeight + gap + level * rowHeight);
    }
    final int timeX = drawSummaryRow(g,
                                     drawSummaryRow(g, solvedWidth,
                                                    String.valueOf(summary.completedCount),
                                                    font, solvedX,
                                                    offset + rowHeight + gap
                                                    + (4 * rowHeight) + gap),
                                     "B", font, solvedX, offset);

    for (int level = 0; level < 4; level++) {
      timeWidth = drawSummaryRow(g, timeWidth,
                                 String.valueOf(Utils.formatTime(summary.
          averagePerLevel[level])), font, timeX,
                                 offset + rowHeight + gap + level * rowHeight);
    }

    int lineEnd = drawSummaryRow(g,
                              drawSummaryRow(g, timeWidth,
                                             String.valueOf(Utils.formatTime(summary.
        averageValue)), font, timeX,
                                             offset + rowHeight + gap
                                             + (4 * rowHeight) + gap),
                              "C", font, timeX, offset);

    // The dotted separators are clamped to the image's last column.
    if (lineEnd > (tw - 1)) {
      lineEnd = tw - 1;
    }

    g.setStrokeStyle(Graphics.DOTTED);

    // One dotted line runs under the header row and one above the total row.
    g.drawLine(1, offset + rowHeight + 1, lineEnd, offset + rowHeight + 1);
    g.drawLine(
        1, offset + rowHeight + gap + (4 * rowHeight) + 1, lineEnd,
        offset + rowHeight + gap + (4 * rowHeight) + 1);

    g.drawString("(A=Unsolved)", 2, offset + rowHeight + gap + (5 * rowHeight) + 6,
                 Graphics.LEFT |
                 Graphics.TOP);
    g.drawString("(B=Solved)", 2, offset + rowHeight + gap + (6 * rowHeight) + 6,
                 Graphics.LEFT |
                 Graphics.TOP);
    g.drawString("(C=Avg solve time)", 2, offset + rowHeight + gap
                 + (7 * rowHeight) + 6,
                 Graphics.LEFT |
                 Graphics.TOP);

    MessageForm aboutScreen = new MessageForm("About", null);

    // An immutable copy of the offscreen image is passed to ImageItem, which in MIDP 1.0 accepts
    // only immutable images.
    aboutScreen.append(new ImageItem("", Image.createImage(image),
                                     ImageItem.LAYOUT_LEFT, ""));
    aboutScreen.append(new StringItem("",
                                      "For instructions how to play and use " +
                                      "Acme Sudoku, please visit " +
                                      "www.acme-games.example website. "));
    // The client id line is added only when the id is nonzero.
    if (game.settings.clientId != 0) {
      aboutScreen.append(new StringItem("",
                                        "\nCID: " + String.valueOf(game.settings.clientId)));
    }
    aboutScreen.listener = this;
    aboutScreen.okCommand = null;
    aboutScreen.cancelCommand = cancelDialogCommand;
    aboutScreen.show(Display.getDisplay(game));
  }

  /**
   * Draws text at hs and returns the larger of width and the text's right edge plus 4 pixels. For
   * example, text 30 pixels wide at hs 2 returns at least 36.
   */
  private static int drawSummaryRow(final Graphics g, int width, final String text,
                                    final Font font, final int hs,
                                    final int offset) {
    g.drawString(text, hs, offset, Graphics.LEFT | Graphics.TOP);

    if ( (font.stringWidth(text) + hs + 4) > width) {
      width = font.stringWidth(text) + hs + 4;
    }
    return width;
  }
}
