/*
 * Plays songs saved straight into the phone's music folder and checks the player, volume control
 * and row marks through MP3Player's static fields. play8 saves songs 8 and 10 of Divya Path, opens
 * song 8 and waits for it to play. awaitNewSong remembers the current canvas, so a change of song
 * shows as a new canvas. assertPlaying goes to the list and back to that canvas. File sizes set
 * play time, at 16,000 bytes a second in the test player.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Playing saved songs: play, pause, volume, next and previous, end of song, pause by the phone. */
public class PlayTest {

    /**
     * This is the colour of the row mark for the song now playing.
     */
    static final int PLAYING = 0x286EE6;
    static final String SONG_8 = "Aali Ri Mohe Laage Vrindavan";
    static final String SONG_10 = "Jai Jai Radha Radha Vallabh Laal";

    private File home;
    private Displayable canvas;

    /** Starts on a new phone with songs 8 and 10 of Divya Path saved, and plays song 8. */
    private void play8(int bytes8) throws Exception {
        home = Phone.newHome();
        Phone.start(true);
        Phone.folders();
        Phone.save(home, 8, bytes8);
        // 1,600,000 bytes play for 100 s, longer than any 15 s wait in Phone.await, so song 10
        // never ends during a test.
        Phone.save(home, 10, 1600000);
        Phone.open("Divya Path");
        Phone.await("the songs", () -> ((List) Phone.current()).size() == 7);
        Phone.open(SONG_8);
        awaitNewSong();
    }

    /** Waits for a song to start on a canvas other than the one shown before. */
    private void awaitNewSong() {
        // Requiring a canvas other than the last one stops a song change from passing on the old
        // canvas that is still playing.
        Phone.await("a new song playing", () -> Phone.current() instanceof MusicCanvas
                && Phone.current() != canvas && MP3Player.player.getState() == Player.STARTED);
        canvas = Phone.current();
    }

    /** Goes from the canvas to its list, checks the row marked playing, and goes back. */
    private void assertPlaying(String row) {
        Phone.command("Playlist");
        Phone.await(row + " marked playing", () -> Phone.mark(row) == PLAYING);
        Phone.open(row);
        Phone.await("the canvas again", () -> Phone.current() == canvas);
    }

    @Test
    public void savedSongPlaysAndPausesAtVolume50() throws Exception {
        play8(1600000);
        assertPlaying(SONG_8);
        // A first start plays at level 50.
        assertEquals(50, MP3Player.volumeControl.getLevel());
        Phone.key(Canvas.FIRE);
        // Stopping leaves the player PREFETCHED, not REALIZED.
        Phone.await("paused", () -> MP3Player.player.getState() == Player.PREFETCHED);
        Phone.key(Canvas.FIRE);
        Phone.await("resumed", () -> MP3Player.player.getState() == Player.STARTED);
    }

    @Test
    public void volumeKeysStepBy10Within0To100() throws Exception {
        play8(1600000);
        Phone.key(Canvas.UP);
        // One UP adds 10 to 50.
        Phone.await("volume 60", () -> MP3Player.volumeControl.getLevel() == 60);
        // Six DOWNs from 60 reach 0. Eleven UPs then try to go past 100 and stay at 100.
        for (int i = 0; i < 6; i++) {
            Phone.key(Canvas.DOWN);
        }
        Phone.await("volume 0", () -> MP3Player.volumeLevel == 0);
        for (int i = 0; i < 11; i++) {
            Phone.key(Canvas.UP);
        }
        Phone.await("volume 100", () -> MP3Player.volumeControl.getLevel() == 100);
        assertEquals(100, MP3Player.volumeLevel);
    }

    @Test
    public void nextAndPreviousSkipUnsavedSongsAndWrap() throws Exception {
        play8(1600000);
        // Only songs 8 and 10 are saved, so next from 8 skips the unsaved songs to reach 10, and
        // next from 10 wraps to 8.
        Phone.key(Canvas.RIGHT);
        awaitNewSong();
        assertPlaying(SONG_10);
        Phone.key(Canvas.RIGHT);
        awaitNewSong();
        assertPlaying(SONG_8);
        Phone.key(Canvas.LEFT);
        awaitNewSong();
        assertPlaying(SONG_10);
    }

    @Test
    public void nextSavedSongStartsAtTheEndOfASong() throws Exception {
        // 48,000 bytes last 3 s, so the song ends while the test waits and the next saved song
        // starts by itself.
        play8(48000);
        awaitNewSong();
        assertPlaying(SONG_10);
    }

    @Test
    public void pauseByThePhoneStopsAndStartResumes() throws Exception {
        play8(1600000);
        MIDletBridge.getMIDletAccess().pauseApp();
        // The state is read right after the call, so pauseApp must stop the player before it
        // returns.
        assertEquals(Player.PREFETCHED, MP3Player.player.getState());
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(Player.STARTED, MP3Player.player.getState());
    }

    @Test
    public void volumeIsKeptAcrossARestart() throws Exception {
        play8(1600000);
        Phone.key(Canvas.UP);
        Phone.await("volume 60", () -> MP3Player.volumeLevel == 60);
        Phone.command("Playlist");
        Phone.await("the songs", () -> Phone.current() instanceof List);
        Phone.command("Back");
        Phone.folders();
        Phone.command("Exit");
        Phone.await("the MIDlet ends", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MP3Player));
        // Phone.start resets the static level to -1 but keeps the phone's home, so the 60 checked
        // below can only come from what the app stored.
        Phone.start(true);
        Phone.folders();
        Phone.open("Divya Path");
        Phone.await("the songs", () -> ((List) Phone.current()).size() == 7);
        Phone.open(SONG_8);
        Phone.await("a started player", () -> MP3Player.player != null);
        assertEquals(60, MP3Player.volumeControl.getLevel());
    }
}
