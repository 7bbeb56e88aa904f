/*
 * Draws a two-entry menu and moves a highlighted selection with the up and down keys, without
 * wrapping. FIRE on Start clears active, makes the game screen current and starts a StartupThread
 * for it; FIRE on Exit ends the MIDlet. Arrows above and below the list show whether the selection
 * can still move that way.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Canvas {

    private static final String[] ENTRIES = { "Start", "Exit" };
    /**
     * Cleared only when Start is chosen; Exit leaves it true.
     */
    boolean active = true;
    private final main midlet;
    private final GameScreen canvas;
    private int selected = 0;

    public MenuScreen(final main midlet, final GameScreen canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    protected final void paint(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Entries are centred on x 118, the arrows' centre.
        final int top = this.getHeight() / 2 - 20;
        for (int i = 0; i < ENTRIES.length; ++i) {
            g.setColor(i == this.selected ? 0xFFFF00 : 0xFFFFFF);
            // The selected entry is yellow and wrapped in angle marks; rows are 20 pixels apart,
            // starting at top.
            g.drawString(i == this.selected ? "> " + ENTRIES[i] + " <" : ENTRIES[i], 118, top + i * 20, Graphics.HCENTER | Graphics.TOP);
        }
        if (this.selected > 0) {
            // Direction 0 draws an up arrow and 1 a down arrow; with selection 0 only the down one
            // shows, at top + 2 * 20 + 4 = top + 44.
            ImageLoader.drawArrow(g, 0, top - 10, 0, 0, 0);
        }
        if (this.selected < ENTRIES.length - 1) {
            ImageLoader.drawArrow(g, 0, top + ENTRIES.length * 20 + 4, 1, 0, 0);
        }
    }

    protected final void keyPressed(final int keyCode) {
        final int action = this.getGameAction(keyCode);
        if (action == UP && this.selected > 0) {
            --this.selected;
        }
        else if (action == DOWN && this.selected < ENTRIES.length - 1) {
            ++this.selected;
        }
        else if (action == FIRE && this.selected == 0) {
            this.active = false;
            Display.getDisplay(this.midlet).setCurrent(this.canvas);
            new StartupThread(this.canvas).start();
        }
        else if (action == FIRE) {
            this.midlet.notifyDestroyed();
        }
        this.repaint();
    }

    protected final void hideNotify() {}
}
