/*
 * Runs the install entry point end to end in temporary folders, with console output captured, and
 * checks the exit status, the printed lines and the files left behind. An earlier installation is
 * simulated by writing a <version>.properties record into the installations folder before the run.
 * That record drives the upgrade, reinstall and refusal paths.
 */
package com.veldetia.event.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldetia.event.engine.solution.Solution;
import com.veldetia.event.engine.solution.SolutionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallTest {

	/**
	 * A complete oracle11g parameter set; sample() derives each variant from it.
	 */
	private static final String[] SAMPLE = { "ad19Port=16080", "em10Port=16085", "databaseType=oracle11g",
			"jdbcHost=localhost", "jdbcPort=1521", "jdbcUser=P012", "jdbcPass=Pa55w0rd", "databaseHome=/opt/oracle",
			"jdbcServiceName=emdb" };

	/**
	 * Each row is a service name followed by its four link prefixes; every prefix_service entry in
	 * platformctl/config must link to that service's -control executable.
	 */
	private static final String[][] LINKS = { { "eventmanagement", "S010", "M010", "R010", "K040" },
			{ "dbwatch", "S020", "M020", "R020", "K030" }, { "dfwatch", "S030", "M030", "R030", "K020" },
			{ "pswatch", "S040", "M040", "R040", "K010" } };

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Exit code of the latest install() call, read by the tests right after each call.
	 */
	private int status;

	/**
	 * Runs the start into folder and gives what it printed; status holds its exit code.
	 */
	private String install(File folder, String... parameters) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream out = System.out;
		PrintStream err = System.err;
		// Both streams go into the same buffer, so the runner's "Installation failed" line on
		// System.err shows up in the returned text next to the System.out lines.
		System.setOut(new PrintStream(output, true));
		System.setErr(new PrintStream(output, true));
		try {
			List<String> args = new ArrayList<String>(Arrays.asList(parameters));
			// Install.install takes its first argument as the install folder, so the path goes in
			// front of the parameters.
			args.add(0, folder.getPath());
			status = Install.install(args.toArray(new String[0]));
		} finally {
			// Restored in finally so that a thrown exception does not leave later tests printing
			// into a dead buffer.
			System.setOut(out);
			System.setErr(err);
		}
		return output.toString();
	}

	/**
	 * The sample values with each change: name=value sets a value, a bare name leaves it out.
	 */
	private static String[] sample(String... changes) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String value : SAMPLE) {
			// Keyed by the text before the first "="; LinkedHashMap keeps the SAMPLE order.
			values.put(value.split("=")[0], value);
		}
		for (String change : changes) {
			if (change.contains("=")) {
				// A known name is replaced in place; an unknown one is appended. For example,
				// sample("databaseType=db2", "jdbcServiceName") gives eight values with
				// databaseType=db2 and no jdbcServiceName.
				values.put(change.split("=")[0], change);
			} else {
				values.remove(change);
			}
		}
		return values.values().toArray(new String[0]);
	}

	private static void record(File folder, String version, String... values) throws IOException {
		new File(folder, "installations").mkdirs();
		// One name=value per line, which the runner reads back as Properties.
		Files.write(new File(folder, "installations/" + version + ".properties").toPath(), Arrays.asList(values));
	}

	private static String env(File folder) throws IOException {
		return new String(Files.readAllBytes(new File(folder, "eventmanagement/eventmanagement.env").toPath()), "UTF-8");
	}

	@Test
	public void freshInstallWritesTheEnvFileExecutablesAndLinks() throws IOException {
		File folder = temp.getRoot();
		String output = install(folder, SAMPLE);
		assertEquals(output, 0, status);
		// With no jdbcProperties given, the Oracle URL uses thin.
		assertTrue(output, output.contains("JDBC URL jdbc:oracle:thin:@//localhost:1521/emdb"));
		String env = env(folder);
		for (String value : Arrays.asList("AD19_PORT='16080'", "EM10_PORT='16085'", "JDBC_HOST='localhost'",
				"JDBC_PORT='1521'", "JDBC_USER='P012'", "JDBC_PASS='Pa55w0rd'", "JDBC_SERVICE_NAME='emdb'")) {
			assertTrue(env, env.contains(value));
		}
		File config = new File(folder, "platformctl/config");
		// resources must hold exactly one line, the absolute path of the env file.
		assertEquals(Arrays.asList(new File(folder, "eventmanagement/eventmanagement.env").getAbsolutePath()),
				Files.readAllLines(new File(config, "resources").toPath()));
		for (String[] service : LINKS) {
			File executable = new File(folder, "eventmanagement/" + service[0] + "-control");
			assertTrue(executable.canExecute());
			// Indices 1 to 4 are the four prefixes, skipping the service name.
			for (String prefix : Arrays.copyOfRange(service, 1, 5)) {
				assertEquals(executable.getAbsoluteFile().toPath(),
						Files.readSymbolicLink(new File(config, prefix + "_" + service[0]).toPath()));
			}
		}
		// 17 entries: 4 services times 4 links, plus the resources file.
		assertEquals(17, config.list().length);
	}

	@Test
	public void missingRequiredParametersAreRefusedByNameBeforeInstalling() {
		File folder = new File(temp.getRoot(), "em");
		String output = install(folder, sample("jdbcHost", "jdbcPass"));
		assertEquals(1, status);
		assertTrue(output, output.contains("Missing required parameters: jdbcHost, jdbcPass"));
		// Refusal must come before any module creates directories, so the not-yet-created em
		// folder stays absent.
		assertFalse(folder.exists());
	}

	@Test
	public void databaseTypeChoosesTheRequiredNameAndTheJdbcUrl() throws IOException {
		// Each run gets a new folder because a successful run writes a record, which would turn
		// the next run in the same folder into an upgrade or reinstall.
		String output = install(temp.newFolder(), sample("jdbcServiceName"));
		assertEquals(1, status);
		assertTrue(output, output.contains("Missing required parameters: jdbcServiceName"));
		output = install(temp.newFolder(), sample("databaseType=db2", "jdbcServiceName"));
		assertEquals(1, status);
		// For db2 the required name switches from jdbcServiceName to databaseName.
		assertTrue(output, output.contains("Missing required parameters: databaseName"));
		output = install(temp.newFolder(), sample("databaseType=db2", "jdbcServiceName", "databaseName=emdb"));
		assertTrue(output, output.contains("JDBC URL jdbc:db2://localhost:1521/emdb"));
		// jdbcProperties=oci replaces thin in the Oracle URL.
		output = install(temp.newFolder(), sample("databaseType=oracle10g", "jdbcProperties=oci"));
		assertTrue(output, output.contains("JDBC URL jdbc:oracle:oci:@//localhost:1521/emdb"));
	}

	@Test
	public void installedVersionDecidesBetweenUpgradeReinstallAndRefusal() throws IOException {
		File folder = temp.newFolder();
		record(folder, "2013.2.1", SAMPLE);
		// Run with no parameters at all, so every value must come from the 2013.2.1 record.
		assertTrue(install(folder).contains("This installation will upgrade 2013.2.1 to 2013.3"));
		assertEquals(0, status);
		// The first run wrote a 2013.3 record, so this second run is a reinstall of the same
		// version.
		String output = install(folder, SAMPLE);
		assertTrue(output, output.contains("Current installed version: 2013.3"));
		assertFalse(output, output.contains("upgrade"));
		assertEquals(0, status);
		File older = temp.newFolder();
		record(older, "2012.1", SAMPLE);
		assertTrue(install(older, SAMPLE).contains("Upgrade from 2012.1 is not supported."));
		assertEquals(1, status);
		// The refusal happens before the module extracts anything.
		assertFalse(new File(older, "eventmanagement").exists());
	}

	@Test
	public void upgradeReusesTheEarlierValuesUnlessNewDatabaseValuesAreGiven() throws IOException {
		File folder = temp.newFolder();
		File config = new File(folder, "platformctl/config");
		config.mkdirs();
		// A link left from an earlier layout; the upgrade must remove it but keep the earlier
		// resources line.
		Files.createSymbolicLink(new File(config, "S015_dbwatch").toPath(), folder.toPath());
		Files.write(new File(config, "resources").toPath(), Arrays.asList("/earlier/resource"));
		record(folder, "2013.2.1", sample("ad19Port=17080", "jdbcHost=oldhost"));
		assertEquals(install(folder), 0, status);
		assertTrue(env(folder).contains("AD19_PORT='17080'"));
		assertTrue(env(folder).contains("JDBC_HOST='oldhost'"));
		assertFalse(Files.exists(new File(config, "S015_dbwatch").toPath(), LinkOption.NOFOLLOW_LINKS));
		assertTrue(Files.readAllLines(new File(config, "resources").toPath()).contains("/earlier/resource"));

		File moved = temp.newFolder();
		record(moved, "2013.2.1", sample("ad19Port=17080"));
		// A complete new database set is given, so it replaces the recorded one. The non-database
		// ad19Port=1 still loses to the recorded 17080.
		String output = install(moved, "ad19Port=1", "databaseType=db2", "jdbcHost=dbhost2", "jdbcPort=50000",
				"jdbcUser=NEW", "jdbcPass=new", "databaseHome=/opt/db2", "databaseName=emdb");
		assertTrue(output, output.contains("JDBC URL jdbc:db2://dbhost2:50000/emdb"));
		assertTrue(env(moved).contains("AD19_PORT='17080'"));

		File partial = temp.newFolder();
		record(partial, "2013.2.1", SAMPLE);
		// A lone database value does not merge with the recorded set; each other database
		// parameter is then reported missing.
		output = install(partial, "jdbcHost=dbhost2");
		assertEquals(1, status);
		assertTrue(output, output.contains("Missing required parameters: databaseType, jdbcPort, jdbcUser, jdbcPass, databaseHome"));
	}

	@Test
	public void solutionInfoNamesItsArtifactsAndVersions() {
		Solution solution = new Solution();
		// Version 2013.3 is the one the upgrade tests expect in their messages.
		assertEquals("com.veldetia.event.installer.ng:eventmanagement-engine-solution:jar:ANYOS:2013.3",
				solution.getArtifact().toString());
		assertEquals("com.veldetia.installer.ng:test-documents:zip:documentset:1.0",
				solution.getDocumentsArtifact().toString());
		assertEquals(SolutionInfo.scmVersion, solution.getExtendedVersionInfo().get("scmVersion"));
		assertEquals(SolutionInfo.ciVersion, solution.getExtendedVersionInfo().get("ciVersion"));
	}
}
