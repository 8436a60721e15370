// Stand-in for the installer host's database driver module: it builds the JDBC URL for its type.
package com.veldetia.skunkworks.installer.db;

import org.apache.commons.lang.StringUtils;

public class DatabaseDriver {

	private final String type;

	public DatabaseDriver(String type) {
		this.type = type;
	}

	/**
	 * Gives the JDBC URL of the database name at host:port; properties, for Oracle only, default
	 * to thin when blank.
	 */
	public String getJdbcUrl(String host, Integer port, String name, String properties) {
		if (StringUtils.isBlank(host) || port == null) {
			throw new IllegalArgumentException("A JDBC host and port are needed for " + type);
		}
		if (type.equals("db2")) {
			return "jdbc:db2://" + host + ":" + port + "/" + name;
		}
		return "jdbc:oracle:" + StringUtils.defaultIfBlank(properties, "thin") + ":@//" + host + ":" + port + "/" + name;
	}
}
