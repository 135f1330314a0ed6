/*
 * Checks the native IR code expander against known output: one test expands device 1001 with key
 * 12 and reads four bytes back out of the burst data with readByte, and the other asks the library
 * for the device category and which keys exist.
 */
package com.fenrovex.urc.ir.isi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrovex.urc.remote.action.URCIRAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpanderTest {

    private Expander expander;

    @Before
    public void setUp() {
        Expander.loadNativeLibrary();
        expander = Expander.getInstance();
    }

    /** The byte sent from the data entry on, least significant bit first: a long space is a 1. */
    private static int readByte(int[] data, int from) {
        int value = 0;
        for (int i = 0; i < 8; i++) {
            // Entry from + 2i + 1 is the space after the i-th mark of the byte, and a value above
            // 42 sets bit i, so the first space gives bit 0.
            value |= (data[from + 2 * i + 1] > 42 ? 1 : 0) << i;
        }
        return value;
    }

    @Test
    public void expandsTheNecCodeOfDeviceAndKey() {
        URCIRAction code = expander.expand(1001, 12);

        assertEquals(38000f, code.getFrequency(), 0f);
        assertEquals(34, code.getOnceCount());
        assertEquals(2, code.getRepeatCount());
        int[] data = code.getData();
        // The bytes sit 16 entries apart from entry 2, at 2, 18, 34 and 50. They hold the low
        // device byte 233, the high device byte 3, the key 12 and then its complement 243.
        assertEquals(1001 & 0xFF, readByte(data, 2));
        assertEquals(1001 >> 8, readByte(data, 18));
        assertEquals(12, readByte(data, 34));
        assertEquals(~12 & 0xFF, readByte(data, 50));
        // Key 256 does not fit in a byte, so no code comes back.
        assertNull(expander.expand(1001, 256));
    }

    @Test
    public void categoryAndKeysComeFromTheLibrary() {
        assertEquals(1, expander.deviceCategory(1001));
        assertTrue(expander.haveKey(1001, 255));
        assertFalse(expander.haveKey(1001, 256));
    }
}
