/*
 * Waits until the info panel's embedded JavaFX page has loaded and has the title "Noticias del
 * Launcher". The page is read on the JavaFX application thread through onFx.
 */
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewsTest {

    @Test
    void newsTabLoadsTheNewsPage(@TempDir File home) throws Exception {
        Launcher launcher = Fixture.start(home);
        JFXPanel panel = Fixture.find(launcher.getUserInterface().getMainPanel().getLinkPanel().getInfoPanel(), JFXPanel.class, p -> true);

        Fixture.await(() -> onFx(() -> {
            // The scene and view may not exist yet. Each null step yields false instead of
            // throwing, so the wait can try again.
            WebView view = panel.getScene() == null ? null : (WebView) panel.getScene().getRoot().lookup(".web-view");
            WebEngine engine = view == null ? null : view.getEngine();
            return engine != null && engine.getLoadWorker().getState() == Worker.State.SUCCEEDED
                    && "Noticias del Launcher".equals(engine.getDocument().getElementsByTagName("title").item(0).getTextContent());
        }));
    }

    /**
     * FutureTask carries the check's result or exception back to the calling thread. A throw, or
     * no answer within 10 seconds, becomes an IllegalStateException rather than false.
     */
    private static boolean onFx(Callable<Boolean> check) {
        FutureTask<Boolean> task = new FutureTask<>(check);
        Platform.runLater(task);
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
