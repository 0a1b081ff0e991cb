package util.record;

/**
 * The camera is held by another app (or another user of this one).
 */
public class CameraBusyException extends RuntimeException {

	/**
	 * Keeps the failure from Camera.open as the cause, so its message and stack stay with it.
	 */
	public CameraBusyException(Throwable cause) {
		super(cause);
	}
}
