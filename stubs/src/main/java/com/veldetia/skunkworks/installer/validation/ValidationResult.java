// Stand-in for the installer host: the outcome of a validation step.
package com.veldetia.skunkworks.installer.validation;

public class ValidationResult {

	private final String message;
	private final boolean success;

	public ValidationResult(String message, boolean success) {
		this.message = message;
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
