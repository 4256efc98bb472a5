/*
 * Checks com.dradabex.util.Base64 against the JDK MIME encoder set to 76-character lines separated
 * by "\n". It decodes each result back to the input, and checks that an illegal character makes
 * decode return null.
 */
package com.dradabex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64Test {

    @Test
    public void roundTripsEveryPaddingAndBreaksLinesAfter76Characters() throws Exception {
        // Lengths 1, 2 and 3 give "==", "=" and no padding, and 0 gives an empty string. 58 bytes
        // make 20 groups, or 80 characters, so exactly one line break falls after character 76.
        for (int length : new int[] {0, 1, 2, 3, 58}) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                // The cast wraps i * 37 - 100 into byte range, mixing negative and positive
                // values.
                data[i] = (byte) (i * 37 - 100);
            }
            String encoded = Base64.encode(data, "US-ASCII");
            assertEquals(java.util.Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data), encoded);
            assertArrayEquals(data, Base64.decode(encoded.getBytes(StandardCharsets.US_ASCII)));
        }
    }

    @Test
    public void illegalCharacterDecodesToNull() {
        // '!' is outside the Base64 alphabet.
        assertNull(Base64.decode("TW!u".getBytes(StandardCharsets.US_ASCII)));
    }
}
