/*
 * Reads a whole stream into one String in the given charset.
 */
package com.torlalin.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtil {
    /**
     * 把一个输入流 按指定编码 转换成 字符串
     */
    public static String stream2String(InputStream inStream, String encode) {
        BufferedReader reader = null;
        StringBuilder buffer = new StringBuilder();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(inStream, encode));
            String line = "";
            // readLine drops line terminators and nothing puts them back, so "a\nb" comes out as
            // "ab".
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes inStream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an exception was caught, such as an unsupported encoding or a read
        // error; the caller then gets null.
        return null;
    }
}
