package com.veldetia.event.engine;

import com.veldetia.skunkworks.installer.ModuleInstaller;

/**
 * The Event Management module: installs the engine's environment and control executables.
 */
public interface EventManagement extends ModuleInstaller {
}
