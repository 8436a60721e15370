// Stand-in for the platformCtl service controller's module: it keeps the services' links and
// resource files in its config folder and starts nothing.
package com.veldetia.installer.ng.ctl.config;

import com.veldetia.skunkworks.installer.InstallerException;
import com.veldetia.skunkworks.installer.ModuleInstaller;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

public class PlatformCtlControlConfig implements ModuleInstaller {

	private final File installationDirectory;

	public PlatformCtlControlConfig(File installationDirectory) {
		this.installationDirectory = installationDirectory;
	}

	@Override
	public void install() throws InstallerException {
		config();
	}

	@Override
	public File getModuleInstallationDirectory() {
		return installationDirectory;
	}

	/**
	 * Makes config/name a symbolic link to target, replacing one of that name.
	 */
	public void createSymlink(String name, File target) throws InstallerException {
		Path link = config().resolve(name);
		try {
			Files.deleteIfExists(link);
			Files.createSymbolicLink(link, target.getAbsoluteFile().toPath());
		} catch (IOException e) {
			throw new InstallerException("Failed to create the link " + link, e);
		}
	}

	/**
	 * Records path, once, in config/resources.
	 */
	public void addResourceFile(String path) throws InstallerException {
		Path resources = config().resolve("resources");
		try {
			if (!Files.exists(resources) || !Files.readAllLines(resources).contains(path)) {
				Files.write(resources, Arrays.asList(path), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
		} catch (IOException e) {
			throw new InstallerException("Failed to record the resource file " + path, e);
		}
	}

	private Path config() throws InstallerException {
		try {
			return Files.createDirectories(new File(installationDirectory, "config").toPath());
		} catch (IOException e) {
			throw new InstallerException("Failed to create the config folder of " + installationDirectory, e);
		}
	}
}
