package src;

import java.util.TimerTask;

/**
 * Runs on a Timer thread. Any Throwable falls back to stopping the music and destroying the
 * MIDlet, so the app still exits.
 */
final class ExitTask extends TimerTask {

    // stops the music and notifies the MIDlet that it is destroyed
    public final void run() {
        try {
            Logix3D.soundPlayer.stop();
            if (Arrows.enabled) {
                SdkLauncher.instance.shutdown();
            }
            Logix3D.midlet.notifyDestroyed();
        } catch (Throwable e) {
            System.out.println(new StringBuffer().append("Error in IASDK.exitAPP ").append(e).toString());
            Logix3D.soundPlayer.stop();
            Logix3D.midlet.notifyDestroyed();
        }
    }
}
