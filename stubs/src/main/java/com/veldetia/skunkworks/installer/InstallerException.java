// Stand-in for the installer host: the failure of an installation step.
package com.veldetia.skunkworks.installer;

public class InstallerException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstallerException(String message) {
		super(message);
	}

	public InstallerException(String message, Throwable cause) {
		super(message, cause);
	}
}
