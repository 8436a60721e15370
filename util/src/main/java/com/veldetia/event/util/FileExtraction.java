/*
 * Groups resources that share one target directory and one token map, for
 * EventManagementCommonUtil.extractFile to process in list order.
 */
package com.veldetia.event.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FileExtraction {
    private final List<ExtractedFileDesc> filesToBeExtracted;

    private final File targetDir;

    private final Map<String, String> replaceTokens;

    /**
     * Each plain name becomes a descriptor with no replacement name, and an empty argument list
     * yields a group that extracts nothing.
     */
    public FileExtraction(final File targetDir, final Map<String, String> replaceTokens, final String... filesToBeExtracted) {
        this.filesToBeExtracted = new ArrayList<ExtractedFileDesc>();
        for (String ef : filesToBeExtracted) {
            this.filesToBeExtracted.add(new ExtractedFileDesc(ef));
        }
        this.targetDir = targetDir;
        // The map is stored as passed, not copied, and is shared by every file in the group.
        this.replaceTokens = replaceTokens;
    }

    public FileExtraction(final File targetDir, final Map<String, String> replaceTokens, final ExtractedFileDesc... extractedFiles) {
        // Arrays.asList gives a fixed-size list backed by the caller's array, unlike the ArrayList
        // built by the other constructor.
        this.filesToBeExtracted = Arrays.asList(extractedFiles);
        this.targetDir = targetDir;
        this.replaceTokens = replaceTokens;
    }

    public File getTargetDir() {
        return targetDir;
    }

    public Map<String, String> getReplaceTokens() {
        return replaceTokens;
    }

    public List<ExtractedFileDesc> getFilesToBeExtracted() {
        return filesToBeExtracted;
    }

}
