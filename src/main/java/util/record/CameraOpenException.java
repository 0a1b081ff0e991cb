package util.record;

/**
 * The camera could not be opened: there is no such camera, or opening or setting it up failed.
 */
public class CameraOpenException extends RuntimeException {

	/**
	 * For failures the code finds itself, with no exception beneath them.
	 */
	public CameraOpenException(String message) {
		super(message);
	}

	public CameraOpenException(Throwable cause) {
		super(cause);
	}
}
