/*
 * Builds the event solution with its control-config and event-management modules under the folder
 * named by the first argument. It then runs the installer with the remaining name=value arguments
 * and exits with its status.
 */
package com.veldetia.event.example;

import com.veldetia.event.engine.EventManagementImpl;
import com.veldetia.event.engine.solution.Solution;
import com.veldetia.installer.ng.ctl.config.PlatformCtlControlConfig;
import com.veldetia.skunkworks.installer.InstallerRunner;

import java.io.File;
import java.util.Arrays;

/**
 * Wires the solution as the installer host does and installs it: Install <install folder>
 * [name=value ...].
 */
public class Install {

	public static void main(String[] args) {
		System.exit(install(args));
	}

	public static int install(String... args) {
		File folder = new File(args[0]);
		Solution solution = new Solution();
		solution.ctlControl = new PlatformCtlControlConfig(new File(folder, "platformctl"));
		solution.eventManagement = new EventManagementImpl(new File(folder, "eventmanagement"));
		// Records go under installations, where a later run finds the earlier version to upgrade
		// from or reinstall.
		return InstallerRunner.run(solution, new File(folder, "installations"), Arrays.copyOfRange(args, 1, args.length));
	}
}
