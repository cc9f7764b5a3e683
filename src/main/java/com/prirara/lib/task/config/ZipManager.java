/*
 * Stores downloaded template archives and unpacks them under TaskPaths.ROOT_PATH. saveZip writes a
 * FileData's bytes to destPath/name.zip, unzip extracts an archive into the root folder, and
 * deleteZip removes name.zip from that root. These three line up only when saveZip is given the
 * root as destPath. Extraction renames certain entries to .htm and skips entries that resolve
 * outside the root. If an exception occurs, it clears TemplateManager's downloading flag.
 */
package com.prirara.lib.task.config;

import android.text.TextUtils;

import com.prirara.lib.base.model.FileData;
import com.prirara.lib.task.control.TemplateManager;
import com.prirara.lib.task.util.TaskPaths;
import com.prirara.lib.task.util.TaskUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipManager {
    private static final ZipManager instance = new ZipManager();

    private ZipManager() {

    }

    public static ZipManager getInstance() {
        return instance;
    }

    /**
     * Drops any directory part and the last extension: "a/b/page.tar.gz" gives "page.tar", and
     * "readme" stays "readme". Null or empty input returns null.
     */
    public String getNameWithoutExtension(String name) {
        String file = null;
        if (!TextUtils.isEmpty(name)) {
            file = name.substring(name.lastIndexOf("/") + 1);
            file = file.lastIndexOf(".") < 0 ? file : file.substring(0, file.lastIndexOf("."));
        }

        return file;
    }


    public File saveZip(FileData fileObject, String name, String destPath) {
        FileOutputStream fos = null;
        try {
            File desFile = new File(destPath);
            // Missing directories are created. If mkdirs fails, the method returns null without
            // writing anything.
            if (!desFile.exists()) {
                if (!desFile.mkdirs()) return null;
            }
            // The ".zip" suffix is appended here, so callers pass a bare name.
            name = name + ".zip";
            File file = new File(destPath, name);

            // An existing file with that name is overwritten, and the whole byte array is written
            // in one call.
            fos = new FileOutputStream(file);
            byte[] data = fileObject.data;
            fos.write(data);
            fos.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception. By then the finally block has already closed the
        // stream.
        return null;
    }

    public void deleteZip(String name) {
        // Uses the root path, not whatever destPath was given to saveZip.
        TaskUtils.deleteFile(TaskPaths.ROOT_PATH + File.separator + name + ".zip");
    }

    public void unzip(File zipFile) {
        // Entry names are appended to this separator-terminated root, so "img/a.png" lands at
        // ROOT_PATH/img/a.png.
        String dest = TaskPaths.ROOT_PATH + File.separator;
        ZipInputStream zipInputStream = null;
        FileOutputStream outputStream = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                String extension = TaskUtils.getExtension(entryName);
                // Entries whose extension TaskUtils reports as "p" are written with ".htm"
                // instead.
                if ("p".equals(extension)) {
                    entryName = TaskUtils.removeExtension(entryName) + ".htm";
                }
                // Canonical paths resolve "..", so an entry such as "../x" fails the prefix test
                // below. The added separator keeps a sibling folder that shares the root's name
                // prefix from passing.
                final File entry = new File(dest + entryName);
                // skip entries that would be written outside the destination directory
                if (!entry.getCanonicalPath().startsWith(new File(dest).getCanonicalPath() + File.separator)) {
                    continue;
                }
                final File parent = entry.getParentFile();
                // If a parent folder cannot be created, the whole extraction ends at once, and
                // entries already written stay on disk.
                if (!parent.exists()) {
                    final boolean parentCreated = parent.mkdirs();
                    if (!parentCreated) return;
                }

                if (!zipEntry.isDirectory()) {
                    if (!entry.exists()) {
                        try {
                            // createNewFile returning false ends the whole extraction, while an
                            // exception here skips only this entry.
                            final boolean entryCreated = entry.createNewFile();
                            if (!entryCreated) return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                    // Existing files are overwritten. Reading from the ZipInputStream stops at the
                    // end of the current entry, so this loop copies a single entry in 1024-byte
                    // chunks.
                    outputStream = new FileOutputStream(entry);
                    byte[] buffer = new byte[1024];
                    int size;
                    while ((size = zipInputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, size);
                    }
                    outputStream.flush();
                    outputStream.close();
                } else {
                    // For a directory entry, the folder is created if missing. A failed mkdirs
                    // ends the extraction.
                    if (!entry.exists()) {
                        final boolean entryCreated = entry.mkdirs();
                        if (!entryCreated) return;
                    }
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception resets the downloading flag. Normal completion or an early return
            // leaves it unchanged.
            TemplateManager.getInstance().setTemplateDownloading(false);
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
