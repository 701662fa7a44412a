/*
 * Builds a 64×32 ARGB image from a source image by copying two rectangles to the same positions.
 * The 22×17 block at the origin is always copied. The 24×22 block starting at x 22 is taken from a
 * bundled texture instead when every pixel of that block in the source is white.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;

import javax.imageio.ImageIO;

public class LayerConverter {
    
    private final int skinWidth;
    private final int skinHeight;
    
    public LayerConverter() {
        this.skinWidth = 64;
        this.skinHeight = 32;
    }
    
    public BufferedImage convertSkin(Image image) throws IOException, InterruptedException {
        BufferedImage converted = new BufferedImage(this.skinWidth, this.skinHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = converted.getGraphics();
        graphics.drawImage(image, 0, 0, 22, 17, 0, 0, 22, 17, null);
        // 24 × 22 = 528 ints, one per grabbed pixel, filled row by row with a scan width of 24.
        int[] pixels = new int[528];
        new PixelGrabber(image, 22, 0, 24, 22, pixels, 0, 24).grabPixels();
        // A fully white area is replaced with the default elytra texture
        if (this.isWhite(pixels))
            graphics.drawImage(ImageIO.read(this.getClass().getResource("/textures/elytra.png")), 22, 0, 46, 22, 22, 0, 46, 22, null);
        else
            graphics.drawImage(image, 22, 0, 46, 22, 22, 0, 46, 22, null);
        graphics.dispose();
        return converted;
    }
    
    private boolean isWhite(int[] pixels) {
        for (int pixel : pixels) {
            // Masking drops the alpha byte, so a fully transparent white pixel still counts as
            // white.
            pixel &= 0xffffff;
            if (pixel != 0xffffff)
                return false;
        }
        return true;
    }
    
}
