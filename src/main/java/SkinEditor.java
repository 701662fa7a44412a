/*
 * Keeps one player's editable name, skin, cape and arm model, loaded from a remote profile service
 * or from local files, draws front and back previews of it, and posts the edits back. loadProfile
 * must run first: it sets the name and tokens and resets the four change flags that loaders,
 * setters and removers raise and that save clears after an accepted reply. Both render methods
 * paint parts one pixel per texel onto a 16- or 14-wide, 32-high canvas, then scale it to 192
 * high.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;

import javax.imageio.ImageIO;
import java.util.Base64;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class SkinEditor {
	/**
	 * Canvas widths are arm + body + arm, 4+8+4 = 16 wide or 3+8+3 = 14 slim; the height 32 is
	 * head 8 + body 12 + legs 12.
	 */
	private final int wideWidth = 16;
	private final int slimWidth = 14;
	private final int skinHeight = 32;
	private final int capeWidth = 10;
	private final int capeHeight = 16;
	
	private String username;
	private String accessToken;
	private String clientToken;
	private BufferedImage skinImage;
	private BufferedImage capeImage;
	/**
	 * Set by loadProfile, loadSkin or setSlim; only setSlim raises slimChanged.
	 */
	private boolean slim;
	
	// Cambios
	private boolean nameChanged;
	private boolean skinChanged;
	private boolean capeChanged;
	private boolean slimChanged;
	
	private final Gson gson = new Gson();
	
	public SkinEditor() {
		
	}

	/**
	 * Replaces the editor state: stores name and tokens, clears every change flag, fetches the
	 * profile JSON for profileId and downloads the skin and cape it points to. The arm model comes
	 * from the JSON, not from the skin pixels. If a later step throws, fields already set keep
	 * their new values.
	 */
	public void loadProfile(String username, String profileId, String accessToken, String clientToken) throws IOException, JsonParseException {
		if (username == null || username.isEmpty()) {
			throw new IOException("El nombre no puede ser nulo ni vacío.");
		}
		this.username = username;
		this.accessToken = accessToken;
		this.clientToken = clientToken;
		nameChanged = false;
		skinChanged = false;
		capeChanged = false;
		slimChanged = false;
		
		String json = HttpUtil.fetch(HttpUtil.toUrl("https://api.skins.example/mc/profile/" + profileId), Launcher.getInstance().getUserAgent());
		// Gson returns null for an empty body, which is reported here as a failed profile fetch.
		ProfileResponse profile = gson.fromJson(json, ProfileResponse.class);
		
		if (profile == null) {
			throw new IOException("No se pudo obtener la información del perfil.");
		}
		
		ProfileResponse.TextureInfo textures = profile.getTextures();
		String skinUrl = textures.getSkinUrl();
		String capeUrl = textures.getCapeUrl();
		slim = textures.isSlim();
		
		// Without a skin or cape URL the profile has none.
		skinImage = null;
		capeImage = null;
		if (skinUrl != null && !skinUrl.isEmpty()) {
			try {
				// The skin is normalised to 64x64; if ImageIO finds no reader it returns null and
				// convertTo64 passes that null on, leaving the profile without a skin.
				skinImage = new SkinConverter().convertTo64(ImageIO.read(new URL(skinUrl)));
			} catch (IOException e) {
				// Si no hay skin, establezco un skin por defecto
				if (e.getCause() instanceof FileNotFoundException) {
					skinImage = null;
				} else {
					// Only a missing-file cause is treated as no skin; any other read error
					// propagates.
					throw e;
				}
			}
		}
		
		if (capeUrl != null && !capeUrl.isEmpty()) {
			try {
				// The cape is stored as downloaded, without the LayerConverter pass that loadCape
				// applies.
				capeImage = ImageIO.read(new URL(capeUrl));
			} catch (IOException e) {
				// Si no hay capa, me aseguro de que se muestre una capa vacía
				if (e.getCause() instanceof FileNotFoundException) {
					capeImage = null;
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * A null file is ignored; files over 24 * 1024 = 24576 bytes are refused before decoding, and
	 * only 64x32 or 64x64 images pass. slim is replaced by the detected arm type without raising
	 * slimChanged.
	 */
	public void loadSkin(File file) throws IOException {
		if (file == null) {
			return;
		}
		// Verificar peso del archivo
		if (file.length() > (24 * 1024)) {
			throw new IOException("El peso del archivo no debe superar los 24KB.");
		}
		ImageFile imageFile = new ImageFile(file.getAbsolutePath());

		if (imageFile.getWidth() == 64 && (imageFile.getHeight() == 32 || imageFile.getHeight() == 64)) {
			SkinConverter converter = new SkinConverter();
			skinImage = converter.convertTo64(imageFile.getImage());
			slim = converter.getSlimArms();
			skinChanged = true;
		} else {
			throw new IOException("El skin seleccionado no es un skin válido.");
		}
	}

	/**
	 * Same null and 24576-byte checks as loadSkin, but only a 64x32 image is accepted, and any
	 * decoding failure becomes one generic IOException message.
	 */
	public void loadCape(File file) throws IOException, InterruptedException {
		if (file == null) {
			return;
		}
		// Verificar peso del archivo
		if (file.length() > (24 * 1024)) {
			throw new IOException("El peso del archivo no debe superar los 24KB.");
		}
		
		ImageFile imageFile;
		try {
			imageFile = new ImageFile(file.getAbsolutePath());
		} catch (IOException e) {
			throw new IOException("Excepción inesperada al intentar cargar la capa seleccionada.");
		}

		if (imageFile.getWidth() == 64 && imageFile.getHeight() == 32) {
			LayerConverter converter = new LayerConverter();
			capeImage = converter.convertSkin(imageFile.getImage());
			capeChanged = true;
		} else {
			throw new IOException("La capa seleccionada no es una capa válida.");
		}
	}

	/**
	 * Renders the front of the player skin
	 */
	public BufferedImage renderFront(boolean renderCape, boolean renderElytra, boolean applyClassic) throws IOException {
		BufferedImage skin = skinImage;
		if (skin == null) {
			skin = ImageIO.read(getClass().getResource("/textures/steve.png"));
		}
		
		BufferedImage image;
		// applyClassic forces the wide layout and also sends a 64-high skin through the 32-high
		// branch below.
		boolean slim = this.slim && !applyClassic;
		image = new BufferedImage(slim ? slimWidth : wideWidth, skinHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		// Drawn first, so body parts painted afterwards cover it where they overlap; centred at x
		// = (16 - 10) / 2 = 3 wide or 2 slim, from the shoulder row y = 8.
		if (renderCape && hasCape() && !renderElytra) {
			BufferedImage cape = getCapeBack();
			if (cape != null) {
				g.drawImage(cape, null, (image.getWidth() - cape.getWidth()) / 2, 8);
			}
		}
		
		// Arm width shifts head, body and legs right; slim arm = 3 puts the head at x 3 to 11 and
		// the left arm at 11 to 14.
		int arm = slim ? 3 : 4;
		// The 32-high layout has one arm and one leg texture, so the other limb is a
		// flipHorizontal copy of it, and only the head overlay is drawn.
		if (skin.getHeight() == 32 || (applyClassic && skin.getHeight() == 64)) {
			g.drawImage(skin, 4, 0, 12, 8, 8, 8, 16, 16, null); // Head
			g.drawImage(skin, 4, 8, 12, 20, 20, 20, 28, 32, null); // Body
			g.drawImage(skin, 0, 8, 4, 20, 44, 20, 48, 32, null); // Right arm
			g.drawImage(flipHorizontal(skin.getSubimage(44, 20, 4, 12)), null, 12, 8);
			g.drawImage(skin, 4, 20, 8, 32, 4, 20, 8, 32, null); // Right leg
			g.drawImage(flipHorizontal(skin.getSubimage(4, 20, 4, 12)), null, 8, 20);
			if (skin.getColorModel().hasAlpha()) {
				g.drawImage(skin, 4, 0, 12, 8, 40, 8, 48, 16, null);
			}
		} else if (skin.getHeight() == 64) {
			g.drawImage(skin, 0 + arm, 0, 8 + arm, 8, 8, 8, 16, 16, null); // Head
			g.drawImage(skin, 0 + arm, 8, 8 + arm, 20, 20, 20, 28, 32, null); // Body
			g.drawImage(skin, 0, 8, 0 + arm, 20, 44, 20, 44 + arm, 32, null); // Right arm
			
			// In the 64-high layout each left limb has its own texels in rows 52-64 rather than a
			// mirrored copy.
			g.drawImage(skin, 0 + arm + 8, 8, 8 + 2 * arm, 20, 36, 52, 36 + arm, 64, null); // Left arm
			g.drawImage(skin, 0 + arm, 20, 4 + arm, 32, 4, 20, 8, 32, null); // Right leg
			g.drawImage(skin, 4 + arm, 20, 8 + arm, 32, 20, 52, 24, 64, null); // Left leg
			if (skin.getColorModel().hasAlpha()) {
				g.drawImage(skin, 0 + arm, 0, 8 + arm, 8, 40, 8, 48, 16, null); // Head overlay
				g.drawImage(skin, 0 + arm, 8, 8 + arm, 20, 20, 36, 28, 48, null); // Body overlay
				g.drawImage(skin, 0, 8, 0 + arm, 20, 44, 36, 44 + arm, 48, null); // Right arm overlay
				g.drawImage(skin, 0 + arm + 8, 8, 8 + 2 * arm, 20, 52, 52, 52 + arm, 64, null); // Left arm overlay
				g.drawImage(skin, 0 + arm, 20, 4 + arm, 32, 4, 36, 8, 48, null); // Right leg overlay
				g.drawImage(skin, 4 + arm, 20, 8 + arm, 32, 4, 52, 8, 64, null); // Left leg overlay
			}
		}
		g.dispose();
		
		
		int height = 192;
		// Width keeps the canvas ratio, 16 / 32 * 192 = 96 or 14 / 32 * 192 = 84; the output
		// canvas is 5 pixels taller than the drawing, leaving transparent rows at the bottom.
		int width = (int) (((float) image.getWidth() / image.getHeight()) * height);
		image = resizeImage(image, width, height, width, height + 5);

		if (renderElytra) {
			BufferedImage left = getElytraLeft();
			BufferedImage right = getElytraRight();
			
			// Both wing pairs shrink by 20 in each size, 136 x 157 to 116 x 137, and the combined
			// canvas takes the right pair's width.
			left = scaleImage(left, left.getWidth() - 20, left.getHeight() - 20);
			right = scaleImage(right, right.getWidth() - 20, right.getHeight() - 20);
			
			BufferedImage combined = new BufferedImage(right.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
			g = combined.createGraphics();
			
			// y = (192 / 32) * 8 - 7 = 41, seven pixels above the bottom of the 48-pixel head;
			// wings go down before the body so the body stays on top.
			int y = ((height / skinHeight) * 8) - 7;
			g.drawImage(left, null, (combined.getWidth() - left.getWidth()) / 2, y);
			g.drawImage(right, null, (combined.getWidth() - right.getWidth()) / 2, y);
			g.drawImage(image, null, (combined.getWidth() - image.getWidth()) / 2, 0);
			g.dispose();
			
			return combined;
		}
		return image;
	}
	
	
	/**
	 * Renders the back of the player skin
	 */
	public BufferedImage renderBack(boolean renderCape, boolean renderElytra, boolean applyClassic) throws IOException {
		BufferedImage skin = skinImage;
		if (skin == null) {
			skin = ImageIO.read(getClass().getResource("/textures/steve.png"));
		}
		
		BufferedImage image;
		boolean slim = this.slim && !applyClassic;
		image = new BufferedImage(slim ? slimWidth : wideWidth, skinHeight, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g = image.createGraphics();
		g.drawImage(skin, 0, 8, 16, 12, new Color(0), null);
		
		int arm = slim ? 3 : 4;
		// The back view reads back faces (head from x 24, body from x 32) and puts the arm texture
		// on the canvas's right with its mirrored copy on the left.
		if (skin.getHeight() == 32 || (applyClassic && skin.getHeight() == 64)) {
			g.drawImage(skin, 4, 0, 12, 8, 24, 8, 32, 16, null); // Head
			g.drawImage(skin, 4, 8, 12, 20, 32, 20, 40, 32, null); // Body
			g.drawImage(skin, 12, 8, 16, 20, 52, 20, 56, 32, null); // Right arm
			g.drawImage(flipHorizontal(skin.getSubimage(52, 20, 4, 12)), null, 0, 8);
			g.drawImage(skin, 8, 20, 12, 32, 12, 20, 16, 32, null); // Left leg
			g.drawImage(flipHorizontal(skin.getSubimage(12, 20, 4, 12)), null, 4, 20);
			if (skin.getColorModel().hasAlpha()) {
				g.drawImage(skin, 4, 0, 12, 8, 56, 8, 64, 16, null);
			}
		} else if (skin.getHeight() == 64) {
			g.drawImage(skin, 0 + arm, 0, 8 + arm, 8, 24, 8, 32, 16, null); // Head
			g.drawImage(skin, 0 + arm, 8, 8 + arm, 20, 32, 20, 40, 32, null); // Body
			// Back arm faces start at 48 + arm and 40 + arm, so 52 and 44 wide, 51 and 43 slim.
			g.drawImage(skin, 8 + arm, 8, 8 + 2 * arm, 20, 48 + arm, 20, 48 + 2 * arm, 32, null); // Right arm
			g.drawImage(skin, 0, 8, 0 + arm, 20, 40 + arm, 52, 40 + 2 * arm, 64, null); // Left arm
			g.drawImage(skin, 0 + arm + 4, 20, 8 + arm, 32, 12, 20, 16, 32, null); // Left leg
			g.drawImage(skin, 0 + arm, 20, 4 + arm, 32, 28, 52, 32, 64, null); // Right leg
			if (skin.getColorModel().hasAlpha()) {
				g.drawImage(skin, 0 + arm, 0, 8 + arm, 8, 56, 8, 64, 16, null); // Head overlay
				g.drawImage(skin, 0 + arm, 8, 8 + arm, 20, 32, 36, 40, 48, null); // Body overlay
				g.drawImage(skin, 8 + arm, 8, 8 + 2 * arm, 20, 48 + arm, 36, 48 + 2 * arm, 48, null); // Right arm overlay
				g.drawImage(skin, 0, 8, 0 + arm, 20, 56 + arm, 52, 56 + 2 * arm, 64, null); // Left arm overlay
				g.drawImage(skin, 0 + arm + 4, 20, 8 + arm, 32, 12, 36, 16, 48, null); // Left leg overlay
				g.drawImage(skin, 0 + arm, 20, 4 + arm, 32, 12, 52, 16, 64, null); // Right leg overlay
			}
		}
		
		// Drawn last, so on the back the cape covers the body, using the texels getCapeFront cuts
		// out.
		if (renderCape && hasCape() && !renderElytra) {
			BufferedImage cape = getCapeFront();
			if (cape != null) {
				g.drawImage(cape, null, (image.getWidth() - cape.getWidth()) / 2, 8);
			}
		}
		g.dispose();
		
		int height = 192;
		int width = (int) (((float) image.getWidth() / image.getHeight()) * height);
		image = resizeImage(image, width, height, width, height + 5);

		// The wing pair stays full size (136 wide) and is drawn after the body, so it covers the
		// body; only the left pair is used.
		if (renderElytra) {
			BufferedImage left = getElytraLeft();
			
			BufferedImage combined = new BufferedImage(left.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
			g = combined.createGraphics();
			
			g.drawImage(image, null, (combined.getWidth() - image.getWidth()) / 2, 0);
			
			int y = ((height / skinHeight) * 8) - 7;
			g.drawImage(left, null, (combined.getWidth() - left.getWidth()) / 2, y);
			g.dispose();
			
			return combined;
		}
		return image;
	}

	public BufferedImage getCapeFront() {
		BufferedImage cape = capeImage;
		if (cape == null) {
			return null;
		}
		// Copies the 10x16 block from (1,1) to (11,17) one pixel per texel; getCapeBack reads the
		// block from x 12 to 22.
		BufferedImage image = new BufferedImage(capeWidth, capeHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(cape, 0, 0, capeWidth, capeHeight, 1, 1, 11, 17, null);
		g.dispose();
		return image;
	}
	
	public BufferedImage getCapeBack() {
		BufferedImage cape = capeImage;
		if (cape == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(capeWidth, capeHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(cape, 0, 0, capeWidth, capeHeight, capeWidth + 2, 1, 22, 17, null);
		g.dispose();
		return image;
	}
	
	/**
	 * Cuts the 10x20 block at (36,2) from the cape, or from the bundled elytra texture without
	 * one, so that texture must be at least 46 wide and 22 high; getElytraRight reads (24,2)
	 * instead.
	 */
	public BufferedImage getElytraLeft() throws IOException {
		BufferedImage cape = capeImage;
		if (cape == null) {
			cape = ImageIO.read(getClass().getResource("/textures/elytra.png"));
		}

		int scale = 144;
		// Scaled to 72 x 144 and rotated 14 degrees, the bounding box is floor(72 cos + 144 sin) =
		// 104 wide and floor(144 cos + 72 sin) = 157 high.
		BufferedImage image = rotateImage(scaleImage(cape.getSubimage(36, 2, 10, 20), scale / 2, scale), Math.toRadians(14));
		
		// The mirror with its left 36 columns cut (68 wide) is placed at x 68 of a 136-wide
		// canvas, over the unmirrored wing spanning 0 to 104.
		BufferedImage overlay = flipHorizontal(image).getSubimage(36, 0, image.getWidth() - 36, image.getHeight());
		
		int width = overlay.getWidth() * 2;
		int height = overlay.getHeight();
		BufferedImage combined = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D g = combined.createGraphics();
		int x = width / 2;
		g.drawImage(image, null, x - overlay.getWidth(), 0);
		g.drawImage(overlay, null, x, 0);
		g.dispose();
		
		return combined;
	}
	
	public BufferedImage getElytraRight() throws IOException {
		BufferedImage cape = capeImage;
		if (cape == null) {
			cape = ImageIO.read(getClass().getResource("/textures/elytra.png"));
		}

		int scale = 144;
		BufferedImage image = rotateImage(scaleImage(cape.getSubimage(24, 2, 10, 20), scale / 2, scale), Math.toRadians(14));
		
		BufferedImage overlay = flipHorizontal(image).getSubimage(36, 0, image.getWidth() - 36, image.getHeight());
		
		int width = overlay.getWidth() * 2;
		int height = overlay.getHeight();
		BufferedImage combined = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D g = combined.createGraphics();
		int x = width / 2;
		g.drawImage(image, null, x - overlay.getWidth(), 0);
		g.drawImage(overlay, null, x, 0);
		g.dispose();
		
		return combined;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) throws IOException {
		// Accepts 3 to 16 letters, digits, '?', '_' or '-', else throws IOException; loadProfile
		// must have set a name first, and an unchanged name raises no flag.
		if (username.matches("^[a-zA-Z0-9?_-]{3,16}$")) {
			if (!this.username.equals(username)) {
				this.username = username;
				nameChanged = true;
			}
		} else {
			throw new IOException("El nombre ingresado no es válido.");
		}
	}
	
	// Eliminar skin
	public void removeSkin() {
		// Rendering then falls back to the default texture, and save sends the removal marker
		// instead of image data.
		skinImage = null;
		skinChanged = true;
	}
	
	// Eliminar capa
	public void removeCape() {
		capeImage = null;
		capeChanged = true;
	}
	
	// Verificar si tiene skin
	public boolean hasSkin() {
		return skinImage != null;
	}
	
	// Verificar si tiene capa
	public boolean hasCape() {
		return capeImage != null;
	}
	
	public boolean getSlim() {
		return slim;
	}
	
	public void setSlim(boolean value) {
		if (slim != value) {
			slim = value;
			slimChanged = true;
		}
	}
	
	// Verificar si tiene cambios
	public boolean hasChanges() {
		return nameChanged || skinChanged || capeChanged || slimChanged;
	}
	
	// Verificar si cambió el nombre del usuario
	public boolean isNameChanged() {
		return nameChanged;
	}
	
	// Guardar cambios
	public void save() throws IOException {
		UpdateResponse response;
		try {
			URL url = HttpUtil.toUrl("https://api.skins.example/mc/profile/update.php");
			ProfileUpdateRequest request = new ProfileUpdateRequest();
			request.setAccessToken(accessToken);
			request.setClientToken(clientToken);
			// The model is sent on every save, slim or an empty string for wide arms; a present
			// image goes as Base64 PNG, a removed one as a fixed marker string.
			request.setModel(slim ? "slim" : "");
			if (nameChanged) {
				request.setName(username);
			}
			if (skinChanged) {
				if (skinImage != null) {
					request.setSkin(toBase64(skinImage));
				} else {
					request.setSkin("%$0$%");
				}
			}
			if (capeChanged) {
				if (capeImage != null) {
					request.setCape(toBase64(capeImage));
				} else {
					request.setCape("%$0$%");
				}
			}
			String json = HttpUtil.post(url, gson.toJson(request), Proxy.NO_PROXY, "application/json", true);
			response = gson.fromJson(json, UpdateResponse.class);
		} catch (IOException | JsonParseException e) {
			// Any transport or parse failure becomes one generic message; a null reply, as Gson
			// gives for an empty body, counts as accepted.
			throw new IOException("Excepción inesperada mientras se guardaban los datos.");
		}
		
		if (response != null && response.errorMessage != null) {
			// A server error message aborts with that text and keeps every change flag set.
			throw new IOException(response.errorMessage);
		}
		// Flags are cleared only once the reply accepts the changes, so a refused save can still be
		// discarded or saved again.
		nameChanged = false;
		skinChanged = false;
		capeChanged = false;
		slimChanged = false;
	}
	
	private BufferedImage rotateImage(BufferedImage source, double angle) {
	    double sin = Math.abs(Math.sin(angle)), cos = Math.abs(Math.cos(angle));
	    int w = source.getWidth();
	    int h = source.getHeight();
	    int newWidth = (int) Math.floor(w * cos + h * sin);
	    int newHeight = (int) Math.floor(h * cos + w * sin);
	    
	    BufferedImage result = getDefaultGraphicsConfig().
	    		createCompatibleImage(newWidth, newHeight, Transparency.TRANSLUCENT);
	    Graphics2D g = result.createGraphics();
	    
	    // Shifting by half the growth, (104 - 72) / 2 = 16 and (157 - 144) / 2 = 6, and rotating
	    // about the source centre keeps the rotated image inside the box.
	    g.translate((newWidth - w) / 2, (newHeight - h) / 2);
	    g.rotate(angle, w / 2, h / 2);
	    g.drawRenderedImage(source, null);
	    g.dispose();
	    return result;
	}
	
	private GraphicsConfiguration getDefaultGraphicsConfig() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().
				getDefaultScreenDevice().
				getDefaultConfiguration();
	}
	
	private BufferedImage flipHorizontal(BufferedImage image) {
		AffineTransform tx = AffineTransform.getScaleInstance(-1.0, 1.0);
		// Scaling by -1 then translating by -width maps x to width - x, keeping the mirror in
		// 0..width; filter with a null destination creates a new image.
		tx.translate(-image.getWidth(null), 0);
		
		AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
		return op.filter(image, null);
	}
	
	/**
	 * Escala una imagen <code>image</code> al tamaño <code>(sx, sy)</code>
	 */
	private BufferedImage scaleImage(BufferedImage image, int sx, int sy) {
		return resizeImage(image, sx, sy, sx, sy);
	}
	
	private BufferedImage resizeImage(BufferedImage image, int sx, int sy, int dx, int dy) {
		BufferedImage out = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g = out.createGraphics();
    	// Nearest-neighbour keeps each texel a sharp block when enlarged, as in 16 x 32 to 96 x
    	// 192; the image fills sx x sy at the top left and any extra canvas stays transparent.
    	g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    	g.drawImage(image, 0, 0, sx, sy, null);
    	g.dispose();
    	return out;
	}
	
	private String toBase64(BufferedImage image) throws IOException {
		try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
			ImageIO.write(image, "png", stream);
			return Base64.getEncoder().encodeToString(stream.toByteArray());
		}
	}
}
