// Stand-in for the installer host: the calls that its runner makes on a solution.
package com.veldetia.skunkworks.installer;

import java.util.Map;

import com.veldetia.skunkworks.installer.validation.ValidationResult;

import org.sonatype.aether.artifact.Artifact;

public interface SolutionInstaller {

	Artifact getArtifact();

	Map<String, String> getExtendedVersionInfo();

	void checkInstalledVersions() throws InstallerException;

	ValidationResult validate() throws InstallerException;

	ValidationResult preInstallValidate() throws InstallerException;

	void install() throws InstallerException;
}
