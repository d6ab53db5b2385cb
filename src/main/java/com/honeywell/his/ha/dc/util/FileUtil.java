/*
 * Reads and writes whole files, Uri content and raw resource lines through the shared copy and
 * readBytes helpers, which stream in 1024-byte chunks. Every method that opens a stream closes it
 * through IoUtils.closeQuietly in a finally block. Failures come back as null or false rather than
 * exceptions. Storage directories resolve under StoragePaths' root, and configuration bytes are
 * padded to 8-byte blocks before TeaCipher enciphers or deciphers them.
 */
package com.honeywell.his.ha.dc.util;

import android.content.Context;
import android.net.Uri;

import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;
import com.honeywell.his.ha.dc.checksum.TeaCipher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * A directory under the storage root, created when missing.
     */
    public static File getStorageFile(String name) {
        // A name that already exists, even as a plain file, is returned unchanged.
        File file = new File(StoragePaths.getStorageRoot(), name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Empties a directory tree. The directory itself stays, so that the caller can fill it again;
     * a plain file is deleted.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles gives null when the directory cannot be read, and that directory is then
            // skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The recursion empties a child directory first, since File.delete refuses a
                    // directory that still has entries. For a plain child the recursive call has
                    // already deleted it, so the second delete just returns false.
                    deleteRecursively(child);
                    child.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * Returns false for null as well as when the delete fails, for example on a directory that
     * still has entries.
     */
    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        // read returns -1 at the end of the stream, which ends the loop. With a non-empty buffer
        // it never returns 0.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * The whole content of a file, or null when it cannot be read.
     */
    public static String readFileText(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Bytes that are not valid UTF-8 become replacement characters instead of an error. A
            // missing file throws FileNotFoundException, which is an IOException, and so gives
            // null.
            return new String(readBytes(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Replaces the content of a file with the text; false when it cannot be written.
     */
    public static boolean writeText(File file, String text) {
        // text.getBytes runs first, so a null text throws NullPointerException before anything is
        // written.
        return saveBytes(text.getBytes(StandardCharsets.UTF_8), file.getPath());
    }

    /**
     * Writes the bytes to the path, creating the parent directories; false when the bytes are
     * null or the file cannot be written.
     */
    public static boolean saveBytes(byte[] bytes, String path) {
        if (bytes == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The parent is created first because FileOutputStream fails when the directory is
        // missing. A path with no parent part is written relative to the working directory.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // Opening truncates an existing file before the new bytes are written.
            out = new FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * The content behind a content or file Uri, or null when it cannot be read.
     */
    public static byte[] readUriBytes(Uri uri, Context context) {
        InputStream in = null;
        // openInputStream throws FileNotFoundException, an IOException, for a missing target and
        // SecurityException without read permission. Both give null, as does a provider that
        // returns a null stream.
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : readBytes(in);
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Copies the content behind a Uri (a picked photo) to the path; false when it fails.
     */
    public static boolean copyUriToFile(Context context, Uri uri, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            // The output is opened only after the input is known to exist, so a Uri that cannot be
            // opened leaves no empty file behind.
            out = new FileOutputStream(path);
            copy(in, out);
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        } finally {
            // Each stream is closed in its own call, so a failure to close the input still lets
            // the output close.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Line number index (from 0) of a raw resource, or null past its end.
     */
    public static String readRawLine(int rawId, Context context, int index) {
        BufferedReader reader = null;
        try {
            // An unknown rawId makes openRawResource throw Resources.NotFoundException. That is
            // not an IOException, so it reaches the caller.
            reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(rawId), StandardCharsets.UTF_8));
            String line = reader.readLine();
            // Reads index more lines after the first, so index 0 gives the first line and index 2
            // the third. A negative index also gives the first line, and a null line ends the loop
            // early at the end of the resource.
            for (int i = 0; i < index && line != null; i++) {
                line = reader.readLine();
            }
            return line;
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Configuration files are enciphered with the TEA cipher of checksum/TeaCipher, as the
     * instrument's own configuration files are. The content is padded with spaces to whole 8-byte
     * blocks. Null gives null.
     */
    public static byte[] encryptBytes(byte[] bytes, Context context) {
        if (bytes == null) {
            return null;
        }
        return TeaCipher.encrypt(padToBlock(bytes));
    }

    public static byte[] decryptBytes(byte[] bytes, Context context) {
        if (bytes == null) {
            return null;
        }
        // Deciphering pads the same way. Ciphertext from encryptBytes is already in whole blocks
        // and passes through padToBlock unchanged.
        return TeaCipher.decrypt(padToBlock(bytes));
    }

    private static byte[] padToBlock(byte[] bytes) {
        // The outer % 8 turns a full extra block into none. 13 bytes give (8 - 5) % 8 = 3 spaces,
        // 16 in all; 16 bytes give (8 - 0) % 8 = 0; an empty array stays empty.
        int padding = (8 - bytes.length % 8) % 8;
        byte[] padded = new byte[bytes.length + padding];
        System.arraycopy(bytes, 0, padded, 0, bytes.length);
        for (int i = bytes.length; i < padded.length; i++) {
            padded[i] = 0x20;
        }
        return padded;
    }
}
