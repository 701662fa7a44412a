import java.awt.Component;
import java.awt.Dimension;

/**
 * Surface a skin editor screen shows: its title, its panel and the panel's size.
 */
public interface SkinEditorView {
	public void setTitle(String title);
	public Component getPanel();
	public void setPanelSize(Dimension size);
}
