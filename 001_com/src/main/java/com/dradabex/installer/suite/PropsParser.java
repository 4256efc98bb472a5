package com.dradabex.installer.suite;

import com.dradabex.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * JAD/JAR manifest files parser.
 * Since they are very similar to <code>Properties</code> files
 * a <code>Hashtable</code> of properties is created. The values are after
 * the first ":".
 */
public class PropsParser {
    private static final String ILLEGAL_VALUE_CHARS = "()<>@,;:'\"/[]?={} \t";

    private static final int EOF = 0x1A;
    private static final int EMPTY = -2;
    private static final int CR = 0x0D;
    private static final int LF = 0x0A;
    private static final int SP = 0x20;

    private int aheadChar = EMPTY;

    /**
     * Parses the file, transforms it to a <code>Hashtable</code>.
     * "\uFEFF" is ignored when found at the start of the stream.
     *
     * @param file The file to parse.
     * @param isJad If the file is a JAD. If it's false, JAR is assumed.
     *
     * @return The <code>Hashtable</code> generated.
     *
     * @throws PropsParserException If an error happens during the parsing.
     */
    public final Hashtable<String, String> parse(File file, boolean isJad)
                            throws PropsParserException {
        Hashtable<String, String> dest = null;
        InputStream is = null;
        InputStreamReader isr = null;
        String line = null;
        String key = null, value = null;
		
        try {
            dest = new Hashtable<String, String>();
            aheadChar = EMPTY;
            is = new FileInputStream(file);

            isr = new InputStreamReader(is, "UTF-8");
            skipBOM(isr);

            // Reader.readLine stops at \r also
            line = readLine(isr);
            while (line != null) {
                line = line.trim();
                // Ignore empty lines
                if (line.length() == 0) {
                    line = readLine(isr);
                    continue;
                }

                // Add to the table
                int index = line.indexOf(":");
                if (index == -1 || index == line.length()-1)
                    throw new PropsParserException(Log.ON
                                                   ? "Invalid line." : null);

                key = line.substring(0, index);
                checkKey(key, isJad);
                value = line.substring(index+1).trim();
                checkValue(value, isJad);
                dest.put(key, value);

                line = readLine(isr);
            }
        } catch (IOException ex) {
            throw new PropsParserException(ex);
        } finally {
            try {
                if (isr != null) isr.close();
            } catch (IOException ex) {
                throw new PropsParserException(ex);
            }
        }

        return dest;
    }

    /**
     * Checks if the key name is valid. A <code>PropsParserException</code>
     * is thrown if it's invalid.
     *
     * @param key The property name which will be checked
     * @param isJad If the key comes from a JAD. If it's false, JAR is assumed.
     *
     * @throws PropsParserException If the key name is invalid
     */
    private void checkKey(String key, boolean isJad) throws PropsParserException{
        int length = key.length();
        char c;
        for (int i = 0; i < length; ++i) {
            c = key.charAt(i);
            if (isJad) {
                if (ILLEGAL_VALUE_CHARS.indexOf(c) >= 0 ||
                    c < 0x20 || c == 0x7F) {
                    throw new PropsParserException(Log.ON
                                                   ? "Invalid char in key" : null);
                }
            } else {
                if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')
                    && (c < '0' || c > '9') && (c != '_' && c != '-'))
                    throw new PropsParserException(Log.ON
                                                   ? "Invalid char in key" : null);
            }
        }
    }

    /**
     * Checks if the value is valid. A <code>PropsParserException</code>
     * is thrown if it's invalid. Only JAD values are checked.
     *
     * @param value The property value which will be checked
     * @param isJad If the value comes from a JAD. If it's false, JAR is assumed.
     *
     * @throws PropsParserException If the property value is invalid
     */
    private void checkValue(String value, boolean isJad) throws PropsParserException {
        if (isJad) {
            int length = value.length();
            for (int i = 0; i < length; ++i) {
                char c = value.charAt(i);
                if ((c < 0x20 || c == 0x7F) && c != 0x09) // allowed HTAB
                    throw new PropsParserException(Log.ON
                                                   ? "Invalid char in value" : null);
            }
        }
    }

    /**
     * Skips the Unicode byte order mark if it's found at the start
     * of the stream.
     *
     * @param input The input to skip the byte order mark
     *
     * @throws IOException If the input stream throws an IOException
     */
    private void skipBOM(InputStreamReader input) throws IOException {
        aheadChar = input.read();
        if (aheadChar == 0xFEFF) {
            aheadChar = input.read();
        }
    }

    /**
     * Reads a line according to the JAD/JAR accepted format: CR (0D),
     * LF (0A) and EOF (1A) characters are dropped, and a line break
     * followed by SP (space, 20) continues the line.
     *
     * @param input The stream that will be read
     *
     * @return The line read, or <code>null</code> at the end of the stream.
     *
     * @throws IOException If the stream throws an exception
     */
    private String readLine(InputStreamReader input) throws IOException {
        StringBuffer sb = new StringBuffer();
        int lastChar = 0;
        int c = 0;

        if (aheadChar != EMPTY) {
            c = aheadChar;
            aheadChar = EMPTY;
        } else {
            c = input.read();
        }

        while (c != -1) {
            if (lastChar == LF) {
                // Only a space after a line feed continues the line
                if (c != SP) {
                    aheadChar = c;
                    break;
                }
                lastChar = c;
                c = input.read();
                continue;
            }
            if (lastChar == CR) {
                if (c == SP) {
                    lastChar = c;
                    c = input.read();
                    continue;
                }
                if (c != LF) {
                    aheadChar = c;
                    break;
                }
            }
            if (c == CR || c == LF || c == EOF) {
                lastChar = c;
                c = input.read();
                continue;
            }
            sb.append((char)c);
            lastChar = c;
            c = input.read();
        }

        return (c == -1 && sb.length() == 0 ? null : sb.toString());
    }
}
