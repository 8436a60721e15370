// Stand-in for the installer host: an action that a solution registers around a module.
package com.veldetia.skunkworks.installer;

public interface ModuleAction {

	void beforeModule(Class<? extends ModuleInstaller> moduleInterface, SolutionInstaller installer)
			throws InstallerException;

	void afterModule(Class<? extends ModuleInstaller> moduleInterface, SolutionInstaller installer)
			throws InstallerException;
}
