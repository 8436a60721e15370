// Stand-in for the installer host: where a parameter's value comes from.
package com.veldetia.skunkworks.installer;

public enum BindingSource {
	COMMANDLINE, SELF
}
