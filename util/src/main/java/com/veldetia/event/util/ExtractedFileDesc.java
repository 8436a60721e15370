/*
 * Names one resource to extract and an optional new file name, where null means the extracted file
 * keeps its name.
 */
package com.veldetia.event.util;

public class ExtractedFileDesc {
    private final String initialFileName;

    private final String replacementName;

    public ExtractedFileDesc(final String initialFileName, final String replacementName) {
        this.initialFileName = initialFileName;
        this.replacementName = replacementName;
    }

    public ExtractedFileDesc(final String initialFileName) {
        this.initialFileName = initialFileName;
        this.replacementName = null;
    }

    public String getInitialFileName() {
        return initialFileName;
    }

    /**
     * Returns null when the one-argument constructor was used.
     */
    public String getTargetFileName() {
        return replacementName;
    }
}
