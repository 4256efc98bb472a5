/*
 * Converts between bytes and the standard Base64 alphabet held in map. decode accepts whitespace
 * anywhere and '=' padding only at the end, and returns null on any other character. encode pads
 * with '=' and inserts a newline after every 76 encoded characters.
 */
package com.dradabex.util;

import java.io.UnsupportedEncodingException;

public class Base64 {

    private static final byte[] map = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', // 0 - 6
        'H', 'I', 'J', 'K', 'L', 'M', 'N', // 7 - 13
        'O', 'P', 'Q', 'R', 'S', 'T', 'U', // 14 - 20
        'V', 'W', 'X', 'Y', 'Z', // 21 - 25
        'a', 'b', 'c', 'd', 'e', 'f', 'g', // 26 - 32
        'h', 'i', 'j', 'k', 'l', 'm', 'n', // 33 - 39
        'o', 'p', 'q', 'r', 's', 't', 'u', // 40 - 46
        'v', 'w', 'x', 'y', 'z', // 47 - 51
        '0', '1', '2', '3', '4', '5', '6', // 52 - 58
        '7', '8', '9', // 59 - 61
        '+', '/' // 62 - 63
    };

    /**
     * Decodes Base64 data. Whitespace ('\n', '\r', ' ' and '\t') is ignored.
     */
    public static byte[] decode(byte[] in) {
        return decode(in, in.length);
    }

    /**
     * Decodes the first len bytes of Base64 input. Returns null if the
     * input contains a character outside the Base64 alphabet.
     */
    public static byte[] decode(byte[] in, int len) {
        // Sized from the raw len, whitespace included, so it can only be too large; under 4 bytes,
        // such as len 3 giving 3/4*3 = 0, yields an empty array without reading the input.
        int lengthOfOut = len / 4 * 3;
        if (lengthOfOut == 0) {
            return new byte[0];
        }

        byte[] out = new byte[lengthOfOut];
        int rest = 0;
        // Strips trailing whitespace and '=' from the end, counting each '=' in rest; a '='
        // anywhere else reaches the alphabet test and gives null.
        while(len > 0) {
            byte last_byte = in[len - 1];
            if(last_byte == '\n' ||
                    last_byte == '\r' ||
                    last_byte == ' ' ||
                    last_byte == '\t') {
                len--;
            } else if (last_byte == '=') {
                rest++;
                len--;
            } else {
                break;
            }
        }

        int var = 0;
        int out_counter = 0;
        // counts only the Base64 symbols, skipping whitespace
        int in_counter = 0;
        for (int i = 0; i < len; i++) {
            byte c = in[i];
            if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                continue;
            }

            int index;
            if ('A' <= c && c <= 'Z') {
                index = c - 'A';
            } else if ('a' <= c && c <= 'z') {
                // 'a' maps to 26 here and '0' below maps to 52, matching map.
                index = c - ('a' - 26);
            } else if ('0' <= c && c <= '9') {
                index = c + (52 - '0');
            } else if (c == '+') {
                index = 62;
            } else if (c == '/') {
                index = 63;
            } else {
                return null;
            }

            // var gathers 6 bits per symbol; older bits move past bit 23 and are masked off below,
            // so only the last four symbols count.
            var <<= 6;
            var = var | (byte) index;

            // Every fourth symbol completes 24 bits, written out as three bytes.
            if (in_counter % 4 == 3) {
                out[out_counter++] = (byte) ((var & 0x00ff0000) >> 16);
                out[out_counter++] = (byte) ((var & 0x0000ff00) >> 8);
                out[out_counter++] = (byte) ((var & 0x000000ff));
            }
            in_counter++;
        }

        // Moves the leftover 18 or 12 bits up to 24: TWE= keeps T, W, E (rest 1) and yields M and
        // a; TQ== keeps T, Q (rest 2) and yields only M.
        if (rest > 0) {
            var = var << (6 * rest);
            out[out_counter++] = (byte) ((var & 0x00ff0000) >> 16);
            if (rest == 1) {
                out[out_counter++] = (byte) ((var & 0x0000ff00) >> 8);
            }
        }

        // Cutting out extra characters
        byte[] newOut = new byte[out_counter];
        System.arraycopy(out, 0, newOut, 0, out_counter);
        return newOut;
    }

    public static String encode(byte[] in, String charsetName) throws UnsupportedEncodingException {
        // An upper bound for the buffer: 4n/3, plus one slot per newline, plus 3 for the last
        // block; for 5 bytes that is 6 + 0 + 3 = 9, of which 8 are used.
        int lengthOfOut = 4 * in.length / 3;
        int postNewLines = lengthOfOut / 76;
        int outCounter = 0;
        int crlf = 0;

        lengthOfOut += (postNewLines + 3); // 3 more for the padded last block
        byte[] out = new byte[lengthOfOut];

        int inCounter = 0;
        int inLoThres3b = in.length - (in.length % 3); // == ((in.length / 3) * 3)
        byte lastBytes;
        byte index;

        // 3 input bytes = 4 output bytes
        for (inCounter = 0; inCounter < inLoThres3b; inCounter += 3) {
            lastBytes = in[inCounter];
            // Splits three bytes into four 6-bit indexes: the top 6 bits of the first, its low 2
            // with the high 4 of the second, the low 4 of the second with the high 2 of the third,
            // then the low 6 of the third.
            index = (byte) ((lastBytes & 0xfc) >> 2);
            out[outCounter++] = map[index];

            index = (byte) ((lastBytes & 0x03) << 4);
            lastBytes = in[inCounter + 1];
            index |= (byte) ((lastBytes & 0xf0) >> 4);
            out[outCounter++] = map[index];

            index = (byte) ((lastBytes & 0x0f) << 2);
            lastBytes = in[inCounter + 2];
            index |= (byte) ((lastBytes & 0xc0) >> 6);
            out[outCounter++] = map[index];

            index = (byte) (lastBytes & 0x3f);
            out[outCounter++] = map[index];

            // crlf counts newlines already written so they are left out of the column count; a
            // 57-byte input gives 76 symbols followed by a newline.
            if ((((outCounter - crlf) % 76) == 0) && (outCounter != 0)) { // Inserting newLines
                out[outCounter++] = (byte) '\n';
                crlf++;
            }
        }

        // One leftover byte gives two symbols and ==, two leftover bytes give three symbols and =,
        // and no leftover adds nothing.
        switch (in.length % 3) {
            case 1:
                lastBytes = in[inCounter];
                index = (byte) ((lastBytes & 0xfc) >> 2);
                out[outCounter++] = map[index];

                index = (byte) ((lastBytes & 0x03) << 4);
                out[outCounter++] = map[index];

                out[outCounter++] = (byte) '=';
                out[outCounter++] = (byte) '=';
                break;

            case 2:
                lastBytes = in[inCounter];
                index = (byte) ((lastBytes & 0xfc) >> 2);
                out[outCounter++] = map[index];

                index = (byte) ((lastBytes & 0x03) << 4);
                lastBytes = in[inCounter + 1];
                index |= (byte) ((lastBytes & 0xf0) >> 4);
                out[outCounter++] = map[index];

                index = (byte) ((lastBytes & 0x0f) << 2);
                out[outCounter++] = map[index];
                out[outCounter++] = (byte) '=';
                break;
        }

        // charsetName turns the encoded bytes into a String; an unknown name throws
        // UnsupportedEncodingException.
        return new String(out, 0, outCounter, charsetName);
    }
}
