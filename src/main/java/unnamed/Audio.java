package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import rpg.GameEngine;

/**
 * Sound through MIDP 2.0 media: one player for the looped music, one for a sound played once.
 * Files "/snd/<id>.mid" (mode 0) or "/snd/<id>.wav"; volume GameEngine.volume 0..9 (0 = off),
 * music on/off GameEngine.musicEnabled, sound effects GameEngine.effectsEnabled.
 */
public final class Audio
{
    /** When the sound played once is cut (a volume preview); 0 = never. */
    public static long expiresAt;
    /** The sound ids of the effect cues. */
    private static final byte EFFECT = 1, CLICK = 2, HIT = 3, CUE = 4, ERROR = 5;
    private static Player music;
    private static Player effect;
    private static int musicId = -1;
    private static boolean paused;
    private static boolean wasPlaying;
    private static String type = "audio/midi";
    private static String suffix = ".mid";

    private Audio() { }

    /** 0: MIDI files, else WAV files. */
    public static void setMode(int mode) {
        type = mode == 0 ? "audio/midi" : "audio/x-wav";
        suffix = mode == 0 ? ".mid" : ".wav";
    }

    /** Plays sound `id`, looped as the music or once. */
    public static void play(int id, boolean loop) {
        if (loop) {
            musicId = id;
            // The old music always stops, even when music is off. musicId is kept so that
            // playMusic() and prepare() can start it later.
            music = close(music);
            if (GameEngine.musicEnabled) {
                music = start(id, -1);
            }
        }
        else {
            effect = close(effect);
            // There is one effect player, so a new sound cuts off the one still playing.
            effect = start(id, 1);
        }
    }

    /** The effect cue, when sound effects are on. */
    public static void playSound() {
        playEffect(EFFECT);
    }

    /** A weapon's swing. */
    public static void playClick() {
        playEffect(CLICK);
    }

    /** A shield's or a skill's blow. */
    public static void playHit() {
        playEffect(HIT);
    }

    /** The hero's alert. */
    public static void playCue() {
        playEffect(CUE);
    }

    /** An attack that cannot be made. */
    public static void playError() {
        playEffect(ERROR);
    }

    private static void playEffect(byte id) {
        if (GameEngine.effectsEnabled) {
            play(id, false);
        }
    }

    /** Starts the last music again. */
    public static void playMusic() {
        if (musicId >= 0) {
            play(musicId, true);
        }
    }

    public static void stop() {
        stopPlayer(music);
        stopPlayer(effect);
    }

    /** Releases both players. */
    public static void reset() {
        music = close(music);
        effect = close(effect);
    }

    /** Makes the music's player again after a reset. */
    public static void prepare() {
        if (music == null && musicId >= 0 && GameEngine.musicEnabled) {
            music = create(musicId, -1);
        }
    }

    /** Starts the prepared music. */
    public static void start() {
        startPlayer(music);
    }

    /** Sets the volume 0..9 on both players. */
    public static void setVolume(int level) {
        volume(music, level);
        volume(effect, level);
    }

    public static void pause() {
        // This is noted before stopping, so resume() restarts the music only if it was playing. A
        // cut effect is not restarted.
        wasPlaying = music != null && music.getState() == Player.STARTED;
        paused = true;
        stopPlayer(music);
        stopPlayer(effect);
    }

    public static void resume() {
        paused = false;
        if (wasPlaying) {
            wasPlaying = false;
            startPlayer(music);
        }
    }

    /** Per frame: cuts the preview sound when its time is up. */
    public static void update() {
        // 0 disables the check. Once the time passes, the effect stops and the check is disabled
        // again.
        if (expiresAt != 0L && System.currentTimeMillis() >= expiresAt) {
            expiresAt = 0L;
            stopPlayer(effect);
        }
    }

    private static Player start(int id, int loops) {
        Player player = create(id, loops);
        startPlayer(player);
        return player;
    }

    private static Player create(int id, int loops) {
        InputStream in = null;
        Player player = null;
        try {
            in = Audio.class.getResourceAsStream("/snd/" + id + suffix);
            if (in == null) {
                return null;
            }
            player = Manager.createPlayer(in, type);
            player.realize();
            player.prefetch();
            // A loop count of -1 loops until stopped; 1 plays once.
            player.setLoopCount(loops);
            volume(player, GameEngine.volume);
            return player;
        }
        catch (Exception e) {
            close(player);
            try {
                in.close();
            }
            catch (Exception ignored) { }
            return null;
        }
    }

    private static void startPlayer(Player player) {
        // Nothing starts at volume 0 or while paused. A player made during a pause stays stopped
        // until resume().
        if (player != null && GameEngine.volume > 0 && !paused) {
            try {
                player.start();
            }
            catch (Exception e) { }
        }
    }

    private static void stopPlayer(Player player) {
        if (player != null) {
            try {
                player.stop();
            }
            catch (Exception e) { }
        }
    }

    private static Player close(Player player) {
        if (player != null) {
            player.close();
        }
        // Always returns null, so a caller can close the player and clear its field in one
        // assignment.
        return null;
    }

    private static void volume(Player player, int level) {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                // Maps volume 0..9 onto VolumeControl's 0..100 scale: 9 gives 99.
                control.setLevel(level * 11);
            }
        }
        // Volume 0 also stops the player.
        if (level == 0) {
            stopPlayer(player);
        }
    }
}
