package javax.microedition.lcdui;

/**
 * Run on the UI thread: puts the current Displayable's view on the MIDlet's screen.
 */
final class ShowDisplayTask implements Runnable {
	private final CurrentDisplay display;

	ShowDisplayTask(CurrentDisplay display) {
		this.display = display;
	}

	@Override
	public void run() {
		Displayable shown = CurrentDisplay.currentDisplay;
		display.context.setContentView(shown.getCanvas());
		shown.onShown(true);
	}
}
