package javax.microedition.lcdui;

/**
 * What a Displayable asks of the view that shows it.
 */
interface CanvasDelegate {
	CanvasView getCanvas();

	int getWidth();

	int getHeight();

	void postInvalidate();
}
