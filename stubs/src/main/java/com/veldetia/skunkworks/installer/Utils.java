// Stand-in for the installer host: its resource extraction.
package com.veldetia.skunkworks.installer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class Utils {

	/**
	 * Writes the class-path resource name into the existing targetFolder under its last path
	 * element; when filter is true each @token@ is replaced with its value.
	 */
	public static File extractResource(ClassLoader classLoader, String name, File targetFolder, boolean filter,
			Map<String, String> tokens) throws IOException {
		if (!targetFolder.isDirectory()) {
			throw new IOException("No such folder: " + targetFolder);
		}
		File target = new File(targetFolder, name.substring(name.lastIndexOf('/') + 1));
		try (InputStream in = classLoader.getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("No such resource: " + name);
			}
			byte[] content = in.readAllBytes();
			if (filter && tokens != null) {
				String text = new String(content, StandardCharsets.UTF_8);
				for (Map.Entry<String, String> token : tokens.entrySet()) {
					text = text.replace("@" + token.getKey() + "@", token.getValue());
				}
				content = text.getBytes(StandardCharsets.UTF_8);
			}
			Files.write(target.toPath(), content);
		}
		return target;
	}
}
