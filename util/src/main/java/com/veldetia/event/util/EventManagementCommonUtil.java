/*
 * Extracts class-path resources into target folders. extractFile walks each FileExtraction group
 * and each of its descriptors in list order, passing the group's folder and token map to
 * extractResourceFile. That method makes sure the folder exists, delegates the copy to
 * Utils.extractResource, renames the result if asked and marks it executable.
 */
package com.veldetia.event.util;

import com.veldetia.skunkworks.installer.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class EventManagementCommonUtil {

    private static File extractResourceFile(final ClassLoader classLoader, final String initialFileName, final String replacementName,
            final File targetFolder, final Map<String, String> filterTokens) throws IOException {
                // mkdir creates only the last path element, so the parent of targetFolder must
                // already exist.
                if (! targetFolder.exists()) {
                	targetFolder.mkdir();
                }
                
                File resourceFile = Utils.extractResource(classLoader, initialFileName, targetFolder, true, filterTokens);

                // A null replacement keeps the name Utils.extractResource produced; for example,
                // an extracted out/a.tpl with replacement a.sh becomes out/a.sh in the same
                // folder.
                if (replacementName != null) {
                    File newName = new File(resourceFile.getParent(), replacementName);
            	    // renameTo signals failure only by returning false, so it is turned into an
            	    // IOException.
            	    if (! resourceFile.renameTo(newName)) {
            	        throw new IOException("Could not rename " + resourceFile + " to " + newName);
            	    }
                    resourceFile = newName;
                }
                // Grants execute permission to the owner only.
                resourceFile.setExecutable(true, true);
                return resourceFile;
    }

    public static void extractFile(final ClassLoader classLoader, final List<FileExtraction> fileExtractionConfig) throws IOException {
        // An IOException stops the loops, and files already extracted stay on disk.
        for (FileExtraction fe : fileExtractionConfig) {
            for (ExtractedFileDesc file : fe.getFilesToBeExtracted()) {
                extractResourceFile(classLoader, file.getInitialFileName(), file.getTargetFileName(), fe.getTargetDir(), fe.getReplaceTokens());
            }
        }
    }
}
