/*
 * Static helpers for local files: copying a stream into a file, creating directories for a path,
 * deleting, checking, renaming, and reading file or stream contents as bytes or text. Failures
 * mostly end in a false or null return after the stack trace is printed, not in a thrown
 * exception. HttpDownloader relies on makeDirs, deleteFile and renameFile, and FileDownloader.init
 * on makeDirs.
 */
package com.ixtafen.service.core;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileUtils {
    /**
     * Closes both streams; returns false on a null stream or an IOException.
     */
    public static boolean copyStreamToFile(InputStream inputStream, String targetPath) {
        if (inputStream == null){
            return false;
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024 * 16];
            int rc;
            // Copies in 16 KB chunks and stops at the first read returning zero or end of stream.
            while((rc = inputStream.read(buffer)) > 0){
                fileOutputStream.write(buffer, 0, rc);
            }

            fileOutputStream.flush();
            inputStream.close();
            fileOutputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file stays at targetPath after a failure.
            IoUtils.close(inputStream, fileOutputStream);
            return false;
        }
    }

    public static void makeDirs(String targetPath) {
        if (targetPath == null || targetPath.equals("")) {
            return;
        }

        File file = new File(targetPath);
        // A path with no extension is treated as a directory and made whole; one with an extension
        // is treated as a file, and only the text before its last '/' is made, and only when the
        // file is missing. For "/a/b.c/d/" the text after the last dot holds a slash, so the whole
        // path is made; for "/a/d/x.png" only "/a/d" is made.
        String suffix = getExtension(targetPath);
        if (suffix == null) {
            file.mkdirs();
        } else {
            if (!file.exists()) {
                int index = targetPath.lastIndexOf("/");
                if (index != -1) {
                    String path = targetPath.substring(0, index);
                    if (path != null) {
                        file = new File(path);
                        file.mkdirs();

                    }
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }

        File file = new File(path);
        // False for a missing file as well as a failed delete.
        return file.exists() && file.delete();
    }

    public static boolean fileExists(String path) {
        if (path != null && !path.equals("")) {
            File file = new File(path);
            return file.exists();
        } else {
            return false;
        }
    }

    /**
     * Same rules as FileDownloader.getPrefix, but a null url throws instead of giving null.
     */
    public static String getExtension(String url) {
        int index = url.lastIndexOf(".");
        if (index != -1 && url.length() > index + 1) {
            url = url.substring(index + 1);
            if (!url.contains("/")) {
                if (url.contains("?")) {
                    int indexOfQuestionMark = url.indexOf("?");
                    url = url.substring(0, indexOfQuestionMark);
                }
                return url;
            }
        }
        return null;
    }

    public static boolean renameFile(File sourceFile, File targetFile) {
        // File.renameTo signals failure by returning false, not by throwing.
        return sourceFile.renameTo(targetFile);
    }

    public static abstract class ContentReader {
        /**
         * Null when the file can't be opened or read.
         */
        public static byte[] readBytes(File file) {
            FileInputStream inputStream = null;

            byte[] retValue;
            try {
                inputStream = new FileInputStream(file);
                retValue = readStreamBytes(inputStream);
                return retValue;
            } catch (IOException e) {
                e.printStackTrace();
                retValue = null;
            } finally {
                IoUtils.close(inputStream);
            }

            return retValue;
        }

        /**
         * Reads to end of stream in 16 KB chunks and closes the passed stream, so callers must not
         * use it afterwards; null on an IOException.
         */
        @Nullable
        public static byte[] readStreamBytes(InputStream inputStream) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            byte[] retValue;
            try {
                byte[] buffer = new byte[1024 * 16];

                while(true) {
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead == -1) {
                        retValue = output.toByteArray();
                        return retValue;
                    }

                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
                retValue = null;
            } finally {
                IoUtils.close(inputStream, output);
            }

            return retValue;
        }

        /**
         * Decodes with the platform default charset; null when reading fails.
         */
        @Nullable
        public static String readText(File file) {
            byte[] bytes = readBytes(file);
            if (bytes != null) {
                return new String(bytes);
            }
            return null;
        }

        @Nullable
        public static String readStreamText(InputStream is) {
            byte[] bytes = readStreamBytes(is);
            if (bytes != null) {
                return new String(bytes);
            }

            return null;
        }

        @Nullable
        public static String readPathText(String path) {
            return readText(new File(path));
        }
    }
}
