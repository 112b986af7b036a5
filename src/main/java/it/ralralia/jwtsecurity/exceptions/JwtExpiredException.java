/*
 * Checked exception signalling an expired token; being an IOException, it fits the throws clause
 * of servlet filter methods.
 */
package it.ralralia.jwtsecurity.exceptions;

import java.io.IOException;

public class JwtExpiredException extends IOException {

	private static final long serialVersionUID = 1L;

	public JwtExpiredException() {
	}

	public JwtExpiredException(String message) {
		super(message);
	}

}
