/*
 * Checks ImageLoader: the palette replaces the picture's colours, a missing image gives null and
 * logs its path, and drawArrow points its triangle in each of four directions. The host is started
 * first so the lcdui calls have a running MicroEmulator behind them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageLoaderTest {

    @BeforeClass
    public static void startHost() {
        Host.start();
    }

    @Test
    public void paletteReplacesColoursAndMissingImageIsLogged() {
        final Image image = new ImageLoader().loadImage("/0.png", "/0.pal");
        assertEquals(16, image.getWidth());
        // Pixel 0 is the top-left corner, which must show the palette's blue.
        assertEquals(0x0000FF, Host.pixels(image)[0] & 0xFFFFFF);
        final PrintStream out = System.out;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The auto-flushing stream catches Logger output at once; the finally restores the real
        // standard output even if the assertion fails.
        System.setOut(new PrintStream(log, true));
        try {
            assertNull(new ImageLoader().loadImage("/missing.png", "/0.pal"));
        }
        finally {
            System.setOut(out);
        }
        // The captured text is the failure message, so a miss shows what was logged.
        assertTrue(log.toString(), log.toString().contains("/missing.png"));
    }

    /** Number of white pixels in the column (vertical) or row at x, y, within 12 of the arrow's centre. */
    private static int count(final int[] rgb, final int x, final int y, final boolean vertical) {
        int n = 0;
        for (int i = -6; i <= 6; ++i) {
            // Crops are 40 pixels wide, so point x, y is at y * 40 + x; the 13 samples run from 6
            // before to 6 after it.
            n += (rgb[(vertical ? y + i : y) * 40 + (vertical ? x : x + i)] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        return n;
    }

    @Test
    public void arrowsPointAsTheirDirections() {
        final int[][] rgb = new int[4][];
        for (int dir = 0; dir < 4; ++dir) {
            final Image image = Image.createImage(140, 40);
            final Graphics g = image.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 140, 40);
            ImageLoader.drawArrow(g, 0, 10, dir, 0, 0);
            // Keeps columns 100 to 139, where the arrows are drawn.
            rgb[dir] = new int[40 * 40];
            image.getRGB(rgb[dir], 0, 40, 100, 0, 40, 40);
        }
        // Up: 1 pixel at the top row, 11 at the bottom; down the other way round.
        assertEquals(1, count(rgb[0], 18, 10, false));
        // Arrows drawn at y 10 span rows 10 to 15 in the crop: the tip row has 1 white pixel, the
        // base row 11.
        assertEquals(11, count(rgb[0], 18, 15, false));
        assertEquals(11, count(rgb[1], 18, 10, false));
        assertEquals(1, count(rgb[1], 18, 15, false));
        // Left: 1 pixel in the left column, 11 in the right; right the other way round.
        assertEquals(1, count(rgb[2], 15, 10, true));
        // Sideways arrows sit at columns 15 to 20 (left) or 16 to 21 (right) of the crop, that is
        // x 115 to 121 on the image.
        assertEquals(11, count(rgb[2], 20, 10, true));
        assertEquals(11, count(rgb[3], 16, 10, true));
        assertEquals(1, count(rgb[3], 21, 10, true));
    }
}
