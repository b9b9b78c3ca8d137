package vn.calridor.gdx.backends;

/**
 * Thrown when the game has not configured what it uses (see CalridorApplication.onConfig).
 */
public class CalridorException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it; it carries only the message.
	 */
	public CalridorException(String message) {
		super(message);
	}
}
