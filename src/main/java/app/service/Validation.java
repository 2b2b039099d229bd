package app.service;

/**
 * Argument checks for the connection code.
 */
public final class Validation {

	private Validation() {}

	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException("null reference");
		}
		return reference;
	}

}
