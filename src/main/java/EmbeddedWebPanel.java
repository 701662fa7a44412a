/*
 * Shows web pages inside a Swing component by hosting a JavaFX WebView in a JFXPanel. The view and
 * engine are created asynchronously on the JavaFX thread. URL and size requests made before that
 * are remembered in fields under a shared lock and applied once creation finishes. Page loads are
 * observed by LoadStateListener, which reads the engine held here.
 */
import java.awt.Component;
import java.awt.Dimension;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class EmbeddedWebPanel implements SkinEditorView {

	/**
	 * Guards pendingUrl, size, webView and webEngine between the calling thread and the JavaFX
	 * thread.
	 */
	final Object lock = new Object();
	final JFXPanel panel = new JFXPanel();
	String pendingUrl;
	Dimension size;
	WebView webView;
	WebEngine webEngine;

	public EmbeddedWebPanel() {
		// Construction only schedules building the view on the JavaFX thread; the view and engine
		// fields stay null until this task runs.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				Group group = new Group();
				Scene scene = new Scene(group);
				panel.setScene(scene);
				synchronized (lock) {
					EmbeddedWebPanel.this.webView = new WebView();
					EmbeddedWebPanel.this.webView.setContextMenuEnabled(false);
					// Replays a size that was set before the view existed.
					if (EmbeddedWebPanel.this.size != null) {
						setPanelSize(EmbeddedWebPanel.this.size);
					}
					EmbeddedWebPanel.this.webEngine = webView.getEngine();
					EmbeddedWebPanel.this.webView.setVisible(true);
					EmbeddedWebPanel.this.webEngine.setJavaScriptEnabled(true);
					EmbeddedWebPanel.this.webEngine.getLoadWorker().stateProperty().addListener(
						new LoadStateListener(EmbeddedWebPanel.this));
					// Replays a URL requested before the engine existed; loadUrl itself schedules
					// another JavaFX task.
					if (EmbeddedWebPanel.this.pendingUrl != null) {
						loadUrl(pendingUrl);
					}
				}
				group.getChildren().add(EmbeddedWebPanel.this.webView);
			}
		});
	}

	@Override
	public void loadUrl(String url) {
		synchronized (lock) {
			// Stored even when the engine is ready, so the latest URL wins if initialization is
			// still pending.
			this.pendingUrl = url;
			if (this.webEngine != null) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						EmbeddedWebPanel.this.webEngine.load(url);
					}
				});
			}
		}
	}

	@Override
	public Component getPanel() {
		return panel;
	}

	@Override
	public void setPanelSize(Dimension size) {
		synchronized (lock) {
			this.size = size;
			if (this.webView != null) {
				// Min, max and preferred sizes are all set so the view keeps exactly this size.
				this.webView.setMinSize(size.getWidth(), size.getHeight());
				this.webView.setMaxSize(size.getWidth(), size.getHeight());
				this.webView.setPrefSize(size.getWidth(), size.getHeight());
			}
		}
	}

}
