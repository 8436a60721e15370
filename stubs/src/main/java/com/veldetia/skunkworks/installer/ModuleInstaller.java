// Stand-in for the installer host: a module that a solution installs.
package com.veldetia.skunkworks.installer;

import java.io.File;

public interface ModuleInstaller {

	void install() throws InstallerException;

	File getModuleInstallationDirectory();
}
