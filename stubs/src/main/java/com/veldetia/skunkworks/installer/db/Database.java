// Stand-in for the installer host's database module: it reports what it was handed and connects
// nowhere.
package com.veldetia.skunkworks.installer.db;

import com.veldetia.skunkworks.installer.ModuleInstaller;

import java.io.File;
import java.util.List;

public class Database implements ModuleInstaller {

	public String driver;
	public String dbUser;
	public String dbPassword;
	public String databaseHome;
	public String jdbcUrl;
	public List<String> supportedDBDrivers;

	@Override
	public void install() {
		System.out.println("Database module: driver " + driver + " of " + supportedDBDrivers + ", user " + dbUser
				+ ", home " + databaseHome + ", JDBC URL " + jdbcUrl);
	}

	// It installs nothing of its own.
	@Override
	public File getModuleInstallationDirectory() {
		return null;
	}
}
