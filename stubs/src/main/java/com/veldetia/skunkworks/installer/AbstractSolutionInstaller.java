// Stand-in for the installer host: the base of a solution. It keeps this installation's
// parameters, validates them, hands them to the modules and runs the modules.
package com.veldetia.skunkworks.installer;

import com.veldetia.skunkworks.installer.db.Database;
import com.veldetia.skunkworks.installer.db.DatabaseDriver;
import com.veldetia.skunkworks.installer.validation.ValidationResult;
import com.veldetia.skunkworks.utils.ReflectUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.sonatype.aether.resolution.VersionRangeResolutionException;
import org.sonatype.aether.util.version.GenericVersionScheme;
import org.sonatype.aether.version.InvalidVersionSpecificationException;
import org.sonatype.aether.version.Version;

public abstract class AbstractSolutionInstaller implements SolutionInstaller {

	public static class Console {
		public void info(String message) {
			System.out.println(message);
		}
	}

	protected final Console installerConsole = new Console();

	// This installation's values by field name, filled by the runner from the command line.
	protected final Map<String, String> parameters = new HashMap<String, String>();

	// The runner's records of earlier installations, a <version>.properties file each.
	File installationRecords;

	private final Map<ModuleAction, Class<? extends ModuleInstaller>> afterModuleActions = new LinkedHashMap<ModuleAction, Class<? extends ModuleInstaller>>();

	/**
	 * Succeeds when every required command line parameter has a value.
	 */
	@Override
	public ValidationResult validate() throws InstallerException {
		List<Field> missing = new ArrayList<Field>();
		for (Field field : getSettableParameters()) {
			if (field.getAnnotation(InstallerParameterBinding.class).required()
					&& StringUtils.isEmpty(ObjectUtils.toString(valueOf(field)))) {
				missing.add(field);
			}
		}
		if (missing.isEmpty()) {
			return new ValidationResult("All required parameters are set", true);
		}
		return new ValidationResult(new MissingParametersException(missing).getMessage(), false);
	}

	@Override
	public ValidationResult preInstallValidate() throws InstallerException {
		return new ValidationResult("Ready to install", true);
	}

	/**
	 * Hands each parameter's value to the module variables that it provides, then installs the
	 * database module and the injected modules in turn, each followed by its registered actions.
	 */
	@Override
	public void install() throws InstallerException {
		List<ModuleInstaller> modules = new ArrayList<ModuleInstaller>();
		modules.add(new Database());
		for (Field field : getClass().getFields()) {
			if (ModuleInstaller.class.isAssignableFrom(field.getType())) {
				modules.add((ModuleInstaller) valueOf(field));
			}
		}
		for (AccessibleObject parameter : getBindingParameters(null)) {
			Field field = (Field) parameter;
			for (ProvidesTarget target : field.getAnnotation(InstallerParameterBinding.class).provides()) {
				for (ModuleInstaller module : modules) {
					if (target.module().isInstance(module)) {
						try {
							module.getClass().getField(target.variable()).set(module, valueOf(field));
						} catch (ReflectiveOperationException e) {
							throw new InstallerException("Failed to hand " + field.getName() + " to " + target.variable(), e);
						}
					}
				}
			}
		}
		for (ModuleInstaller module : modules) {
			module.install();
			for (Map.Entry<ModuleAction, Class<? extends ModuleInstaller>> action : afterModuleActions.entrySet()) {
				if (action.getValue().isInstance(module)) {
					action.getKey().afterModule(action.getValue(), this);
				}
			}
		}
	}

	protected void addAfterModuleAction(Class<? extends ModuleInstaller> moduleInterface, ModuleAction action) {
		afterModuleActions.put(action, moduleInterface);
	}

	/**
	 * Each earlier installation's version, the newest last, with its parameters by source
	 * parameter.
	 */
	protected SortedMap<Version, Map<String, String>> getInstalledVersions() throws VersionRangeResolutionException {
		SortedMap<Version, Map<String, String>> versions = new TreeMap<Version, Map<String, String>>();
		File[] records = installationRecords.listFiles();
		for (File record : records == null ? new File[0] : records) {
			Properties values = new Properties();
			try (InputStream in = new FileInputStream(record)) {
				values.load(in);
				versions.put(new GenericVersionScheme().parseVersion(record.getName().replace(".properties", "")),
						new HashMap<String, String>((Map) values));
			} catch (IOException | InvalidVersionSpecificationException e) {
				throw new VersionRangeResolutionException(null, "Unreadable installation record " + record + ": " + e.getMessage());
			}
		}
		return versions;
	}

	protected void setInitialBindingVariables() throws InstallerException {
		try {
			ReflectUtil.setFieldValues(this, parameters);
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			throw new InstallerException("Failed to set installer parameters: " + e.getMessage(), e);
		}
	}

	/**
	 * This run's values by source parameter.
	 */
	protected Map<String, String> getInstallationPropertySet() {
		Map<String, String> values = new HashMap<String, String>();
		for (Field field : getSettableParameters()) {
			if (parameters.containsKey(field.getName())) {
				values.put(sourceParameter(field), parameters.get(field.getName()));
			}
		}
		return values;
	}

	/**
	 * The parameter fields of the given source, or of every source when it is null.
	 */
	protected List<AccessibleObject> getBindingParameters(BindingSource source) {
		List<AccessibleObject> fields = new ArrayList<AccessibleObject>();
		for (Field field : getClass().getFields()) {
			InstallerParameterBinding binding = field.getAnnotation(InstallerParameterBinding.class);
			if (binding != null && (source == null || binding.source() == source)) {
				fields.add(field);
			}
		}
		return fields;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected List<Field> getSettableParameters() {
		return (List) getBindingParameters(BindingSource.COMMANDLINE);
	}

	/**
	 * The driver module of a database type, null for a type it does not know.
	 */
	protected DatabaseDriver getDBDriverModule(String type) {
		return Arrays.asList("oracle10g", "oracle11g", "db2").contains(type) ? new DatabaseDriver(type) : null;
	}

	protected Map<String, String> makeScmCiVersionMap(String scmVersion, String ciVersion) {
		Map<String, String> versions = new LinkedHashMap<String, String>();
		versions.put("scmVersion", scmVersion);
		versions.put("ciVersion", ciVersion);
		return versions;
	}

	Object valueOf(Field field) throws InstallerException {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			throw new InstallerException("Failed to read parameter " + field.getName(), e);
		}
	}

	static String sourceParameter(Field field) {
		return field.getAnnotation(InstallerParameterBinding.class).sourceParameter();
	}
}
