/*
 * Holds the fixed Maven coordinates of this solution as static constants and turns them into
 * Aether artifacts. getArtifact passes the constants to getClassiferArtifact, which adds the
 * classifier only when it is usable, while getDocumentArtifact builds its coordinates inline.
 */
package com.veldetia.event.engine.solution;

import org.sonatype.aether.artifact.Artifact;
import org.sonatype.aether.util.artifact.DefaultArtifact;

public class SolutionInfo {

	public static final String version = "2013.3";
	public static final String artifactId = "eventmanagement-engine-solution";
	public static final String groupId = "com.veldetia.event.installer.ng";
	public static final String packaging = "jar";
	public static final String classifier = "ANYOS";

	public static final String scmVersion = "${hg.defaultrepo}/rev/${hg.last.changeset}";
	public static final String ciVersion = "http://ci.example:8080/job/EM_204_Internal_Release_Installer/18/";

	/**
	 * Gets the artifact
	 * 
	 * @return The artifact
	 */
	public final static Artifact getArtifact() {
		return getClassiferArtifact(groupId, artifactId, packaging, version);
	}

	/**
	 * Gets a classified artifact
	 * 
	 * @param groupId
	 * @param artifactId
	 * @param packaging
	 * @param version
	 * @return ClassifiedArtifact
	 */
	public final static Artifact getClassiferArtifact(String groupId, String artifactId, String packaging,
			String version) {
		// A blank classifier, or one starting with "${" or "@", is dropped and the four-part
		// coordinate is used. With "ANYOS" none of these tests match, so the classified form below
		// is built.
		if (classifier.trim().length() == 0 || classifier.startsWith("${") || classifier.startsWith("@")) {
			return new DefaultArtifact(groupId, artifactId, packaging, version);
		}
		// Here the packaging string fills DefaultArtifact's extension slot, placed after the
		// classifier.
		return new DefaultArtifact(groupId, artifactId, classifier, packaging, version);
	}

	/**
	 * Gets the documentation artifact
	 * 
	 * @return The documentation artifact
	 */
	public final static Artifact getDocumentArtifact() {
		return new DefaultArtifact("com.veldetia.installer.ng", "test-documents", "documentset", "zip", "1.0");
	}
}
