package javax.microedition.media;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Stands in for the phone's media player, which MicroEmulator 2.0.4 lacks (its
 * Manager.createPlayer(String) returns null). It shadows the emulator's Manager, as stubs/ comes
 * first on the class path, and offers only what the app calls.
 */
public final class Manager {

    private Manager() {
    }

    /**
     * Opens the locator as a file and returns a player of its length. A file that isn't there
     * gives a MediaException.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
        try {
            if (!file.exists()) {
                throw new MediaException("No such file: " + locator);
            }
            return new SilentPlayer(file.fileSize());
        } finally {
            file.close();
        }
    }
}
