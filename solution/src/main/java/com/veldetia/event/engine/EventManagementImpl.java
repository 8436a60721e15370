/*
 * Installs the event management module. The solution hands parameter values into its public value
 * fields before install() runs. install() turns those fields into a token map and extracts the env
 * file and four control files into the installation directory with it. Then it sets the public
 * File fields to the extracted paths. Those File fields are null until install() returns normally.
 */
package com.veldetia.event.engine;

import com.veldetia.event.util.EventManagementCommonUtil;
import com.veldetia.event.util.ExtractedFileDesc;
import com.veldetia.event.util.FileExtraction;
import com.veldetia.skunkworks.installer.InstallerException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class EventManagementImpl implements EventManagement {

	// Handed by the solution's parameter bindings.
	public Integer ad19Port;
	public Integer em10Port;
	public String databaseType;
	public String jdbcHost;
	public Integer jdbcPort;
	public String jdbcUser;
	public String jdbcPass;
	public String jdbcServiceName;
	public String databaseName;
	public String jdbcProperties;
	/**
	 * Joined into one comma-separated token.
	 */
	public List<String> supportedDBDrivers;

	// Set by install() to what it extracted.
	public File envFile;
	/**
	 * Each of these File fields names a file in the installation directory, set only after
	 * extraction succeeds.
	 */
	public File emControlExecutable;
	public File dbWatchControlExecutable;
	public File dfWatchControlExecutable;
	public File psWatchControlExecutable;

	/**
	 * Fixed at construction; the solution places it under the install folder.
	 */
	private final File installationDirectory;

	public EventManagementImpl(File installationDirectory) {
		this.installationDirectory = installationDirectory;
	}

	/**
	 * Extracts the env file, holding the handed values, and one control executable for the engine
	 * and each of its three watchers into the installation directory.
	 */
	@Override
	public void install() throws InstallerException {
		Map<String, String> tokens = new HashMap<String, String>();
		// ObjectUtils.toString turns a field that was never handed into "" rather than "null". For
		// example, a db2 install leaves jdbcServiceName empty.
		tokens.put("ad19Port", ObjectUtils.toString(ad19Port));
		tokens.put("em10Port", ObjectUtils.toString(em10Port));
		tokens.put("databaseType", ObjectUtils.toString(databaseType));
		tokens.put("jdbcHost", ObjectUtils.toString(jdbcHost));
		tokens.put("jdbcPort", ObjectUtils.toString(jdbcPort));
		tokens.put("jdbcUser", ObjectUtils.toString(jdbcUser));
		tokens.put("jdbcPass", ObjectUtils.toString(jdbcPass));
		tokens.put("jdbcServiceName", ObjectUtils.toString(jdbcServiceName));
		tokens.put("databaseName", ObjectUtils.toString(databaseName));
		tokens.put("jdbcProperties", ObjectUtils.toString(jdbcProperties));
		tokens.put("supportedDBDrivers", StringUtils.join(supportedDBDrivers, ","));

		// The folder is created first so the extraction has somewhere to write; mkdirs returning
		// false for an existing folder is ignored.
		installationDirectory.mkdirs();
		try {
			EventManagementCommonUtil.extractFile(getClass().getClassLoader(), Arrays.asList(new FileExtraction(
					installationDirectory, tokens, new ExtractedFileDesc("eventmanagement/eventmanagement.env"),
					new ExtractedFileDesc("eventmanagement/control", "eventmanagement-control"),
					new ExtractedFileDesc("eventmanagement/control", "dbwatch-control"),
					new ExtractedFileDesc("eventmanagement/control", "dfwatch-control"),
					new ExtractedFileDesc("eventmanagement/control", "pswatch-control"))));
		} catch (IOException e) {
			// Wrapped so that the runner reports the message and returns 1.
			throw new InstallerException("Failed to extract the Event Management files: " + e.getMessage(), e);
		}
		// The resource "eventmanagement/eventmanagement.env" lands under its last path element, so
		// here as <installation directory>/eventmanagement.env.
		envFile = new File(installationDirectory, "eventmanagement.env");
		emControlExecutable = new File(installationDirectory, "eventmanagement-control");
		dbWatchControlExecutable = new File(installationDirectory, "dbwatch-control");
		dfWatchControlExecutable = new File(installationDirectory, "dfwatch-control");
		psWatchControlExecutable = new File(installationDirectory, "pswatch-control");
	}

	@Override
	public File getModuleInstallationDirectory() {
		// Available before install() runs, since it is only the constructor's folder.
		return installationDirectory;
	}
}
