package app.event;

/**
 * Receives key presses and releases (libGDX key codes) and text commands from the input mappers.
 */
public interface InputHandler
{
	void onKeyDown(int keyCode);

	void onKeyUp(int keyCode);

	void logMessage(String command);
}
