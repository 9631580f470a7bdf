/*
 * Holds three shared Sound objects plus the sound and backlight flags; the backlight flag is only
 * stored here. The constructor fills the sounds, two of them from tone resources read whole into
 * byte arrays, and the static play methods restart a sound only while sound is on.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class SoundManager {
    private static Sound coinSound;
    public static boolean soundEnabled = true;
    public static boolean backlightEnabled = false;
    private static Sound damageSound = null;
    private static Sound bonusSound = null;

    /**
     * Until an instance is built the static sounds are null and playSound skips them; a failure
     * partway leaves the later sounds null.
     */
    public SoundManager() {
        try {
            damageSound = new Sound(loadSoundData("/damage.ott", 0), Sound.FORMAT_TONE);
            bonusSound = new Sound(loadSoundData("/bonus.ott", 0), Sound.FORMAT_TONE);
            coinSound = new Sound(3520, 25);
            coinSound = new Sound(5920, 100);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Copies the whole resource in 128-byte chunks into a growable buffer and returns null when
     * reading fails, as when getResourceAsStream finds no resource and read is called on null.
     */
    private byte[] loadSoundData(String filename, int dataStartOffset) {
        byte[] data = null;

        InputStream input = null;
        int length = 0;

        boolean shaved = false;
        byte[] buffer = new byte[128];

        try {
            input = getClass().getResourceAsStream(filename);

            ByteArrayOutputStream output = new ByteArrayOutputStream(10240);

            // Any non-zero offset takes the other branch; the constructor passes 0, so the whole
            // file is kept.
            if (dataStartOffset == 0) {
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
            }
            else {
                // Skip the first 6 bytes of the first chunk.
                while ((length = input.read(buffer)) != -1) {
                    if (shaved == false) {
                        output.write(buffer, 6, length - 6);
                        shaved = true;
                    }
                    else
                        output.write(buffer, 0, length);
                }
            }
            System.gc();

            data = output.toByteArray();


        } catch (Exception ex) {
            System.out.println("in sound  85");
            data = null;
        } finally {
            // Close the resource stream.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        return data;
    }

    private static final void playSound(Sound s) {

        try {
            if (s != null) {
                if (soundEnabled) {
                    // Stopping first makes a repeated call restart the sound from its beginning;
                    // play(1) plays it once.
                    s.stop();
                    s.play(1);
                }
            }
        } catch (Exception ex) {
            System.out.println("in sound 121");
            ex.printStackTrace();
        }

    }

    public static final void playCoinSound() {
        playSound(coinSound);
    }

    public static final void playDamageSound() {
        playSound(damageSound);
    }

    public static final void playBonusSound() {
        playSound(bonusSound);
    }
}
