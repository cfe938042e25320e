/*
 * Checks the first screens of a new phone: the splash hands over to the five folders and the music
 * folder gets made. Without permissions a request form offers Exit, a folder opens to its songs,
 * and Exit ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start, browse and exit. */
public class StartTest {

    @Test
    public void startShowsSplashThenFolders() throws Exception {
        File home = Phone.newHome();
        Phone.start(true);
        // Waiting for the splash first checks that it shows before the folders do.
        Phone.await("the splash", () -> Phone.current() instanceof SplashScreen);
        List folders = Phone.folders();
        assertEquals("Krishna Rang", folders.getString(0));
        assertEquals("108 Krishna Names & Meaning", folders.getString(4));
        // The app makes its music folder at start even when no song is saved.
        assertTrue(Phone.musicFolder(home).isDirectory());
    }

    @Test
    public void withoutPermissionsTheRequestFormShows() throws Exception {
        Phone.newHome();
        Phone.start(false);
        Phone.awaitScreen(Form.class, "Request permissions");
        Phone.command("Exit");
        // The MIDlet counts as ended once the emulator's current MIDlet is no longer an MP3Player.
        Phone.await("the MIDlet ends", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MP3Player));
    }

    @Test
    public void folderOpensToItsSongsAndBackReturns() throws Exception {
        Phone.newHome();
        Phone.start(true);
        Phone.folders();
        Phone.open("Divya Path");
        Phone.await("the songs of Divya Path", () -> ((List) Phone.current()).size() == 7);
        assertEquals("Aali Ri Mohe Laage Vrindavan", ((List) Phone.current()).getString(0));
        Phone.command("Back");
        Phone.folders();
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.newHome();
        Phone.start(true);
        Phone.folders();
        Phone.command("Exit");
        Phone.await("the MIDlet ends", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MP3Player));
    }
}
