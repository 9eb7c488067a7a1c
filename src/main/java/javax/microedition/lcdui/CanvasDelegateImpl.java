/*
 * Answers the Displayable's size and redraw requests from a single CanvasView, which each method
 * reaches through getCanvas.
 */
package javax.microedition.lcdui;

import com.solsatra.android.wrapper.AppContext;

/**
 * Creates the Displayable's view on first use, in the wrapper's context.
 */
final class CanvasDelegateImpl implements CanvasDelegate {
	private final Displayable displayable;
	private CanvasView view;

	CanvasDelegateImpl(Displayable displayable) {
		this.displayable = displayable;
	}

	@Override
	public CanvasView getCanvas() {
		if (view == null) {
			view = new CanvasView(AppContext.getContext(), displayable);
		}
		return view;
	}

	@Override
	public int getWidth() {
		// Before the view is laid out, View.getWidth returns 0.
		return getCanvas().getWidth();
	}

	@Override
	public int getHeight() {
		return getCanvas().getHeight();
	}

	@Override
	public void postInvalidate() {
		// A redraw goes to the view's requestRender.
		getCanvas().requestRender();
	}
}
