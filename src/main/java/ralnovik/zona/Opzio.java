/*
 * Keeps an option's description, default and "|"-separated values; balioak returns the sole value
 * for any x when only one exists.
 */
package ralnovik.zona;

import ludo.model.base.Kit;

public class Opzio
{

    public String desk;
    String[]  values;
    public String def;

    Opzio(String dk, String b, String df) {
        desk = dk;
        values = Kit.split(b, "|");
        def = df;
    }

    public String balioak(int x) {
        return values[values.length == 1 ? 0 : x];
    }
}
