/*
 * Stand-in for the ad SDK, not rebuilt: start hands on to a.Platform.flag, launch shows no ad and
 * shutdown does nothing.
 */
package src;

import javax.microedition.midlet.MIDlet;

import a.Platform;

public final class SdkLauncher {

    static final SdkLauncher instance = new SdkLauncher();

    // 0 lets the game go on; any other value ends it
    public static byte start(MIDlet midlet) {
        return Platform.flag(midlet);
    }

    public void launch() {
    }

    public void shutdown() {
    }
}
