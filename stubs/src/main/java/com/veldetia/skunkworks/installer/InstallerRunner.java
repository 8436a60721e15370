// Stand-in for the installer host's runner: it installs one solution from name=value arguments
// and records each installation for later runs.
package com.veldetia.skunkworks.installer;

import com.veldetia.skunkworks.installer.validation.ValidationResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public final class InstallerRunner {

	private InstallerRunner() {
	}

	/**
	 * Installs the solution with the given name=value parameters and records the installation as
	 * records/<version>.properties. Returns 0 when installed, 1 when a step refused or failed.
	 */
	public static int run(AbstractSolutionInstaller solution, File records, String... arguments) {
		try {
			solution.installationRecords = records;
			for (String argument : arguments) {
				String name = StringUtils.substringBefore(argument, "=");
				for (Field field : solution.getSettableParameters()) {
					if (AbstractSolutionInstaller.sourceParameter(field).equals(name)) {
						solution.parameters.put(field.getName(), StringUtils.substringAfter(argument, "="));
					}
				}
			}
			System.out.println("Solution: " + solution.getArtifact());
			System.out.println("Version info: " + solution.getExtendedVersionInfo());
			solution.checkInstalledVersions();
			solution.setInitialBindingVariables();
			ValidationResult result = solution.validate();
			if (result.isSuccess()) {
				result = solution.preInstallValidate();
			}
			if (!result.isSuccess()) {
				throw new InstallerException(result.getMessage());
			}
			solution.install();

			Properties record = new Properties();
			for (Field field : solution.getSettableParameters()) {
				Object value = solution.valueOf(field);
				if (value != null) {
					record.setProperty(AbstractSolutionInstaller.sourceParameter(field), value.toString());
				}
			}
			records.mkdirs();
			String version = solution.getArtifact().getVersion();
			try (OutputStream out = new FileOutputStream(new File(records, version + ".properties"))) {
				record.store(out, "Parameters of the installation of " + version);
			}
			System.out.println("Installed " + solution.getArtifact());
			return 0;
		} catch (Exception e) {
			System.err.println("Installation failed: " + e.getMessage());
			return 1;
		}
	}
}
