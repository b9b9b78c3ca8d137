package vn.calridor.util.security;

/**
 * Thrown when a stored value does not match its checksum (it was changed outside the store).
 */
public class InvalidChecksumException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no detail. Callers only learn that the check failed.
	 */
	public InvalidChecksumException() {
		super("Invalid checksum");
	}
}
