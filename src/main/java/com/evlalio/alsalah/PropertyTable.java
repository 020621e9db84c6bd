/*
 * Extends Hashtable with loading and saving of a line-based key = value text format. load reads a
 * byte stream, splits it into lines, and hands each key and unescaped value to putEntry, which
 * subclasses such as HelpTable override to see every entry as it is loaded. store writes a comment
 * line, a date line and every entry back out. getString and getStringOrDefault give typed reads
 * that ignore values that are not Strings.
 */
package com.evlalio.alsalah;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyTable extends Hashtable {
    private static final char[] hexChar = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Each byte becomes one char from 0 to 255, so input is read as ISO-8859-1 and multibyte
     * encodings are not decoded. Lines are trimmed, which also drops a trailing '\r'. Lines
     * starting with '#', lines of two chars or fewer and lines without '=' are skipped, so "a=" is
     * dropped while "a=b" gives key "a" and value "b". A repeated key keeps its last value.
     */
    public final synchronized void load(InputStream in) throws IOException {
        String line;
        boolean eof = false;
        byte[] b = new byte[1];
        StringBuffer sb = new StringBuffer();
        while (!eof) {
            int read = in.read(b); 
            // After the last byte, a pass with read == -1 flushes any pending text as the final
            // line; the next -1 with an empty buffer ends the loop.
            if (read != -1 || sb.length() > 0) {
                // The end of the stream ends a last line that has no '\n'.
                if (read == -1 || b[0] == '\n') {
                    line = sb.toString().trim();
                    if (!line.startsWith("#") && line.length() > 2 && line.indexOf('=') != -1) {
                        // Only the first '=' splits the key from the value, so later '='
                        // characters stay in the value.
                        putEntry(line.substring(0, line.indexOf('=')).trim(), 
                                 unescape(line.substring(line.indexOf('=') + 1).trim()));
                    }
                    sb.setLength(0);
                } else {
                    sb.append((char)(b[0] & 0xff));
                }
            }
            else {
                eof = true;
            }
        }
    }

    protected void putEntry(String key, String value) {
        super.put(key, value);
    }

    /**
     * Decode unicode and control-character escape sequences.
     *
     * @param input Input string.
     * @return Decoded string.
     */
    private static String unescape(String input) {
        int len = input.length();
        StringBuffer bfr = new StringBuffer(len);

        for (int i = 0; i < len; ) {
            char ch = input.charAt(i++);
            if (ch == '\\') {
                ch = input.charAt(i++);
                if (ch == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int k = 0; k < 4; k++) {
                        ch = input.charAt(i++);
                        switch (ch) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            value = (value << 4) + ch - '0';
                            break;
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            value = (value << 4) + 10 + ch - 'A';
                            break;
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            value = (value << 4) + 10 + ch - 'a';
                            break;
                        default:
                            throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                        }
                    }
                    bfr.append((char)value);
                }
                else {
                    if (ch == 't') ch = '\t';
                    else if (ch == 'r') ch = '\r';
                    else if (ch == 'n') ch = '\n';
                    else if (ch == 'f') ch = '\f';
                    bfr.append(ch);
                }
            }
            else {
                bfr.append(ch);
            }
        }
        return bfr.toString();
    }

    /**
     * Writes "key = value" lines, which load reads back by trimming around the first '='. A
     * backslash in a value is written twice, which load unescapes back to one. Chars outside
     * ISO-8859-1 become '?'. Keys come out in Hashtable order.
     * The stream is flushed but not closed.
     */
    public final synchronized void store(OutputStream os, String comments)
    throws IOException {
        OutputStreamWriter w = new OutputStreamWriter(os, "ISO8859_1");
        if (comments != null) {
            writeLine(w, "#" + comments);
        }
        // The date line makes each stored file differ even when the entries are the same.
        writeLine(w, "#" + new Date().toString());
        for (Enumeration e = keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String val = (String) get(key);
            // Only backslashes are escaped, so a value containing a line break would be read back
            // as separate lines.
            writeLine(w, key + " = " + escape(val));
        }
        w.flush();
    }
    
    private static String escape(String value) {
        StringBuffer bfr = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\') bfr.append('\\');
            bfr.append(ch);
        }
        return bfr.toString();
    }

    private static void writeLine(OutputStreamWriter w, String line) throws IOException {
        w.write(line, 0, line.length());
        w.write('\n');
    }

    public final String getString(String key) {
        Object prop = super.get(key);
        // Values put directly through Hashtable.put that are not Strings read as null here.
        return (prop != null && prop instanceof String) ? (String)prop : null;
    }

    public final String getStringOrDefault(String key, String defValue) {
        String prop = getString(key);
        return prop == null ? defValue : prop;
    }

    public final synchronized Object setProperty(String key, String value) {
        return put(key, value);
    }
}
