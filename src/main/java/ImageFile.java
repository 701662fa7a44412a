/*
 * Reads an image file through ImageIO and caches its width and height; a null read result makes
 * the constructor throw IOException, so every built instance holds an image.
 */
import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageFile {
	private Image image;
	private int width = -1, height = -1;
	
	public ImageFile(String file) throws IOException {
		File input = new File(file);
		this.image = ImageIO.read(input);
		
		if (image == null) {
			throw new IOException("No se pudo cargar la imágen seleccionada.");
		}
		width = image.getWidth(null);
		height = image.getHeight(null);
	}
	
	public Image getImage() {
		return image;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
}
