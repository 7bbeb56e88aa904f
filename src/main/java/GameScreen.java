/*
 * Shows one picture centred on a black canvas and keeps a looping music track playing while the
 * canvas is visible. The constructor sets up the sound player, applyLoadedData stores the picture
 * that loadData builds, and startGame's thread advances the sound queue and repaints every 50 ms.
 * hideNotify stops the music and showNotify queues it again, so hiding and showing the canvas
 * pauses and resumes it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas {

    private final main midlet;
    private final SoundPlayer sound;
    private Image image;

    public GameScreen(final main midlet) {
        this.midlet = midlet;
        // One track, the music: MIDI file /0.mid in slot 0, looping.
        this.sound = new SoundPlayer(1, 1, 2);
        this.sound.setTracks(new byte[] { 0 }, new byte[] { 0 }, new byte[] { 0 }, new byte[] { -1 });
        this.sound.setVolumes(new byte[] { 100 });
        this.sound.resetVolume((byte)0);
    }

    static Image loadData() {
        return new ImageLoader().loadImage("/0.png", "/0.pal");
    }

    final void applyLoadedData(final Image image) {
        this.image = image;
    }

    static void startGame(final GameScreen screen) {
        new Thread() {
            public void run() {
                while (true) {
                    // Each pass lets the player take its next queued step before the frame is
                    // redrawn; an interrupt is swallowed and only shortens that one pause.
                    screen.sound.update();
                    screen.repaint();
                    try {
                        Thread.sleep(50L);
                    }
                    catch (InterruptedException x) {}
                }
            }
        }.start();
    }

    protected final void paint(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Until applyLoadedData has run the field is null, and each paint leaves only the black
        // fill.
        if (this.image != null) {
            g.drawImage(this.image, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    protected final void hideNotify() {
        this.sound.stopAll();
    }

    protected final void showNotify() {
        // Queued behind the host's pending events: on resume MicroEmulator shows the screen again
        // and only then hides it, and that hideNotify would stop the music and empty the queue.
        Display.getDisplay(this.midlet).callSerially(new Runnable() {
            public void run() {
                // enqueueIfIdle adds track 0 only when its slot is not already playing, so a show
                // while the music runs queues nothing.
                GameScreen.this.sound.enqueueIfIdle((byte)0);
            }
        });
    }
}
