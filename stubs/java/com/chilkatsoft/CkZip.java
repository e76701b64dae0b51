/* Stand-in for Chilkat's zip component (com.chilkatsoft.CkZip; no registry serves it): a small
 * working replacement on java.util.zip (see README, "Stand-ins"). */
package com.chilkatsoft;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CkZip {
    private String zipPath;
    private String lastErrorText = "";

    /** No unlock code is accepted here. */
    public boolean UnlockComponent(String unlockCode) {
        lastErrorText = "Component not unlocked";
        return false;
    }

    /** Opens the archive at path, false when it is no readable zip. */
    public boolean OpenZip(String path) {
        try (ZipFile ignored = new ZipFile(path)) {
            zipPath = path;
            return true;
        } catch (IOException e) {
            lastErrorText = "Failed to open zip " + path + ": " + e;
            return false;
        }
    }

    /** Extracts the open archive under dirPath; the count of files written, or -1 on failure. */
    public int Unzip(String dirPath) {
        int count = 0;
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dirPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                count++;
            }
            return count;
        } catch (IOException e) {
            lastErrorText = "Failed to unzip into " + dirPath + ": " + e;
            return -1;
        }
    }

    public String lastErrorText() {
        return lastErrorText;
    }
}
