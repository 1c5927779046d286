/*
 * Packs a string as a single ZIP entry holding its UTF-8 bytes, then Base64-encodes the result
 * with Android's DEFAULT flags; decompressData undoes those steps in reverse order. compressData
 * returns the input unchanged if it is null, empty, or an IOException occurs. decompressData
 * returns null if the input is null or any exception occurs.
 */
package com.cytelix.piaoquanvideoplus.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * @Description : base64和Zip压缩、解压
 */
public class Base64ZipUtils {

    /**
     * Charset used both to encode the text before compression and to decode it after
     * decompression, so the two methods agree.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * 先压缩再Base64字符串
     */
    public static String compressData(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        ZipOutputStream gzip = null;
        try {
            // 构造输出目标
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 2、Zip压缩
            gzip = new ZipOutputStream(out);
            // The entry name is not read back; decompressData takes whichever entry comes first.
            ZipEntry entity = new ZipEntry("0");
            gzip.putNextEntry(entity);
            // 内容写入
            gzip.write(str.getBytes(Charset.forName(CHARSET)));
            // The bytes are taken before the stream is closed, so they hold the entry but not the
            // archive's closing directory. ZipInputStream reads entries one by one and does not
            // need that directory.
            gzip.closeEntry();
            // 3、Base64编码
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            return str;
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * 先解码再解压
     */
    public static String decompressData(String baseStr) {
        if (baseStr == null) {
            return null;
        }
        String result = null;
        ByteArrayOutputStream out = null;
        try {
            // 1、base64解码
            byte[] decode = Base64.decode(baseStr, Base64.DEFAULT);

            // 2、Zip解压
            out = new ByteArrayOutputStream();
            ByteArrayInputStream bais = new ByteArrayInputStream(decode);
            ZipInputStream gis = new ZipInputStream(bais);
            // Only the first entry is read; any later entries are ignored.
            gis.getNextEntry();
            byte[] buffer = new byte[1024];
            // Holds the byte count of each read, not a position; -1 marks the end of the entry.
            int offset = -1;
            while ((offset = gis.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            // Any exception, including a Base64 decode error, skips this assignment and leaves
            // result null.
            result = out.toString(CHARSET);
        } catch (Exception e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e2) {
            }
        }
        return result;
    }

    public static void main(String[] args) {
    }

}
