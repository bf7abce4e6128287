/*
 * Three static accessors, each returning zero and ignoring any argument it receives.
 */
package a;

import javax.microedition.midlet.MIDlet;

public class Platform {

    public static byte flag(MIDlet m) {
        return 0;
    }

    public static byte mode() {
        return 0;
    }

    public static byte level() {
        return 0;
    }
}
