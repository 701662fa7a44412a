/*
 * Reacts to load-state changes of an EmbeddedWebPanel's engine. For pages whose location contains
 * the checked host substring, it turns JavaScript off. Once such a page loads successfully, every
 * anchor opens its link through OperatingSystem.openLink instead of navigating inside the view.
 * For other pages, JavaScript is turned back on when a load starts running.
 */
import java.net.URI;
import java.net.URISyntaxException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.apache.commons.lang3.StringUtils;

class LoadStateListener implements ChangeListener {
	final EmbeddedWebPanel owner;

	LoadStateListener(EmbeddedWebPanel owner) {
		this.owner = owner;
	}

	@Override
	public void changed(ObservableValue observableValue, Object oldState, Object newState) {
		// Checked on every state change, so script stays disabled throughout the load of such a
		// page.
		if (owner.webEngine.getLocation().contains("tumblr")) {
			owner.webEngine.setJavaScriptEnabled(false);
			if (newState.equals(Worker.State.SUCCEEDED)) {
				// One listener instance is shared by all anchors of the document.
				EventListener listener = new EventListener() {
					@Override
					public void handleEvent(Event evt) {
						if (evt.getTarget() instanceof Element) {
							Element toCheck = (Element) evt.getTarget();
							// Example: a click on an image inside a link targets the image, which
							// has no href, so the loop climbs to the enclosing anchor.
							String href = toCheck.getAttribute("href");
							// Walk up to the nearest ancestor that carries a link
							while (StringUtils.isBlank(href) && toCheck.getParentNode() instanceof Element) {
								toCheck = (Element) toCheck.getParentNode();
								href = toCheck.getAttribute("href");
							}
							// If no ancestor has a link, the event is left alone and normal
							// handling continues.
							if (href != null && href.length() > 0) {
								try {
									URI res = new URI(href);
									OperatingSystem.openLink(res);
								} catch (URISyntaxException ex) {
									// A malformed href is only logged; the default navigation is
									// still prevented below.
									Launcher.getInstance().log("No se pudo abrir el enlace " + href, ex);
								}
								evt.preventDefault();
								evt.stopPropagation();
							}
						}
					}
				};
				Document domDoc = owner.webEngine.getDocument();
				if (domDoc != null) {
					// Only anchors present when loading finished get the listener; elements added
					// later are not covered.
					NodeList anchors = domDoc.getElementsByTagName("a");
					for (int i = 0; i < anchors.getLength(); i++) {
						Node node = anchors.item(i);
						if (node instanceof EventTarget) {
							EventTarget eventTarget = (EventTarget) node;
							eventTarget.addEventListener("click", listener, false);
						}
					}
				}
			}
		} else if (newState.equals(Worker.State.RUNNING)) {
			// Re-enabled at the start of each load of any other page, undoing the disable above.
			owner.webEngine.setJavaScriptEnabled(true);
		}
	}
}
