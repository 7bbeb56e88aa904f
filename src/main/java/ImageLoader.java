/*
 * Builds images by reading a resource file's bytes, overwriting one stretch of them with bytes
 * taken from a separate palette resource, and decoding the result with Image.createImage.
 * loadImage calls readPaletteImage, which calls readResource for the base bytes, and any failure
 * along that path is logged and becomes a null image. The static drawArrow method stands apart
 * from loading and paints a small white triangle.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {

    public final Image loadImage(final String resourcePath, final String paletteResource) {
        Image image = null;
        try {
            final byte[] data = this.readPaletteImage(resourcePath, paletteResource);
            // If readPaletteImage returned null, data.length throws here and the catch below
            // leaves image null, so callers must handle a null result.
            image = Image.createImage(data, 0, data.length);
        }
        catch (Exception x) {
            Logger.log("getImageWithPalette: " + x + " " + resourcePath);
        }
        return image;
    }
    
    private byte[] readPaletteImage(final String resourcePath, final String paletteResource) {
        // The base bytes are patched in place; if readResource failed and returned null, the first
        // write in the loop throws and this method returns null.
        byte[] bytes = this.readResource(resourcePath);
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(this.getClass().getResourceAsStream(paletteResource));
            final byte[] paletteData = new byte[dis.available()];
            dis.read(paletteData);
            // first byte: offset into the image data, second byte: number of colours
            final int offset = paletteData[0] & 0xFF;
            // The copy moves colorCount * 3 + 4 bytes, read from palette index 2 onward, into the
            // image starting at offset: with offset 10 and 2 colours it writes image indexes 10 to
            // 19 from palette indexes 2 to 11. A range past either array's end throws and the
            // bytes are dropped.
            for (int colorCount = paletteData[1] & 0xFF, j = offset, k = 2; j < offset + colorCount * 3 + 4; ++j, ++k) {
                bytes[j] = paletteData[k];
            }
        }
        catch (Exception x) {
            Logger.log("getImageWithPalette: " + x);
            bytes = null;
        }
        if (dis != null) {
            try {
                dis.close();
            }
            catch (IOException iox) {
                Logger.log("getImageWithPalette - close stream: " + iox);
            }
        }
        return bytes;
    }
    
    private final byte[] readResource(final String path) {
        byte[] bytes = null;
        final int chunk = 256;
        final byte[] buffer = new byte[chunk];
        try {
            final InputStream is = this.getClass().getResourceAsStream(path);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bytesRead;
            // Reads in 256-byte chunks until read reports no more data; a missing resource makes
            // getResourceAsStream return null, so the read throws and the method returns null.
            while ((bytesRead = is.read(buffer)) > 0) {
                baos.write(buffer, 0, bytesRead);
            }
            is.close();
            bytes = baos.toByteArray();
        }
        catch (Exception x) {
            Logger.log("getImageAsBytes: " + x);
        }
        return bytes;
    }

    /**
     * Draws a white six-line triangle whose tip points up (dir 0), down (1), left (2) or right
     * (3); any other dir draws nothing. Each line is 2 pixels longer and starts one pixel earlier,
     * so lengths run 1, 3, up to 11; for dir 0 the rows span y to y+5 and the base covers x 113 to
     * 123, centred on x 118.
     */
    public static void drawArrow(final Graphics g, final int level, final int y, final int dir, final int x1, final int y1) {
        final int sx = 115;
        g.setColor(0xFFFFFF);
        int width = 1;
        int start = 3;
        if (dir == 0) {
            for (int r = 0; r < 6; ++r) {
                g.fillRect(sx + start, y + r, width, 1);
                width += 2;
                --start;
            }
        }
        else if (dir == 1) {
            for (int r = 5; r >= 0; --r) {
                g.fillRect(sx + start, y + r, width, 1);
                width += 2;
                --start;
            }
        }
        else if (dir == 2) {
            // Column x = 115 + r is drawn from y + start - 3 with height width, so the first
            // column is the single pixel at y and the sixth spans y-5 to y+5.
            for (int r = 0; r < 6; ++r) {
                g.fillRect(r + sx, y + start - 3, 1, width);
                width += 2;
                --start;
            }
        }
        else if (dir == 3) {
            // The same columns in reverse order, so the one-pixel tip lands at x 121 and the tall
            // base at x 116.
            for (int r = 6; r > 0; --r) {
                g.fillRect(r + sx, y + start - 3, 1, width);
                width += 2;
                --start;
            }
        }
    }
}
