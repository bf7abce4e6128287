/*
 * Plays one background MIDI resource at a time. playTrack opens it through XorInputStream into
 * players[0] and prefetches it, and playLooped starts it at GameState.volume. stop deallocates
 * every player so that another track can be loaded. Failures at each step are caught and ignored,
 * which leaves the sound silent.
 */
package src;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer {
  private Player[] players;
  /**
   * True while a track is loaded; playTrack does nothing until stop clears it.
   */
  private boolean ready;
  public SoundPlayer() {
    ready = false;
  }
  private String[] trackNames = { "ingame", "win1", "menu1" };
  private String[] trackSuffixes = { "1" };
  private int lastTrack = -1;
  private Random random = new Random();
  public final void playTrack(int track) {
    if (ready) {
      return;
    }
    if (players == null) {
      players = new Player[4];
    }
    // Track 0 appends a suffix, chosen at random but different from lastTrack when several exist.
    // With the single suffix "1", track 0 loads /res/ingame1.m, while track 2 loads /res/menu1.m.
    if (track == 0) {
      boolean chosen = false;
      int newTrack = -1;
      if (trackSuffixes.length != 1) {
        while (!chosen) {
          if ((newTrack = random.nextInt(trackSuffixes.length)) != lastTrack) {
            chosen = true;
          }
        }        
      } else {
        newTrack = 0;
        lastTrack = 0;
      }
      lastTrack = newTrack;
      loadPlayer(0, "/res/" + trackNames[track] + trackSuffixes[newTrack] + ".m", "audio/midi");   
    } else {
      loadPlayer(0, "/res/" + trackNames[track] + ".m", "audio/midi");
    }
    ready = true;
  }
  public final void stop() {
    if (!ready) {
      return;
    }
    if (players == null) {
      return;
    }
    int length = players.length;
    for (int i = 0; i < length; i++) {
      if (players[i] != null) {
        try {
          players[i].deallocate();
        } catch (Exception e) {}
        players[i] = null;
      }
    }
    System.gc();
    ready = false;
  }
  private void loadPlayer(int n, String filename, String type) {
    InputStream is = null;
    try {
      is = getClass().getResourceAsStream(filename);
    } catch (Exception e) {}
    // Each step has its own try, so a missing resource leaves players[0] null or unprefetched
    // without an error reaching the caller.
    try {
       players[0] = Manager.createPlayer(new XorInputStream(is), type);
    } catch (Exception e) {}
    try {
       players[0].prefetch();
    } catch (Exception e) {}
    try {
       is.close();
    } catch (Exception e) {}
  }
  public final void playLooped(int n, int repeats) {
    try {
      if (GameState.volume == 0) {
        return;      
      }
      if (players[0].getState() == Player.STARTED) {
        return;
      }
      // setLoopCount counts total plays and uses -1 for endless play, so repeats 0 becomes -1 and
      // loops indefinitely.
      repeats--;
      try {
        players[0].prefetch();
      } catch (Exception e) {}
      try {
        players[0].setLoopCount(repeats);
      } catch (Exception e) {}
      setVolume(0, GameState.volume);
      try {
        players[0].start();
      } catch (Exception e) {}
    } catch (Exception e) {}
  }
  public final void setVolume(int n, int volume) {
    try {
      VolumeControl volumeControl = (VolumeControl) players[n].getControl("VolumeControl");
      volumeControl.setLevel(volume);
    } catch (Exception e) {}
  }
}
