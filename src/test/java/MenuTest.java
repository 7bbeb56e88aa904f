/*
 * Checks the menu through the headless host: it is shown at launch, its arrows follow the
 * selection, and FIRE on Exit ends the MIDlet without clearing active. The arrows helper paints
 * the menu off screen and samples two single pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Runs in name order: the menu test presses Exit, which ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void launchShowsMenu() throws Exception {
        Host.start();
        assertTrue(Host.waitFor(() -> Host.shown() instanceof MenuScreen));
    }

    /** Bit 1: the up arrow is drawn above the entries; bit 0: the down arrow below them. */
    private static int arrows(final MenuScreen menu) {
        final Image screen = Image.createImage(menu.getWidth(), menu.getHeight());
        menu.paint(screen.getGraphics());
        final int[] rgb = Host.pixels(screen);
        final int top = menu.getHeight() / 2 - 20;
        // The arrows are drawn at top - 10 and top + 44 and run 5 rows down, so rows top - 7 and
        // top + 47 are 3 rows into each, at the arrows' centre x 118.
        return ((rgb[(top - 7) * menu.getWidth() + 118] & 0xFFFFFF) == 0xFFFFFF ? 2 : 0)
            | ((rgb[(top + 47) * menu.getWidth() + 118] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0);
    }

    @Test
    public void menuMovesSelectionThenExitEnds() throws Exception {
        final main midlet = Host.start();
        assertTrue(Host.waitFor(() -> Host.shown() instanceof MenuScreen));
        final MenuScreen menu = (MenuScreen)Host.shown();
        assertEquals(1, arrows(menu));
        Host.press(Canvas.DOWN);
        // Key presses go through the host's event queue, so the repaint is waited for.
        assertTrue(Host.waitFor(() -> arrows(menu) == 2));
        // A second DOWN on the last entry is ignored, so one UP is enough to return to Start.
        Host.press(Canvas.DOWN);
        Host.press(Canvas.UP);
        assertTrue(Host.waitFor(() -> arrows(menu) == 1));
        Host.press(Canvas.DOWN);
        Host.press(Canvas.FIRE);
        assertTrue(Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet));
        assertTrue(menu.active);
    }
}
