/*
 * Tests that EventManagementCommonUtil.extractFile copies classpath resources into a target
 * folder, filtering them with a token map and renaming them, and that it throws IOException on a
 * missing resource or a failed rename.
 */
package com.veldetia.event.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventManagementCommonUtilTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void extractsFilteredRenamedExecutablesAndStopsAtTheFirstMissingResource() throws IOException {
		// "out" is not created here, so the extraction itself must create it.
		File target = new File(temp.getRoot(), "out");
		Map<String, String> tokens = Collections.singletonMap("port", "16080");
		try {
			// The renamed entry runs first, and its file must remain after the second entry fails.
			EventManagementCommonUtil.extractFile(getClass().getClassLoader(), Arrays.asList(
					new FileExtraction(target, tokens, new ExtractedFileDesc("extract/sample.conf", "renamed.conf")),
					new FileExtraction(target, tokens, "extract/missing.conf", "extract/sample.conf")));
			fail("a missing resource must stop the extraction");
		} catch (IOException expected) {
		}
		File renamed = new File(target, "renamed.conf");
		assertEquals("port=16080\n", new String(Files.readAllBytes(renamed.toPath()), "UTF-8"));
		assertTrue(renamed.canExecute());
		// sample.conf is listed after the missing resource, so its absence shows that extraction
		// stops at the first failure.
		assertFalse(new File(target, "sample.conf").exists());
	}

	@Test(expected = IOException.class)
	public void failsWhenTheRenameFails() throws IOException {
		File target = temp.newFolder("out");
		// A non-empty directory named renamed.conf blocks the rename, which extractFile must
		// report as IOException.
		assertTrue(new File(target, "renamed.conf/kept").mkdirs());
		EventManagementCommonUtil.extractFile(getClass().getClassLoader(), Arrays.asList(new FileExtraction(target,
				Collections.<String, String>emptyMap(), new ExtractedFileDesc("extract/sample.conf", "renamed.conf"))));
	}
}
