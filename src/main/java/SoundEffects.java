import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

/**
 * Plays short tone resources through one shared Sound object, so a new effect replaces the one
 * already playing.
 */
public class SoundEffects implements SoundListener {

    /**
     * Number of sound slots; resources "1" to "6" load into slots 0 to 5.
     */
    static int slotCount = 6;

    static byte[][] bytes = new byte[slotCount][]; // for storing the audio data
    // a sound only interrupts one of lower priority
    byte[] priorities = {3, 4, 6, 5, 2, 1};
    private Sound sound = null;
    private volatile int currentPriority = 0;

    public void release() {
        sound.stop();
        sound.release();
    }

    /**
     * Resetting the priority once playback stops lets any slot play next, even one of low
     * priority.
     */
    public void soundStateChanged(Sound d, int newState) {
        if (d == sound && newState == Sound.SOUND_STOPPED) {
            setMode(SOUNDMODE_FREE);
            currentPriority = 0;
        }
    }

    private synchronized void setMode(int newMode) {
        mode = newMode;

    }

    private synchronized void setMuted(boolean toggle) {
        muted = toggle;

    }

    void silence() {
        setMuted(true);
        sound.stop();
        DeviceControl.stopVibra();
    }

    void disable() {
        setMuted(false);
    }

    public void stop() {
        sound.stop();
        currentPriority = 0;
    }

    public void play(int slot, int vol, boolean loop) {

        // A sound plays only while muted is false, its priority is above the current one, and
        // feature 0 is on.
        if (!muted && priorities[slot] > currentPriority && GameCanvas.features[0]) {
            try {
                // The playing tone is stopped before the object is re-initialised with new data.
                if (mode == SOUNDMODE_REGISTERED) {
                    sound.stop();
                }
                sound.init(bytes[slot], Sound.FORMAT_TONE);
                sound.setGain(vol);
                // 0 loops forever, 1 plays once
                sound.play(loop ? 0 : 1);
                setMode(SOUNDMODE_REGISTERED);
                currentPriority = priorities[slot];

            } catch (Exception e) {
                setMode(SOUNDMODE_FREE);
                currentPriority = 0;
            }
        }
    }

    void vibrate(int frequency, long duration) {
        if (GameCanvas.features[1]) {
            try {
                DeviceControl.startVibra(frequency, duration);
            } catch (Exception e) {
            }
        }
    }

    public void loadSounds() {
        try {
            for (int slot = 0; slot < slotCount; slot++) {
                // Resource names are the slot number plus one, e.g. slot 0 reads "1".
                InputStream fs = getClass().getResourceAsStream(String.valueOf(slot + 1));
                bytes[slot] = new byte[soundLengths[slot]];
                // One read may return less, so it goes on until the slot is full or the data ends.
                for (int n = 0, r; n < bytes[slot].length && (r = fs.read(bytes[slot], n, bytes[slot].length - n)) > 0; n += r);
                fs.close();

            }
        } catch (Exception e) {
            // If a read fails, the slots after it stay null.
            System.gc();
        }
    }

    public SoundEffects() {
        loadSounds();
        // The constructor needs slot 0 to have loaded.
        sound = new Sound(bytes[0], Sound.FORMAT_TONE);
        sound.setSoundListener(this);
    }

    final static byte SOUNDMODE_FREE = 1;
    final static byte SOUNDMODE_REGISTERED = 0;
    // true while sound is switched off
    private volatile boolean muted = true;
    private volatile int mode = SOUNDMODE_FREE;
    int[] soundLengths = {13, 20, 23, 11, 12, 57}; // byte lengths of the sound resources, measured beforehand

}
