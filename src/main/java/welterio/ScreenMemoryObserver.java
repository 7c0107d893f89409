package welterio;

// Used by an object (Screen) to watch for changes to the ScreenMemory.
// The ScreenMemory calls these methods after processing each change.
public interface ScreenMemoryObserver
{
	public void screenSizeChanged(ScreenMemory memory);
	/**
	 * Bounds are inclusive logical columns and rows.
	 */
	public void screenChanged(int startX, int startY, int endX, int endY);
	public void screenScrolled(int lines);
	public void screenFormFeeded(int lines);
}
