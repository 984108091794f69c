/*
 * Checks how Param turns a raw value into text and rounds it. multiplier_factor scales the raw
 * value, so 1234560 × 0.001 = 1234.56. The type picks the decimals: one for 1, two for 2 and none
 * for 4, with rounding factors 10, 100 and 1.
 */
package it.gread.appsilvelox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

import it.gread.appsilvelox.classes.Param;

public class ParamTest {

    private static Param param(int type, double factor, int value) {
        Param p = new Param();
        p.type = type;
        p.multiplier_factor = factor;
        p.value = value;
        return p;
    }

    @Test
    public void valuesShowAndRoundWithTheirTypesDecimals() {
        // The US locale gives the grouping comma and decimal point the expected strings use; it
        // stays the default for the rest of the JVM.
        Locale.setDefault(Locale.US);
        assertEquals("1,234.6", param(1, 0.001, 1234560).write());
        assertEquals("2.25", param(2, 0.01, 225).write());
        assertEquals("1,235", param(4, 1, 0).writeValue(1234.6));
        assertEquals(2.5, param(1, 1, 0).roundValue(2.45), 0);
        assertEquals(2.25, param(2, 1, 0).roundValue(2.245), 1e-9);
        assertEquals(3.0, param(4, 1, 0).roundValue(2.5), 0);
        assertEquals(10, param(1, 1, 0).computeRoundingFactor());
        assertEquals(100, param(2, 1, 0).computeRoundingFactor());
        assertEquals(1, param(4, 1, 0).computeRoundingFactor());
    }
}
