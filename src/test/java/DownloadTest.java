/*
 * Drives the app through Phone against a local HTTP server that the phone reaches as its proxy.
 * The tests check the download form's text, the saved file and the marks on the song list. serve
 * and openSong8 set up a new phone and start the download of song 8. Each test then waits on form
 * text with awaitInfo and presses soft keys by label, and stopServer ends the server after every
 * test. The song bytes come from a fixed seed, so a saved file can be compared byte for byte.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

/** Downloading songs from the stand-in song server, reached through the JVM's proxy setting. */
public class DownloadTest {

    static final String SONG_8 = "Aali Ri Mohe Laage Vrindavan";
    /**
     * These are the colours of the row mark for a song not saved, one downloading and one saved.
     * Phone.mark reads them from the mark's top-left pixel.
     */
    static final int NOT_SAVED = 0xD23232;
    static final int DOWNLOADING = 0x9646C8;
    static final int SAVED = 0x28AA3C;

    private SongServer server;
    private File home;
    /**
     * 400,000 bytes, which the form reports as 400 KB.
     */
    private byte[] song = new byte[400000];

    /** A new phone and a server holding song 8 of Divya Path, sent at this many bytes a second. */
    private void serve(int rate, boolean withSong8) throws Exception {
        File songs = Files.createTempDirectory("songs").toFile();
        new File(songs, "tm/Divya Path").mkdirs();
        // Seed 8 gives the same bytes on every run.
        new Random(8).nextBytes(song);
        if (withSong8) {
            // Without this file the server answers 404, which songTheServerLacksIsUnavailable
            // depends on.
            Files.write(new File(songs, "tm/Divya Path/" + SONG_8 + ".mp3").toPath(), song);
        }
        server = new SongServer(songs, rate);
        openSong8(server.getPort());
    }

    /** A new phone reaching the server on this port, the download of song 8 started. */
    private void openSong8(int port) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        home = Phone.newHome();
        Phone.start(true);
        Phone.folders();
        Phone.open("Divya Path");
        // Divya Path holds 7 songs. Waiting for them makes sure the song list has replaced the
        // folder list before a row is looked up.
        Phone.await("the songs", () -> ((List) Phone.current()).size() == 7);
        // Song 8 must start unsaved, so that opening it starts a download instead of playing it.
        assertEquals(NOT_SAVED, Phone.mark(SONG_8));
        Phone.open(SONG_8);
    }

    @After
    public void stopServer() {
        // This is null when a test runs its own server, as the chunked test does.
        if (server != null) {
            server.stop();
        }
    }

    private static String info() {
        // Item 1 of the download form is the text line. Item 0 is the gauge that
        // pauseHoldsAndResumeCompletesTheFile reads.
        return ((StringItem) ((Form) Phone.current()).get(1)).getText();
    }

    private static void awaitInfo(String text) {
        Phone.await("\"" + text + "\" on the download form",
                () -> Phone.current() instanceof Form && info().contains(text));
    }

    private File saved(String name) {
        return new File(Phone.musicFolder(home), name);
    }

    @Test
    public void wholeDownloadIsSavedAndOpenPlaysIt() throws Exception {
        // At 1,000,000 bytes a second the server sleeps 1 ms per 1,000-byte chunk, so the 400
        // chunks take about 0.4 s.
        serve(1000000, true);
        Form form = Phone.awaitScreen(Form.class, " Downloading..");
        assertEquals(SONG_8, form.getTicker().getString());
        awaitInfo("Done!");
        assertTrue(info().startsWith("  400 KB of 400 KB"));
        assertArrayEquals(song, Files.readAllBytes(saved("8.mp3").toPath()));
        // 8._a is the file of a download still under way, and it must be gone once the download is
        // done.
        assertFalse(saved("8._a").exists());
        Phone.command("Open");
        Phone.await("song 8 playing", () -> Phone.current() instanceof MusicCanvas
                && MP3Player.player.getState() == Player.STARTED);
        Phone.command("Playlist");
        Phone.await("song 8 marked playing", () -> Phone.mark(SONG_8) == PlayTest.PLAYING);
    }

    @Test
    public void songOfUnknownLengthIsSavedAndTheNextDownloadMayStart() throws Exception {
        // Sent in chunks, with no length.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 makes the JDK server send a chunked body with no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(song);
            exchange.close();
        });
        chunked.start();
        try {
            openSong8(chunked.getAddress().getPort());
            awaitInfo("Done!");
            assertArrayEquals(song, Files.readAllBytes(saved("8.mp3").toPath()));
            Phone.command("Playlist");
            Phone.await("song 8 marked saved", () -> Phone.mark(SONG_8) == SAVED);
            // A second song can open only once the first download has finished; compare
            // secondDownloadWaitsForTheFirst.
            Phone.open("Jaane Do O Banwari");
            Phone.await("the next download", () -> Phone.current() instanceof Form
                    && "Jaane Do O Banwari".equals(((Form) Phone.current()).getTicker().getString()));
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void pauseHoldsAndResumeCompletesTheFile() throws Exception {
        // At 50,000 bytes a second each chunk waits 20 ms, so the whole song takes about 8 s. That
        // leaves time to act mid-download.
        serve(50000, true);
        awaitInfo(" KB of 400 KB");
        Phone.command("Pause");
        awaitInfo("Paused....");
        int held = ((Gauge) ((Form) Phone.current()).get(0)).getValue();
        // Half a second at this rate would bring about 25,000 more bytes, so an unchanged gauge
        // shows that the download is held.
        Thread.sleep(500);
        assertEquals(held, ((Gauge) ((Form) Phone.current()).get(0)).getValue());
        Phone.command("Resume");
        awaitInfo("Done!");
        assertArrayEquals(song, Files.readAllBytes(saved("8.mp3").toPath()));
    }

    @Test
    public void cancelAsksAndYesStopsWithNoFileLeft() throws Exception {
        serve(50000, true);
        awaitInfo(" KB of 400 KB");
        Phone.command("Cancel");
        awaitInfo("Do you want to cancel Downloading?");
        // No must return to the progress text without cancelling.
        Phone.command("No");
        Phone.await("the download going on", () -> !info().endsWith("cancel Downloading?"));
        Phone.command("Cancel");
        awaitInfo("Do you want to cancel Downloading?");
        Phone.command("Yes");
        awaitInfo("Cancelled...");
        Phone.await("the temp file removed", () -> !saved("8._a").exists());
        assertFalse(saved("8.mp3").exists());
        Phone.command("Playlist");
        Phone.await("song 8 marked not saved", () -> Phone.mark(SONG_8) == NOT_SAVED);
        // After a cancel, opening the song starts a new download from the server.
        Phone.open(SONG_8);
        awaitInfo(" KB of 400 KB");
    }

    @Test
    public void songTheServerLacksIsUnavailable() throws Exception {
        serve(1000000, false);
        // The double space is part of the app's message text.
        awaitInfo("Error: Sorry! This song is temporarily  unavailable.");
        Phone.await("the temp file removed", () -> !saved("8._a").exists());
    }

    @Test
    public void secondDownloadWaitsForTheFirst() throws Exception {
        serve(50000, true);
        awaitInfo(" KB of 400 KB");
        Phone.command("Playlist");
        Phone.await("song 8 marked downloading", () -> Phone.mark(SONG_8) == DOWNLOADING);
        Phone.open("Jaane Do O Banwari");
        // The first download still runs at 50,000 bytes a second, so the second one is refused
        // with an alert.
        assertEquals("Please wait until the current song finished downloading.", Phone.alertText());
    }
}
