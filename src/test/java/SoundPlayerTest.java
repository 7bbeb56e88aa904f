/*
 * Drives SoundPlayer directly, with no screen, and reads its private players, queue and queueSize
 * to check each update step. queueRules walks through starting, skipping, stopping and a missing
 * file in one queue; the second test checks that the end of a one-shot track does not stop a
 * looping one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The queue's rules and end of media, with /0.mid (half a second of silence) and a missing /9.mid. */
public class SoundPlayerTest {

    @BeforeClass
    public static void startHost() {
        Host.start();
    }

    /** Tracks: 0 loops in slot 1, 1 plays once in slot 0, 2 loops in slot 2, 3 is missing in slot 3. */
    private static SoundPlayer player() {
        final SoundPlayer sound = new SoundPlayer(4, 3, 2);
        sound.setTracks(new byte[] { 0, 0, 0, 0 }, new byte[] { 0, 0, 0, 9 }, new byte[] { 1, 0, 2, 3 }, new byte[] { -1, 1, -1, -1 });
        sound.setVolumes(new byte[] { 100, 100, 100, 100 });
        sound.resetVolume((byte)0);
        return sound;
    }

    private static boolean playing(final SoundPlayer sound, final int slot) throws Exception {
        final Player player = ((Player[])Host.field(sound, "players"))[slot];
        return player != null && player.getState() == Player.STARTED;
    }

    private static byte queueSize(final SoundPlayer sound) throws Exception {
        // queueSize is the index of the last queued entry: -1 when empty, 1 with two entries.
        return ((Byte)Host.field(sound, "queueSize")).byteValue();
    }

    @Test
    public void queueRules() throws Exception {
        final SoundPlayer sound = player();
        sound.enqueue((byte)0);
        sound.enqueue((byte)2);
        // One update starts only the head of the queue: track 0 now, track 2 on the next call.
        sound.update();
        assertTrue(playing(sound, 1));
        assertTrue(!playing(sound, 2));
        sound.update();
        assertTrue(playing(sound, 2));
        // Already playing in its slot: nothing is queued.
        sound.enqueueIfIdle((byte)0);
        assertEquals(-1, queueSize(sound));
        // 64 + n stops track n.
        sound.enqueue((byte)(64 + 2));
        // The stop takes effect on the next update and leaves slot 1 playing.
        sound.update();
        assertTrue(playing(sound, 1));
        assertTrue(!playing(sound, 2));
        // 63 stops every slot and empties the queue, also behind a track whose slot is playing.
        sound.enqueue((byte)0);
        sound.enqueue((byte)63);
        assertEquals(1, queueSize(sound));
        // Two updates are given, one for each queued entry.
        sound.update();
        sound.update();
        assertTrue(!playing(sound, 1));
        assertEquals(-1, queueSize(sound));
        // A further update with the queue empty must not start slot 1 again.
        sound.update();
        assertTrue(!playing(sound, 1));
        // A missing file is not started and stays queued.
        sound.enqueue((byte)3);
        sound.update();
        assertTrue(!playing(sound, 3));
        assertEquals(3, ((byte[])Host.field(sound, "queue"))[0]);
    }

    @Test
    public void endOfShortTrackLeavesLoopingOnePlaying() throws Exception {
        final SoundPlayer sound = player();
        sound.enqueue((byte)0);
        sound.enqueue((byte)1);
        sound.update();
        sound.update();
        assertTrue(playing(sound, 1));
        assertTrue(playing(sound, 0));
        // Track 1's half second plays out well within waitFor's 5 s limit.
        assertTrue(Host.waitFor(() -> !playing(sound, 0)));
        // The extra 300 ms gives any handling of track 1's end time to act before slot 1 is
        // checked.
        Thread.sleep(300L);
        assertTrue(playing(sound, 1));
    }
}
