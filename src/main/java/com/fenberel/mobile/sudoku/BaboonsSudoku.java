/*
 * Acts as the MIDlet entry point that owns the persistent state and every screen. The constructor
 * clears leftover development record stores, loads the logo image and the saved settings, and
 * loads the puzzle store. Only after that does it build the screens, each handed this MIDlet so it
 * can reach settings, the store and the show methods. startApp restores or picks a board and
 * routes through the splash screen, while pauseApp and destroyApp save the current board and the
 * settings. The show helpers refresh a screen's contents before making it current.
 */
package com.fenberel.mobile.sudoku;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.BoardStore;
import unnamed.DownloadForm;
import unnamed.GameCanvas;
import unnamed.Difficulty;
import unnamed.NewPuzzleList;
import unnamed.ProductSearchForm;
import unnamed.Settings;
import unnamed.SettingsForm;
import unnamed.SplashCanvas;
import unnamed.Utils;

public class BaboonsSudoku extends MIDlet {
    public GameCanvas game;
    public SettingsForm settingsForm;
    public SplashCanvas splash;
    public NewPuzzleList levelSelect;
    public ProductSearchForm productSearch;
    public DownloadForm downloadForm;
    public Settings settings = null;
    public BoardStore puzzleStore = null;
    private Display display;

    public BaboonsSudoku() {

        // remove development record stores
        String[] devStores = { "devboards", "devboardpacks", "devpreferences" };
        // Each store is deleted in its own try, so a missing store, which makes the delete throw,
        // does not stop the others from being deleted.
        for (int i = 0; i < devStores.length; i++) {
            try {
                RecordStore.deleteRecordStore(devStores[i]);
            } catch (Exception e) {
            }
        }

        // load logo
        try {
            // A missing or unreadable image leaves Difficulty.logo null, and SplashCanvas checks
            // for null before drawing it.
            Difficulty.logo = Image.createImage("/jb.png");
        } catch (Exception e) {
        }

        settings = new Settings();
        settings.load();
        // Zero is what Settings.load yields when no value is stored, so a fresh install gets a
        // random value here, and it is saved at once so later launches reuse it.
        if (settings.clientCid == 0) {
            // generate a random client cid
            settings.clientCid = Utils.randomInt(1, Integer.MAX_VALUE);
            settings.save();
        }

        puzzleStore = new BoardStore();
        puzzleStore.load();

        display = Display.getDisplay(this);

        game = new GameCanvas(this);
        settingsForm = new SettingsForm("Preferences", this);
        splash = new SplashCanvas(this);
        levelSelect = new NewPuzzleList(this);
        productSearch = new ProductSearchForm(this);
        downloadForm = new DownloadForm(this);
    }

    public void startApp() throws MIDletStateChangeException {
        settingsForm.loadSelections();
        game.onShown();
        
        // Settings stores 0 to mean no recent board. A stored id that the store no longer holds is
        // also replaced, using the board returned by pickBoard.
        if (settings.recentBoardId == 0 || !puzzleStore.containsBoard(settings.recentBoardId)) {
            settings.recentBoardId = puzzleStore.pickBoard(0);
        }
        game.setPuzzle(puzzleStore.loadBoard(settings.recentBoardId));
        
        // start over with a splash screen as entry point
        splash.nextScreen = game;
        // startApp runs again on resume after pauseApp, so the board saved there is reloaded above
        // and the splash is shown each time before the game.
        display.setCurrent(splash);
    }

    public void pauseApp() {
        // Saving here lets the next startApp reload the same board state.
        puzzleStore.saveBoard(game.getPuzzle());
        settings.save();
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        puzzleStore.saveBoard(game.getPuzzle());
        settings.save();
        display.setCurrent(null);
        notifyDestroyed();
    }
    
    public final void show(Displayable next) {
        // A null screen is ignored, leaving the current screen in place.
        if (next != null) {
            display.setCurrent(next);
        }
    }
    
    public final void showAlert(Alert alert, Displayable next) {
        if (alert != null) {
            display.setCurrent(alert, next);
        }
    }
    
    /**
     * Each of these helpers refreshes the target screen's data first, so it is up to date when it
     * becomes visible.
     */
    public final void showOptions() {
        settingsForm.loadSelections();
        display.setCurrent(settingsForm);
    }
    
    public final void showGame() {
        game.onShown();
        display.setCurrent(game);
    }
    
    public final void showLevelSelect() {
        levelSelect.populateMenu();
        display.setCurrent(levelSelect);
    }
    
    public final void showProductSearch() {
        productSearch.startSearch();
        display.setCurrent(productSearch);
    }
    
    public final void showDownloadForm() {
        downloadForm.showCodeEntry();
        display.setCurrent(downloadForm);
    }
}
