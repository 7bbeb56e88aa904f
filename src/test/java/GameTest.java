/*
 * Runs the MIDlet through the headless host and checks the game screen: after Start its centre
 * pixel has the palette colour, and pausing stops the music while resuming restarts it without
 * changing the screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameTest {

    /** FIRE on Start in the menu, once per JVM; returns the game screen once its picture is in. */
    private static GameScreen startGame() throws Exception {
        Host.start();
        assertTrue(Host.waitFor(() -> Host.shown() != null));
        // The host starts once per JVM, so an earlier test may already have left the game screen
        // current; then no key is sent.
        if (Host.shown() instanceof MenuScreen) {
            Host.press(Canvas.FIRE);
        }
        assertTrue(Host.waitFor(() -> Host.shown() instanceof GameScreen));
        final GameScreen game = (GameScreen)Host.shown();
        // Waits for applyLoadedData to fill image, so the paint below draws the picture and not
        // only black.
        assertTrue(Host.waitFor(() -> Host.field(game, "image") != null));
        return game;
    }

    private static Player music(final GameScreen game) throws Exception {
        // Slot 0 of the player's private array holds the music's Player, or null before it first
        // starts.
        return ((Player[])Host.field(Host.field(game, "sound"), "players"))[0];
    }

    @Test
    public void startShowsPictureInPaletteColours() throws Exception {
        final GameScreen game = startGame();
        final Image screen = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(screen.getGraphics());
        // 0.png's colour 0 is white; 0.pal swaps in blue.
        assertEquals(0x0000FF, Host.pixels(screen)[game.getHeight() / 2 * game.getWidth() + game.getWidth() / 2] & 0xFFFFFF);
    }

    @Test
    public void pauseStopsMusicAndResumeStartsIt() throws Exception {
        final GameScreen game = startGame();
        assertTrue(Host.waitFor(() -> music(game) != null && music(game).getState() == Player.STARTED));
        final MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        access.pauseApp();
        // Checked with no wait, so the music must stop within the pauseApp call itself.
        assertTrue(music(game).getState() != Player.STARTED);
        access.startApp();
        // The restart goes through showNotify's callSerially, so it is waited for.
        assertTrue(Host.waitFor(() -> music(game).getState() == Player.STARTED));
        assertTrue(Host.shown() == game);
    }
}
