// Stand-in for the installer host: required parameters left without a value.
package com.veldetia.skunkworks.installer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MissingParametersException extends InstallerException {

	private static final long serialVersionUID = 1L;

	public MissingParametersException(List<Field> missing) {
		super("Missing required parameters: " + StringUtils.join(names(missing), ", "));
	}

	// Each field is named by the parameter given on the command line.
	private static List<String> names(List<Field> fields) {
		List<String> names = new ArrayList<String>();
		for (Field field : fields) {
			names.add(AbstractSolutionInstaller.sourceParameter(field));
		}
		return names;
	}
}
