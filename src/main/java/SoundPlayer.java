/*
 * Plays audio resources through MMAPI players, with a small queue of track ids that update() works
 * through one entry per call. Tracks are described by parallel arrays given to setTracks; each
 * track maps to one of four player slots, and playingTrack records which track a slot holds so its
 * player can be reused instead of rebuilt. Callers enqueue track ids or stop commands and then
 * call update() repeatedly, which prepares a track, sets its volume and starts it, requeueing it
 * on failure while retry is on. End-of-media events stop the finished slot's player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    
    private Player[] players;
    private static final String[] MIME_TYPES = { "audio/midi", "audio/x-wav", "audio/amr" };
    private static final String[] FILE_EXTENSIONS = { ".mid", ".wav", ".amr" };
    private byte[] formats;
    private byte[] fileNames;
    private byte[] loopCounts;
    private byte[] playerIndexes;
    private byte[] volumes;
    /**
     * Per slot, the track id the slot's player was last built for.
     */
    private byte[] playingTrack;
    /**
     * Pending entries, with queueSize as the index of the last one; -1 marks both an empty queue
     * and empty cells.
     */
    private byte[] queue;
    private byte queueSize;
    /**
     * update() goes on only when decrementing this leaves it at 0 or less.
     */
    private byte tickCountdown;
    /**
     * Percentage that scales every track's volume; it starts at 0 and resetVolume sets it to 100.
     */
    private byte masterVolume;
    private boolean retry = true;
    /**
     * Extra 1 ms polls allowed while waiting for a player to stop or realize; startPollLimit does
     * the same for starting.
     */
    private static int waitPollLimit = 10;
    private static int startPollLimit = 2;
    private boolean enabled = false;

    public SoundPlayer(final int maxTracks, final int maxFormats, final int queueCapacity) {
        // Four player slots and a two-entry queue; the per-track arrays start with room for five
        // tracks until setTracks and setVolumes replace them.
        this.players = new Player[4];
        this.playingTrack = new byte[4];
        this.playerIndexes = new byte[5];
        this.loopCounts = new byte[5];
        this.volumes = new byte[5];
        this.queue = new byte[2];
        this.clearQueue();
    }
    
    /**
     * All four arrays are indexed by track id and kept by reference. formats values must be 0 to
     * 2 (MIME type and extension); playerIndexes values must be 0 to 3.
     */
    public final void setTracks(final byte[] formats, final byte[] fileNames, final byte[] playerIndexes, final byte[] loopCounts) {
        this.formats = formats;
        this.fileNames = fileNames;
        this.playerIndexes = playerIndexes;
        this.loopCounts = loopCounts;
    }
    
    public final void update() {
        if (--this.tickCountdown > 0) {
            return;
        }
        this.tickCountdown = 0;
        // queue entry 63 stops everything, 64 and above stop the track (entry - 64)
        if (this.queueSize >= 0 && this.queue[0] == 63) {
            this.dequeue();
            this.stopAll();
        }
        else if (this.queueSize >= 0 && this.queue[0] >= 64) {
            this.stopTrack((byte)(this.dequeue() - 64));
        }
        else if (this.queueSize >= 0 && !this.isPlaying(this.queue[0])) {
            final byte track = this.dequeue();
            try {
                // On failure with retry on, the track goes back on the queue and is retried on a
                // later call.
                if (!this.preparePlayer(track) && this.retry) {
                    this.enqueue(track);
                    return;
                }
                VolumeControl vc = (VolumeControl)this.players[this.playerIndexes[track]].getControl("VolumeControl");
                // Integer scaling of the track volume by the master percentage: volume 80 at
                // master 50 gives level 40.
                vc.setLevel(this.volumes[track] * this.masterVolume / 100);
                if (!this.startPlayer(track) && this.retry) {
                    this.enqueue(track);
                }
            }
            catch (Exception x) {}
        }
        else if (this.queueSize >= 0) {
            // A track whose slot is still playing goes to the back, so the entries behind it go on.
            this.enqueue(this.dequeue());
        }
    }
    
    public final void enqueue(final byte trackId) {
        // Appends after the last entry; when the queue is full the last entry is overwritten, so
        // with [5, 7] queued, enqueuing 9 leaves [5, 9].
        this.queueSize = (byte)((this.queueSize + 1 > this.queue.length - 1) ? (this.queue.length - 1) : (this.queueSize + 1));
        this.queue[this.queueSize] = trackId;
    }
    
    public final void enqueueIfIdle(final byte trackId) {
        // The enqueue is skipped only when the track's slot is playing and holds this same track;
        // a slot busy with another track still gets the request queued.
        final boolean alreadyPlaying = this.isPlaying(trackId) && this.playingTrack[this.playerIndexes[trackId]] == trackId;
        if (!alreadyPlaying) {
            this.enqueue(trackId);
        }
    }
    
    private void clearQueue() {
        for (int i = 0; i < this.queue.length; ++i) {
            this.queue[i] = -1;
        }
        this.queueSize = -1;
    }
    
    /**
     * Players are stopped but not closed, so a later preparePlayer can reuse them; the queue, stop
     * commands included, is emptied.
     */
    public final void stopAll() {
        for (int i = 0; i < this.players.length; ++i) {
            if (this.players[i] != null) {
                this.stopPlayer(i);
            }
        }
        this.clearQueue();
    }
    
    /**
     * Stops whatever the track's slot is playing, even if that slot now holds a different track.
     */
    public final void stopTrack(final byte trackId) {
        this.stopPlayer(this.playerIndexes[trackId]);
    }
    
    public final void setVolumes(final byte[] vols) {
        this.volumes = vols;
    }
    
    public final void resetVolume(final byte trackId) {
        this.masterVolume = 100;
    }
    
    private void stopPlayer(final int i) {
        try {
            // After stop(), it polls up to 11 times, 1 ms apart, until the player leaves STARTED.
            if (this.players[i] != null && this.players[i].getState() != Player.CLOSED) {
                this.players[i].stop();
                for (int s = 0; s <= SoundPlayer.waitPollLimit; ++s) {
                    if (this.players[i].getState() != Player.STARTED) {
                        break;
                    }
                    Thread.sleep(1L);
                }
            }
        }
        catch (Exception x) {}
    }
    
    private byte dequeue() {
        final byte trackId = this.queue[0];
        // Shifts each entry one place left and frees the last cell; on an empty queue it returns
        // -1 and queueSize stays -1.
        for (int i = 0; i < this.queue.length - 1; ++i) {
            this.queue[i] = this.queue[i + 1];
        }
        this.queue[this.queue.length - 1] = -1;
        this.queueSize = (byte)((this.queueSize - 1 < -1) ? -1 : (this.queueSize - 1));
        return trackId;
    }
    
    private boolean preparePlayer(final int trackId) {
        try {
            // The slot's player is reused only if it already holds this track and is REALIZED or
            // PREFETCHED.
            if (this.players[this.playerIndexes[trackId]] != null && trackId == this.playingTrack[this.playerIndexes[trackId]]) {
                // Any other state, such as CLOSED or UNREALIZED, makes the attempt fail without
                // rebuilding the player.
                if (this.players[this.playerIndexes[trackId]].getState() != Player.REALIZED && this.players[this.playerIndexes[trackId]].getState() != Player.PREFETCHED) {
                    return false;
                }
            }
            else {
                if (this.players[this.playerIndexes[trackId]] != null) {
                    this.players[this.playerIndexes[trackId]].close();
                }
                this.players[this.playerIndexes[trackId]] = null;
                System.gc();
                Thread.sleep(1L);
                // The byte is appended as a decimal number: fileNames 3 with formats 0 gives
                // "/3.mid" as "audio/midi". A null from createPlayer throws on realize() and
                // returns false.
                this.players[this.playerIndexes[trackId]] = this.createPlayer("/" + this.fileNames[trackId] + SoundPlayer.FILE_EXTENSIONS[this.formats[trackId]], SoundPlayer.MIME_TYPES[this.formats[trackId]]);
                // The slot now holds this track's audio, even if it fails to start.
                this.playingTrack[this.playerIndexes[trackId]] = (byte)trackId;
                this.players[this.playerIndexes[trackId]].realize();
                // Polls up to 11 times, 1 ms apart, for REALIZED and gives up on the last check;
                // prefetch then readies the player for start.
                for (int s = 0; s <= SoundPlayer.waitPollLimit; ++s) {
                    if (this.players[this.playerIndexes[trackId]].getState() == Player.REALIZED) {
                        break;
                    }
                    if (s == SoundPlayer.waitPollLimit) {
                        return false;
                    }
                    Thread.sleep(1L);
                }
                this.players[this.playerIndexes[trackId]].prefetch();
            }
            // Both paths rewind to the beginning, so a reused track replays from its start.
            this.players[this.playerIndexes[trackId]].setMediaTime(0L);
        }
        catch (Exception x) {
            return false;
        }
        return true;
    }
    
    private boolean startPlayer(final byte trackId) {
        try {
            // A loop count of 1 is the player's default and is left alone; -1 loops without end,
            // and 0 makes setLoopCount throw, which returns false.
            if (this.loopCounts[trackId] != 1) {
                this.players[this.playerIndexes[trackId]].setLoopCount(this.loopCounts[trackId]);
            }
            this.players[this.playerIndexes[trackId]].start();
            // Checks the state up to 3 times, 1 ms apart; a player not STARTED by the third check
            // counts as failed even though start() was called.
            for (int s = 0; s <= SoundPlayer.startPollLimit; ++s) {
                if (this.players[this.playerIndexes[trackId]].getState() == Player.STARTED) {
                    break;
                }
                if (s == SoundPlayer.startPollLimit) {
                    return false;
                }
                Thread.sleep(1L);
            }
        }
        catch (Exception x) {
            return false;
        }
        return true;
    }
    
    private Player createPlayer(final String fileName, final String mimeType) {
        try {
            final Player player = Manager.createPlayer(this.getClass().getResourceAsStream(fileName), mimeType);
            // Registering this object routes the player's events to playerUpdate.
            player.addPlayerListener(this);
            return player;
        }
        catch (Exception x) {
            return null;
        }
    }
    
    private boolean isPlaying(final int trackId) {
        return this.players[this.playerIndexes[trackId]] != null && this.players[this.playerIndexes[trackId]].getState() == Player.STARTED;
    }
    
    public final void playerUpdate(final Player player, final String event, final Object eventData) {
        try {
            // The event is matched by reference against the END_OF_MEDIA constant; the finished
            // player is found by identity among the slots and stopped, and a player in no slot is
            // ignored.
            if (event == PlayerListener.END_OF_MEDIA) {
                byte slot = -1;
                for (byte i = 0; i < this.players.length; ++i) {
                    if (this.players[i] == player) {
                        slot = i;
                        break;
                    }
                }
                if (slot != -1) {
                    this.stopPlayer(slot);
                }
            }
        }
        catch (Exception x) {}
    }
}
