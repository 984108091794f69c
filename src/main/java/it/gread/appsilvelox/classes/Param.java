/*
 * Describes one configurable value: display metadata, plus a raw integer value and its char
 * identifier. The shown number is value times multiplier_factor. The type field sets the precision
 * (one decimal, two decimals or whole numbers), and writeValue, computeRoundingFactor and
 * roundValue all apply that precision in the same way. No constructor sets the description fields,
 * so they are assigned directly on the public fields.
 */
package it.gread.appsilvelox.classes;

import it.gread.appsilvelox.utils.MyVars;

public class Param implements Cloneable {
    // description values ----------------------------------------------------------------------------------------------------------------------------------
    public int      type;
    public String   localized_name;
    public String   localized_description;
    public double   max_value;
    public double   min_value;
    public double   increment;
    public String   localized_um;
    /**
     * Scales the raw integer value for display; while it is unset it stays 0.0, and write() then
     * yields 0.
     */
    public double   multiplier_factor;

    // values
    public char     id_param                        = 0;
    public int      value                           = 0;

    // methods ---------------------------------------------------------------------------------------------------------------------------------------------

    public Param(Param p) {
        // Copies only the identifier and the raw value; type, multiplier_factor and the other
        // description fields keep their defaults (type 0, factor 0.0).
        this.id_param = p.id_param;
        this.value = p.value;
    }

    public Param() {
    }

    public String writeValue(double value) {
        String s;

        switch(type) {
            // Rounds to tenths before formatting with the default locale's grouping separators;
            // for example, 1234.56 becomes 1234.6 and prints as "1,234.6" in an English locale.
            case MyVars.PARAM_TYPE_DOUBLE_1: s = String.format("%1$,.1f", Math.round(value*10.0)/10.0);
                break;
            case MyVars.PARAM_TYPE_DOUBLE_2: s = String.format("%1$,.2f", Math.round(value*100.0)/100.0);
                break;
            // Whole-number types, and any unknown type, print with no decimals; the format rounds
            // half-up, so 2.5 prints as "3".
            case MyVars.PARAM_TYPE_VALUE: s = String.format("%1$,.0f", value);
                break;
            default : s = String.format("%1$,.0f", value);
                break;
        }
        return s;
    }

    public String write() {
        // A raw value of 25 with a factor of 0.1 gives 2.5 before formatting.
        return writeValue(this.value*this.multiplier_factor);
    }

    /**
     * Returns the power of ten that matches the decimals writeValue and roundValue use for the
     * same type: 10, 100 or 1.
     */
    public int computeRoundingFactor(){
        int res;

        switch (this.type) {
            case MyVars.PARAM_TYPE_DOUBLE_1: res = 10;
                break;
            case MyVars.PARAM_TYPE_DOUBLE_2: res = 100;
                break;
            case MyVars.PARAM_TYPE_VALUE: res = 1;
                break;
            default: res = 1;
                break;
        }

       return res;
    }

    /**
     * Math.round rounds half toward positive infinity. With two decimals, 3.14159 becomes 314.159,
     * rounds to 314 and returns 3.14.
     */
    public double roundValue(double val) {
        double res;

        switch (this.type) {
            case MyVars.PARAM_TYPE_DOUBLE_1: res = Math.round(val*10.0)/10.0;
                break;
            case MyVars.PARAM_TYPE_DOUBLE_2: res = Math.round(val*100.0)/100.0;
                break;
            case MyVars.PARAM_TYPE_VALUE: res = Math.round(val*1.0)/1.0;
                break;
            default: res = Math.round(val*1.0)/1.0;
                break;
        }

        return res;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Unlike the copy constructor, this copies every field; all of them are primitives or
        // immutable Strings, so the shallow copy shares no mutable state.
        return super.clone();
    }
}
