package com.veldetia.event.engine.solution;

import com.veldetia.event.engine.EventManagement;
import com.veldetia.event.engine.EventManagementImpl;
import com.veldetia.installer.ng.ctl.config.PlatformCtlControlConfig;
import com.veldetia.skunkworks.installer.AbstractSolutionInstaller;
import com.veldetia.skunkworks.installer.BindingSource;
import com.veldetia.skunkworks.installer.InstallerException;
import com.veldetia.skunkworks.installer.InstallerParameterBinding;
import com.veldetia.skunkworks.installer.MissingParametersException;
import com.veldetia.skunkworks.installer.ModuleAction;
import com.veldetia.skunkworks.installer.ModuleInstaller;
import com.veldetia.skunkworks.installer.ProvidesTarget;
import com.veldetia.skunkworks.installer.SolutionInstaller;
import com.veldetia.skunkworks.installer.db.Database;
import com.veldetia.skunkworks.installer.validation.ValidationResult;
import com.veldetia.skunkworks.utils.ReflectUtil;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.lang.StringUtils;
import org.sonatype.aether.artifact.Artifact;
import org.sonatype.aether.resolution.VersionRangeResolutionException;
import org.sonatype.aether.version.Version;

@Named
public class Solution extends AbstractSolutionInstaller implements SolutionInstaller {

	// injected platformCtl installer object
	@Inject
	public PlatformCtlControlConfig ctlControl;

	// injected EM object
	@Inject
	public EventManagement eventManagement;

	/**************
	 * EM Module parameters
	 */

	@InstallerParameterBinding(source = BindingSource.COMMANDLINE, description = "AD 1.9 protocol port for Event Management.", example = "16080", required = true, sourceParameter = "ad19Port", provides = @ProvidesTarget(module = EventManagement.class, variable = "ad19Port"))
	public Integer ad19Port;

	@InstallerParameterBinding(source = BindingSource.COMMANDLINE, description = "EM 1.0 protocol port for Event Management.", example = "16085", required = true, sourceParameter = "em10Port", provides = @ProvidesTarget(module = EventManagement.class, variable = "em10Port"))
	public Integer em10Port;

	/*********************
	 * Database parameters
	 */

	@InstallerParameterBinding(source = BindingSource.COMMANDLINE, description = "The type of database. Currently supported type: oracle10g, oracle11g, db2", sourceParameter = "databaseType", example = "oracle10g", required = true, provides = { @ProvidesTarget(module = EventManagement.class, variable = "databaseType"), @ProvidesTarget(module = Database.class, variable = "driver") })
	public String databaseType;

	@InstallerParameterBinding(source = BindingSource.COMMANDLINE, description = "FQDN(Fully Qualified Domain Name) of the JDBC host", example = "localhost", sourceParameter = "jdbcHost", required = true, provides = { @ProvidesTarget(module = EventManagement.class, variable = "jdbcHost") })
	public String jdbcHostname = "";

	@InstallerParameterBinding(source = BindingSource.COMMANDLINE, description = "EventManagement JDBC port number", example = "1521", sourceParameter = "jdbcPort", required = true, provides = { @ProvidesTarget(module = EventManagement.class, variable = "jdbcPort") })
	public Integer jdbcPort;

	@InstallerParameterBinding(source = BindingSource.COMMANDLINE, description = "EventManagement JDBC user name", example = "P012", sourceParameter = "jdbcUser", required = true, provides = { @ProvidesTarget(module = EventManagement.class, variable = "jdbcUser"), @ProvidesTarget(module = Database.class, variable = "dbUser") })
	public String jdbcUser = "";

	@InstallerParameterBinding(source = BindingSource.COMMANDLINE, description = "EventManagement JDBC user password", example = "Pa55w0rd", sourceParameter = "jdbcPass", required = true, encrypt = true, provides = { @ProvidesTarget(module = EventManagement.class, variable = "jdbcPass"), @ProvidesTarget(module = Database.class, variable = "dbPassword") })
	public String jdbcPass = "";

	@InstallerParameterBinding(source = BindingSource.COMMANDLINE, description = "Database home installation directory. Oracle JDBC driver will be obtained from "
			+ "<databaseHome>/jdbc/lib folder while DB2 driver will be obtained from <databaseHome>/java", example = "/opt/app/oracle/product/11.2.0/dbhome_1", required = true, sourceParameter = "databaseHome", provides = { @ProvidesTarget(module = Database.class, variable = "databaseHome") })
	public String databaseHome = "";

	@InstallerParameterBinding(source = BindingSource.COMMANDLINE, description = "EventManagement JDBC service name for Oracle only", example = "eventmanagementDB", sourceParameter = "jdbcServiceName", provides = { @ProvidesTarget(module = EventManagement.class, variable = "jdbcServiceName") })
	public String jdbcServiceName = "";

	@InstallerParameterBinding(source = BindingSource.COMMANDLINE, description = "EventManagement Database name for DB2 only", example = "database", sourceParameter = "databaseName", provides = { @ProvidesTarget(module = EventManagement.class, variable = "databaseName") })
	public String databaseName;

	@InstallerParameterBinding(source = BindingSource.COMMANDLINE, description = "Extra paramenters for database connection of EventManagement, default is thin if leave blank. For Oracle only.", sourceParameter = "jdbcProperties", example = "thin", provides = { @ProvidesTarget(module = EventManagement.class, variable = "jdbcProperties") })
	public String jdbcProperties = "";

	@InstallerParameterBinding(source = BindingSource.SELF, description = "JdbcUrl, set during installation by the solution.", provides = { @ProvidesTarget(module = Database.class, variable = "jdbcUrl") })
	public String jdbcUrl = "";

	@InstallerParameterBinding(source = BindingSource.SELF, description = "List of supported DB Drivers", provides = {
			@ProvidesTarget(module = Database.class, variable = "supportedDBDrivers"),
			@ProvidesTarget(module = EventManagement.class, variable = "supportedDBDrivers") })
	public List<String> supportedDBDrivers = Arrays.asList("oracle10g", "oracle11g", "db2");

	public boolean upgrade = false;
	public boolean newDbInfo = false;

	/**
	 * Runs before installation, during validation step. Initial step to check
	 * environment to make sure it is ready to install something.
	 * 
	 * @throws InstallerException
	 */
	@Override
	public ValidationResult preInstallValidate() throws InstallerException {
		/*
		 * if upgrade is true and newDbInfo is true then validate database
		 * parameters this is to validate those variables that don't exist in
		 * the previous installations. for validating variables that exist in
		 * the previous installations, installer will do it automatically thru
		 * the validate() method.
		 */
		if (upgrade && newDbInfo) {
			// During an upgrade the normal validate() is bypassed, so the full binding validation
			// is run here only when new database values were supplied.
			ValidationResult result = super.validate();
			if (!result.isSuccess()) {
				return result;
			}
		}

		if (StringUtils.isNotBlank(databaseType)) {
			List<String> customFieldsToValidate = new ArrayList<String>();
			// Only the name parameter matching the database type is made mandatory:
			// jdbcServiceName for Oracle, databaseName for DB2. Any other type adds nothing,
			// leaving the list empty.
			if (databaseType.equals("oracle10g") || databaseType.equals("oracle11g")) {
				customFieldsToValidate.add("jdbcServiceName");
			} else if (databaseType.equals("db2")) {
				customFieldsToValidate.add("databaseName");
			}
			customInstallerParameterBindingValidation(customFieldsToValidate);

			try {
				// The URL is built here so jdbcUrl is set before the Database module receives it
				// through its SELF binding.
				if (getDBDriverModule(databaseType) != null) {
					if (databaseType.equals("oracle10g") || databaseType.equals("oracle11g")) {
						jdbcUrl = getDBDriverModule(databaseType).getJdbcUrl(jdbcHostname, jdbcPort, jdbcServiceName,
								jdbcProperties);
					} else if (databaseType.equals("db2")) {
						jdbcUrl = getDBDriverModule(databaseType).getJdbcUrl(jdbcHostname, jdbcPort, databaseName,
								jdbcProperties);
					}
				}
			} catch (IllegalArgumentException ile) {
				// Invalid connection values reported by the driver module surface as an installer
				// failure.
				throw new InstallerException(ile.getMessage());
			}
		}
		return super.preInstallValidate();
	}

	/**
	 * Add EM related startup scripts to platformCtl.
	 * 
	 * @throws InstallerException
	 */
	private void addEventManagementServices() throws InstallerException {
		// The env file is registered before any symlink is created, so platformCtl has the
		// environment in place for every EM control executable.
		ctlControl.addResourceFile(((EventManagementImpl) eventManagement).envFile.getAbsolutePath());
		String ctlControlConfigPath = ctlControl.getModuleInstallationDirectory().getAbsolutePath()
				.concat(File.separator).concat("config");

		// Each prefix list pairs S, M, R and K entries for one service; the start numbers rise
		// from eventmanagement to pswatch while the K numbers fall, so the watchers start after
		// the engine and stop before it.
		List<String> emPrefixes = Arrays.asList("S010", "M010", "R010", "K040");
		List<String> dbWatchPrefixes = Arrays.asList("S020", "M020", "R020", "K030");
		List<String> dfWatchPrefixes = Arrays.asList("S030", "M030", "R030", "K020");
		List<String> psWatchPrefixes = Arrays.asList("S040", "M040", "R040", "K010");

		// On upgrade, links left by the previous installation are removed first so renamed or
		// renumbered links do not stay behind next to the new ones.
		if (upgrade) {
			removeAllSymLink(ctlControlConfigPath);
		}

		for (String current : emPrefixes) {
			ctlControl.createSymlink(current.concat("_eventmanagement"),
					((EventManagementImpl) eventManagement).emControlExecutable);
		}

		for (String current : dbWatchPrefixes) {
			ctlControl.createSymlink(current.concat("_dbwatch"),
					((EventManagementImpl) eventManagement).dbWatchControlExecutable);
		}

		for (String current : dfWatchPrefixes) {
			ctlControl.createSymlink(current.concat("_dfwatch"),
					((EventManagementImpl) eventManagement).dfWatchControlExecutable);
		}

		for (String current : psWatchPrefixes) {
			ctlControl.createSymlink(current.concat("_pswatch"),
					((EventManagementImpl) eventManagement).psWatchControlExecutable);
		}
	}

	/**
	 * Remove all the EM related services from the platformCtl config
	 * directory. This is only for upgrade purpose.
	 * 
	 * @param ctlControlConfigPath
	 * @throws InstallerException
	 */
	private void removeAllSymLink(String ctlControlConfigPath) throws InstallerException {
		File workingDir = new File(ctlControlConfigPath);
		if (workingDir.exists()) {
			// Matches any word-character prefix followed by one of the four EM suffixes, e.g.
			// "S010_eventmanagement" or "K030_dbwatch"; other entries in the config directory are
			// kept.
			FileFilter fileFilter = new RegexFileFilter("\\w*_(eventmanagement|dbwatch|dfwatch|pswatch)");
			// listFiles returns null if the path exists but is not a readable directory, which
			// would make the loop throw.
			File[] files = workingDir.listFiles(fileFilter);
			for (File symbolicLinkFile : files)
				symbolicLinkFile.delete();
		}
	}

	/**
	 * Registers an action that creates the EM symlinks once the EM module has
	 * been installed, then runs the installation.
	 * 
	 */
	@Override
	public void install() throws InstallerException {

		// The symlinks need the control executables of the EM module, so they are created only
		// after that module has been installed.
		addAfterModuleAction(EventManagement.class, new ModuleAction() {
			@Override
			public void beforeModule(@SuppressWarnings("rawtypes") Class<? extends ModuleInstaller> moduleInterface,
					SolutionInstaller installer) throws InstallerException {

			}

			@Override
			public void afterModule(@SuppressWarnings("rawtypes") Class<? extends ModuleInstaller> moduleInterface,
					SolutionInstaller installer) throws InstallerException {
				addEventManagementServices();
			}

		});
		// The action must be registered before super.install() runs the modules, otherwise it
		// would not fire.
		super.install();
	}

	public void checkInstalledVersions() throws InstallerException {
		try {
			SortedMap<Version, Map<String, String>> installedVersions = getInstalledVersions();
			// With no previous installation, upgrade keeps its default of false.
			if (!installedVersions.isEmpty()) {
				String versionInstalled = installedVersions.lastKey().toString();
				String currentVersion = getArtifact().getVersion();
				installerConsole.info("Current installed version: " + versionInstalled);
				// Only installations whose version starts with "2013.2" can be upgraded;
				// reinstalling the same version is not an upgrade, and any other version aborts.
				if (versionInstalled.startsWith("2013.2")) {
					installerConsole.info("This installation will upgrade " + versionInstalled + " to "
							+ currentVersion);
					upgrade = true;
				} else if (versionInstalled.equals(currentVersion)) {
					upgrade = false;
				} else {
					throw new InstallerException("Upgrade from " + versionInstalled + " is not supported.");
				}
			}
		} catch (VersionRangeResolutionException ex) {
			throw new InstallerException("Failed to get the installed version. ", ex);
		}
	}

	@Override
	public ValidationResult validate() throws InstallerException {
		// During an upgrade the stored parameters of the previous version are reused, so the usual
		// required-parameter checks are skipped.
		if (upgrade)
			return new ValidationResult("This is an upgrade", true);
		else
			return super.validate();
	}

	/**
	 * Reads in the database parameters during upgrade and then sets its values
	 * to the installer parameters. These installer parameter are then used
	 * during the validation process and later during the installation process.
	 */
	@Override
	protected void setInitialBindingVariables() throws InstallerException {
		if (upgrade) {
			try {
				String dbName = "";

				Map<String, String> fields = new HashMap<String, String>();
				// The newest installed version supplies the previous parameter values; lastKey
				// throws if none is installed.
				Map<String, String> prevVersionParams = getInstalledVersions().get(getInstalledVersions().lastKey());
				Map<String, String> currVersionParams = getInstallationPropertySet();
				List<AccessibleObject> settableFields = getBindingParameters(null);
				// populate field/value for installer object variables
				if (settableFields != null) {
					// dbName is only used for the console message and follows the same db2 or
					// service-name choice as preInstallValidate.
					if (currVersionParams.get("databaseType") != null) {
						if (currVersionParams.get("databaseType").equalsIgnoreCase("db2")) {
							dbName = currVersionParams.get("databaseName");
						} else {
							dbName = currVersionParams.get("jdbcServiceName");
						}
					}

					// Any database value given on this run marks the database settings as new, so
					// all of them are then taken from the current run instead of the previous
					// installation.
					if (StringUtils.isNotBlank(currVersionParams.get("databaseType"))
							|| StringUtils.isNotBlank(currVersionParams.get("jdbcHost"))
							|| StringUtils.isNotBlank(currVersionParams.get("jdbcPort"))
							|| StringUtils.isNotBlank(currVersionParams.get("jdbcUser"))
							|| StringUtils.isNotBlank(currVersionParams.get("jdbcPass"))
							|| StringUtils.isNotBlank(currVersionParams.get("databaseHome"))
							|| StringUtils.isNotBlank(currVersionParams.get("jdbcServiceName"))
							|| StringUtils.isNotBlank(currVersionParams.get("databaseName"))
							|| StringUtils.isNotBlank(currVersionParams.get("jdbcProperties"))) {
						newDbInfo = true;
					}
					for (AccessibleObject nextParameter : settableFields) {

						InstallerParameterBinding binding = nextParameter
								.getAnnotation(InstallerParameterBinding.class);

						// The two port parameters are always taken from the previous installation,
						// even when new database values were given.
						if (newDbInfo
								&& (!binding.sourceParameter().equalsIgnoreCase("ad19Port") && !binding
										.sourceParameter().equalsIgnoreCase("em10Port"))) {

							// A parameter missing from the current run is left unset, not filled
							// from the previous version.
							if (currVersionParams.get(binding.sourceParameter()) != null) {
								fields.put(((Field) nextParameter).getName(),
										currVersionParams.get(binding.sourceParameter()));
							}
						} else {
							// take the previous value; add it to the parameters in case it is not already there
							if (prevVersionParams.get(binding.sourceParameter()) != null) {
								fields.put(((Field) nextParameter).getName(),
										prevVersionParams.get(binding.sourceParameter()));
								// A value already present in parameters is not overwritten by the
								// previous one.
								if (!parameters.containsKey(((Field) nextParameter).getName())) {
									parameters.put(((Field) nextParameter).getName(),
											prevVersionParams.get(binding.sourceParameter()));
								}
							}
						}
					}
					if (StringUtils.isNotBlank(dbName))
						installerConsole.info("This installation will use " + dbName + " database.");
				}
				// populate the solution object by assigning the values to the
				// fields
				ReflectUtil.setFieldValues(this, fields);
			} catch (VersionRangeResolutionException ex) {
				throw new InstallerException("VersionRangeResolutionException caught while getting the "
						+ "installed version. ", ex);
			} catch (IllegalArgumentException e) {
				throw new InstallerException("Failed to set installer parameters", e);
			} catch (IllegalAccessException e) {
				throw new InstallerException("Failed to set installer parameters", e);
			} catch (Exception e) {
				// any other failure is wrapped as an installer exception
				throw new InstallerException("Exception caught", e);
			}
		} else {
			super.setInitialBindingVariables();
		}
	}

	/*************************************
	 * Solutions Info - Do not modify here!
	 */

	/**
	 * Get the artifact for this solution module. Do not modify this method in
	 * the sub-classes!
	 * 
	 * @return The Artifact for the current module
	 */
	public Artifact getArtifact() {
		return SolutionInfo.getArtifact();
	}

	/**
	 * Get the artifact - documents - for the solution module. Do not modify
	 * this method in the sub-classes!
	 * 
	 * @return The Artifact for the documentation
	 */
	public Artifact getDocumentsArtifact() {
		return SolutionInfo.getDocumentArtifact();
	}

	/**
	 * Get the required install space for this solution module. "Do not modify
	 * this method in the sub-classes!"
	 * 
	 * @return The required space to be installed
	 */
	public long getRequiredInstallspace() {
		// Long.MAX_VALUE is returned for the space requirement instead of a computed size.
		return Long.MAX_VALUE;

	}

	/**
	 * Get the required local repository space for this solution module. "Do not
	 * modify this method in the sub-classes!"
	 * 
	 * @return The required space to be installed
	 */
	public long getRequiredLocalRepositoryspace() {
		return Long.MAX_VALUE;
	}

	/**
	 * Get the extended version info containing the ci version and scm version.
	 * Do not modify this method in the sub-classes!
	 * 
	 * @return A map containing the version information
	 */
	public Map<String, String> getExtendedVersionInfo() {
		return makeScmCiVersionMap(SolutionInfo.scmVersion, SolutionInfo.ciVersion);
	}

	/**
	 * validate that the given solution binding parameters are set
	 * 
	 * @param fieldNames
	 * @throws InstallerException
	 */
	@SuppressWarnings("unchecked")
	private void customInstallerParameterBindingValidation(List<String> fieldNames) throws InstallerException {
		// Sized to the requested names, since at most one entry per name can be missing.
		List<Field> missing = new ArrayList<Field>(fieldNames.size());
		for (Field field : getSettableParameters()) {
			if (fieldNames.contains(field.getName()))
				try {
					// Both null and an empty string value count as missing.
					if (field.get(this) == null || StringUtils.isEmpty(field.get(this).toString()))
						missing.add(field);
				} catch (IllegalArgumentException ex) {
					throw new InstallerException("Failed to read parameter field value", ex);
				} catch (IllegalAccessException ex) {
					throw new InstallerException("Failed to read parameter field value", ex);
				}
		}

		if (missing.size() > 0) {
			// All missing fields are reported together in one exception.
			throw new MissingParametersException(missing);
		}
	}

}
