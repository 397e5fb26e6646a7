/*
 * MD5 helpers that return lowercase hex, either for a string hashed as UTF-8 or for a file read as
 * a stream. The string and byte versions call each other down to MessageDigest; the file version
 * hashes chunk by chunk and returns null on any failure instead of throwing.
 */
package com.transsion.game.datastore.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /**
     * Lowercase, 32-character hex of the MD5 of the UTF-8 bytes; content must not be null.
     */
    public static String md5(String content) {
        // A null content throws NullPointerException from getBytes.
        byte[] ret = md5Bytes(content);

        StringBuilder hex = new StringBuilder(ret.length * 2);
        for (byte b : ret) {
            // Masking turns the signed byte into 0 to 255, so a byte of -1 becomes 255 and is
            // written as "ff" instead of "ffffffff".
            int i = b & 0xff;
            // Pads single-digit bytes, so 0x0a becomes "0a" and not "a".
            if (i < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(i));
        }
        return hex.toString();
    }

    public static byte[] md5Bytes(String content) {
        return md5ToBytes(content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates a new MessageDigest on each call, so concurrent callers do not share digest state.
     */
    public static byte[] md5ToBytes(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to be reached.
            throw new RuntimeException("oh, MD5 not be supported?", e);
        }
    }

    /**
     * A null or empty path returns null without touching the file system.
     */
    public static String fileMd5(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return fileMd5(new File(filePath));
    }

    /**
     * Returns null for a directory, a missing file or any read error; the stream is closed in
     * every case.
     */
    public static String fileMd5(@NonNull File file) {
        if (!file.isFile()) {
            return null;
        }

        if (!file.exists()) {
            return null;
        }

        byte[] buffer = new byte[1024];
        MessageDigest digest;
        FileInputStream in = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            int len;
            // Reads in 1 KB chunks, so large files are never loaded whole.
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Pads each byte to two digits the same way md5() does, for example 0x05 becomes "05", so the
     * string hash and the file hash use the same format.
     */
    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        if (digest != null && digest.length > 0) {
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        }
        // Null only for an empty digest; MD5 always yields 16 bytes, so fileMd5 returns 32 hex
        // characters.
        return null;
    }
}
