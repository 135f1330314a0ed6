/*
 * Pins down URCIRAction's value behaviour: a round trip through the shared Encoder and Decoder,
 * the hex Pronto text and normalized ratios of one burst pair, and the bounds its equals applies
 * to frequency, repeat count and durations.
 */
package com.fenrovex.urc.remote.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fenrovex.coding.Decoder;
import com.fenrovex.coding.Encoder;

import java.util.Arrays;

import org.junit.Test;

public class URCIRActionTest {

    /**
     * Builds a code of once + repeat pairs, two entries each. Every entry is 21 except the first,
     * which the equality test varies.
     */
    private static URCIRAction code(float frequency, int once, int repeat, int first) {
        int[] data = new int[(once + repeat) * 2];
        Arrays.fill(data, 21);
        data[0] = first;
        return new URCIRAction(frequency, once, repeat, data);
    }

    @Test
    public void encodeAndDecodeRoundTrip() {
        URCIRAction action = code(38000f, 34, 2, 342);
        URCIRAction decoded = new URCIRAction();
        Decoder.decode(Encoder.encode(action), decoded);

        assertEquals(38000f, decoded.getFrequency(), 0f);
        assertEquals(34, decoded.getOnceCount());
        assertEquals(2, decoded.getRepeatCount());
        assertArrayEquals(action.getData(), decoded.getData());
    }

    @Test
    public void prontoTextAndNormalizedRatios() {
        URCIRAction action = new URCIRAction(38000f, 1, 1, new int[] { 342, 171, 21, 64 });

        // The header is 0000, then a frequency word, then 1 once pair and 1 repeat pair, followed
        // by the durations in hex: 342 is 0156 and 171 is 00AB.
        assertEquals("0000 006D 0001 0001 0156 00AB 0015 0040", action.toHexProntoString());
        // Each expected value equals the entry divided by the smallest, 21, and rounded:
        // 342/21≈16.3 gives 16, and 64/21≈3.05 gives 3.
        assertArrayEquals(new int[] { 16, 8, 1, 3 }, action.normalized().getData());
    }

    @Test
    public void equalityRules() {
        URCIRAction action = code(38000f, 34, 2, 20);

        // Frequencies 5000 Hz apart compare equal, but 5500 Hz apart do not.
        assertEquals(code(36000f, 34, 2, 20), code(41000f, 34, 2, 20));
        assertNotEquals(code(36000f, 34, 2, 20), code(41500f, 34, 2, 20));
        // With 34 once pairs, a repeat count of 3 still equals 2 but 4 does not; with 33 once
        // pairs, even 2 and 3 differ.
        assertEquals(action, code(38000f, 34, 3, 20));
        assertNotEquals(action, code(38000f, 34, 4, 20));
        assertNotEquals(code(38000f, 33, 2, 20), code(38000f, 33, 3, 20));
        // A first duration of 30 still equals 20, but 31 does not.
        assertEquals(action, code(38000f, 34, 2, 30));
        assertNotEquals(action, code(38000f, 34, 2, 31));
    }
}
