/*
 * Turns a 64x32 or 64x64 skin into a 64x64 ARGB image: it copies the input, fills the empty lower
 * half of a 32-high skin with mirrored leg and arm strips, then sets alpha region by region.
 * convertTo64 stores the pixel array and the detected arm type in fields that the private helpers
 * and getSlimArms read, so getSlimArms reflects only the latest call.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class SkinConverter {
	private final int width = 64;
	private final int height = 64;
	
	private int[] pixels;
	
	// El tipo de brazos del skin
	// true = brazos finos (slim), sin píxeles opacos en las columnas 54-55
	// false = brazos normales
	private boolean slimArms;

	public BufferedImage convertTo64(Image input) {
		if (input == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		Graphics g = image.getGraphics();
		g.drawImage(input, 0, 0, null);

		// Alpha is sampled right after the plain copy, before any mirroring, to decide the arm
		// type from columns 54-55 of rows 20-31.
		pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		
		// Verificar el tipo de brazos
		slimArms = !hasOpaque(54, 20, 56, 32);
		
		
		// Convertir a formato 64x64
		if (input.getHeight(null) == 32) {
			// Each destination x range runs backwards (24 to 20) while its source runs forwards (4
			// to 8), so drawImage mirrors the strip horizontally into the lower half.
			g.drawImage(image, 24, 48, 20, 52,  4, 16,  8, 20, null);
			g.drawImage(image, 28, 48, 24, 52,  8, 16, 12, 20, null);
			g.drawImage(image, 20, 52, 16, 64,  8, 20, 12, 32, null);
			g.drawImage(image, 24, 52, 20, 64,  4, 20,  8, 32, null);
			g.drawImage(image, 28, 52, 24, 64,  0, 20,  4, 32, null);
			g.drawImage(image, 32, 52, 28, 64, 12, 20, 16, 32, null);

			if (slimArms) {
				// Slim arms are 3 texels wide, so these rectangles step by 3 (44 to 47, 47 to 50)
				// instead of 4.
				g.drawImage(image, 39, 48, 36, 52, 44, 16, 47, 20, null);
				g.drawImage(image, 42, 48, 39, 52, 47, 16, 50, 20, null);
				g.drawImage(image, 36, 52, 32, 64, 47, 20, 51, 32, null);
				g.drawImage(image, 39, 52, 36, 64, 44, 20, 47, 32, null);
				g.drawImage(image, 43, 52, 39, 64, 40, 20, 44, 32, null);
				g.drawImage(image, 46, 52, 43, 64, 51, 20, 54, 32, null);
			} else {
				g.drawImage(image, 40, 48, 36, 52, 44, 16, 48, 20, null);
				g.drawImage(image, 44, 48, 40, 52, 48, 16, 52, 20, null);
				g.drawImage(image, 36, 52, 32, 64, 48, 20, 52, 32, null);
				g.drawImage(image, 40, 52, 36, 64, 44, 20, 48, 32, null);
				g.drawImage(image, 44, 52, 40, 64, 40, 20, 44, 32, null);
				g.drawImage(image, 48, 52, 44, 64, 52, 20, 56, 32, null);
			}
		}
		
		g.dispose();
		
		pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

		// Base-layer regions get alpha 255; overlay regions go to clearAlpha, which zeroes their
		// alpha only when no pixel in the whole region is below 128.
		fillOpaque( 0,  0, 32, 16);
		clearAlpha(32,  0, 64, 16);
		fillOpaque( 0, 16, slimArms ? 54 : 56, 32);
		clearAlpha( 0, 32, 16, 48);
		clearAlpha(16, 32, 40, 48);
		clearAlpha(40, 32, 56, 48);
		clearAlpha( 0, 48, 16, 64);
		fillOpaque(16, 48, slimArms ? 46 : 48, 64);
		clearAlpha(48, 48, 64, 64);
		
		return image;
	}

	private void clearAlpha(int x1, int y1, int x2, int y2) {
		if (!hasTransparent(x1, y1, x2, y2)) {
			for (int x = x1; x < x2; x++) {
				for (int y = y1; y < y2; y++) {
					pixels[x + y * width] &= 16777215;
				}
			}
		}
	}
	
	private void fillOpaque(int x1, int y1, int x2, int y2) {
		for (int x = x1; x < x2; x++) {
			for (int y = y1; y < y2; y++) {
				pixels[x + y * width] |= 0xFF000000;
			}
		}
	}
	
	private boolean hasTransparent(int x1, int y1, int x2, int y2) {
		for (int x = x1; x < x2; x++) {
			for (int y = y1; y < y2; y++) {
				// Alpha exactly 128 counts as neither transparent here nor opaque in hasOpaque,
				// whose test is above 128.
				if (((pixels[x + y * width] >> 24) & 0xFF) < 128) {
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean hasOpaque(int x1, int y1, int x2, int y2) {
		for (int x = x1; x < x2; x++) {
			for (int y = y1; y < y2; y++) {
				if (((pixels[x + y * width] >> 24) & 0xFF) > 128) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean getSlimArms() {
		return slimArms;
	}
}
