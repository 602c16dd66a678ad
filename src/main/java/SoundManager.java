/*
 * Creates six media players at construction and plays one at a time, stopping whichever played
 * last. Tracks 0 to 4 are tone sequences set through ToneControl, and track 5 is prefetched from
 * the /6.mid resource. playTrack does nothing unless GameCanvas.flags[0] is set, and it ignores
 * track 2 if it was last started under two seconds ago.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

public class SoundManager {
  private int currentPriority = 0;

  int currentTrack = 5;
  static int TRACK_COUNT = 6;
  /**
   * Per-track values copied into currentPriority whenever that track starts.
   */
  byte[] trackPriorities = {
      3, 4, 6, 5, 2, 1};

  Player[] players = new Player[TRACK_COUNT];

  long lastStartTime = 0;

  /**
   * Tone sequence bytes passed unchanged to ToneControl.setSequence, one array per tone track.
   */
  byte[] sequenceDefault = {
      ToneControl.VERSION, 1, ToneControl.TEMPO, 30, ToneControl.RESOLUTION, 64,
      57, 8};
  byte[] sequenceAlert = {
      ToneControl.VERSION, 1, ToneControl.TEMPO, 30, ToneControl.RESOLUTION, 64,
      57, 8, 59, 8, 57, 4};
  byte[] sequenceChord = {
      ToneControl.VERSION, 1, ToneControl.TEMPO, 30, ToneControl.RESOLUTION, 64,
      62, 4, 64, 8, 62, 16, 62, 4, 69, 4, 62, 8};
  byte[] sequenceDescend = {
      ToneControl.VERSION, 1, ToneControl.TEMPO, 30, ToneControl.RESOLUTION, 64,
      71, 8};
  byte[] sequenceTrill = {
      ToneControl.VERSION, 1, ToneControl.TEMPO, 30, ToneControl.RESOLUTION, 64,
      62, 4, 62, 4};

  public void stopTrack() {
    try {
      players[currentTrack].stop();
    }
    catch (Exception e) {
    }
  }

  /**
   * Failures when stopping or starting are swallowed, so a missing player only silences that
   * track.
   */
  public void playTrack(int track) {
    if (GameCanvas.flags[0]) {
      // Rapid requests for track 2, such as those from spawn, collapse into one play per two
      // seconds.
      if (track != 2 || System.currentTimeMillis() - lastStartTime > 2000) {
        try {
          stopTrack();
          players[track].start();
          currentTrack = track;
          currentPriority = trackPriorities[track];
          if (track == 2) {
            lastStartTime = System.currentTimeMillis();
          }
        }
        catch (Exception e) {
        }
      }
    }
  }

  public void initPlayers() {
    InputStream str = null;
    for (int i = 0; i < TRACK_COUNT; i++) {
      // Only index 5 loads a file, named from i + 1; indices 0 to 4 use the tone device.
      if (i > 4) {
        try {
          str = getClass().getResourceAsStream("/" + (1 + i) + ".mid");
          players[i] = Manager.createPlayer(str, "audio/midi");
          players[i].setLoopCount(1);
          players[i].prefetch();
          str.close();
          str = null;
          System.gc();
        }
        catch (Exception e) {
          System.gc();
        }
      }
      else {
        try {
          players[i] = Manager.createPlayer("device://tone");
          players[i].setLoopCount(1);
          // The player must be realized before its ToneControl can take a sequence; the nested
          // choice maps i 0 to 4 onto default, alert, chord, descend and trill.
          players[i].realize();
          ( (ToneControl) players[i].getControl(
              "javax.microedition.media.control.ToneControl")).
              setSequence(i < 3 ? (i > 0 ? (i == 1 ? sequenceAlert :
                                            sequenceChord) :
                                   sequenceDefault) :
                          (i == 3 ? sequenceDescend : sequenceTrill));
        }
        catch (Exception e) {
          System.out.println("exception: " + e);
        }
      }
    }
  }

  public SoundManager() {
    initPlayers();
  }
}
