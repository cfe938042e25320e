import java.io.File;

import org.microemu.app.Main;
import org.microemu.app.util.MIDletSystemProperties;

/**
 * Starts the app in MicroEmulator's phone window, not part of the app. It does what a phone's
 * user does in the app manager, sets the three permissions the app asks for to 'Always
 * Allowed', which MicroEmulator offers no setting for, and starts the stand-in song server on
 * the folder given by -Dsongs (default songs/), the app reaching it through the JVM's proxy
 * setting.
 */
public class EmulatorStart {

    public static final String[] EMULATOR_ARGS = {"--appclassloader", "system",
            "--impl", "org.microemu.cldc.file.FileSystem", "MP3Player"};

    public static void grantPermissions() {
        MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 1);
        MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.write", 1);
        MIDletSystemProperties.setPermission("javax.microedition.io.Connector.http", 1);
    }

    public static void main(String[] args) throws Exception {
        SongServer server = new SongServer(new File(System.getProperty("songs", "songs")),
                Integer.getInteger("songs.rate", SongServer.DEFAULT_RATE).intValue());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        grantPermissions();
        Main.main(EMULATOR_ARGS);
    }
}
