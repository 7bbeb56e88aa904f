/*
 * Test classes share this state, so each test sees what earlier tests left behind: the screen
 * shown, the selection, or an ended MIDlet.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet as the phone does, once per test JVM, and drives it through the host. */
final class Host {

    static synchronized main start() {
        // Launches only when no main is current, so calls from every test class reuse one
        // instance.
        if (!(MIDletBridge.getCurrentMIDlet() instanceof main)) {
            Headless.main(new String[] { "--appclassloader", "system", "main" });
        }
        return (main)MIDletBridge.getCurrentMIDlet();
    }

    static Displayable shown() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Waits up to 5 s for the condition, through MicroEmulator's event queue. */
    static boolean waitFor(final java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 100 tries 50 ms apart give the 5 s; the last call reports whether the condition held at
        // the end.
        for (int i = 0; i < 100 && !condition.call(); ++i) {
            Thread.sleep(50L);
        }
        return condition.call();
    }

    static void press(final int gameAction) {
        final Canvas canvas = (Canvas)shown();
        // The key code comes from the canvas itself, so its getGameAction maps it back to the same
        // action.
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().keyPressed(canvas.getKeyCode(gameAction));
    }

    static int[] pixels(final Image image) {
        final int[] rgb = new int[image.getWidth() * image.getHeight()];
        // With the scan length equal to the width the array is row-major: pixel x, y is at y *
        // width + x.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    static Object field(final Object owner, final String name) throws Exception {
        // getDeclaredField searches only the owner's own class, not its superclasses.
        final Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
