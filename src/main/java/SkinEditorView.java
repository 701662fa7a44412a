import java.awt.Component;
import java.awt.Dimension;

/**
 * Surface a screen shows: the page it loads, its panel and the panel's size.
 */
public interface SkinEditorView {
	public void loadUrl(String url);
	public Component getPanel();
	public void setPanelSize(Dimension size);
}
