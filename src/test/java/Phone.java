import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

/** Starts MP3Player in the headless emulator and works its keys and soft keys as a user does. */
public class Phone {

    static final String[] PERMISSIONS = {"javax.microedition.io.Connector.file.read",
            "javax.microedition.io.Connector.file.write", "javax.microedition.io.Connector.http"};

    /**
     * A new phone: empty storage and no records. The emulator keeps its record folder for the
     * whole JVM, so every test's phone lives in the same folder, emptied first.
     */
    static File newHome() throws Exception {
        File home = new File("target/phone").getAbsoluteFile();
        delete(home);
        System.setProperty("user.home", home.getPath());
        return home;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Starts the app as a fresh VM would, with the permissions granted or left to ask, on the
     * phone that the device arguments name, else on the last one started (at first the
     * emulator's default).
     */
    static void start(boolean granted, String... device) {
        MP3Player.isStartInstanceRunning = false;
        MP3Player.player = null;
        MP3Player.volumeControl = null;
        MP3Player.volumeLevel = -1;
        MP3Player.nextFlag = false;
        MP3Player.prevFlag = false;
        if (granted) {
            EmulatorStart.grantPermissions();
        } else {
            for (String permission : PERMISSIONS) {
                MIDletSystemProperties.setPermission(permission, -1);
            }
        }
        String[] args = new String[device.length + EmulatorStart.EMULATOR_ARGS.length + 2];
        args[0] = "--rms";
        args[1] = "file";
        System.arraycopy(device, 0, args, 2, device.length);
        System.arraycopy(EmulatorStart.EMULATOR_ARGS, 0, args, device.length + 2,
                EmulatorStart.EMULATOR_ARGS.length);
        Headless.main(args);
    }

    static MP3Player midlet() {
        return (MP3Player) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Displayable> T awaitScreen(Class<T> type, String title) {
        await("screen " + title, () -> type.isInstance(current())
                && (title == null || title.equals(current().getTitle())));
        return type.cast(current());
    }

    /** The five folders, once the splash has handed over. */
    static List folders() {
        await("the folder list", () -> current() instanceof List
                && ((List) current()).size() == 5);
        return (List) current();
    }

    /** Presses the soft key that holds the command of this label on the current screen. */
    static void command(String label) {
        Displayable screen = current();
        for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            Command command = ((CommandUI) e.nextElement()).getCommand();
            if (command.getLabel().trim().equals(label)) {
                display().commandAction(command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen.getTitle());
    }

    /** Presses and releases the key of a game action (Canvas.FIRE, UP, ...). */
    static void key(int gameAction) {
        int code = DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /** Moves to the row of this text in the list shown and presses FIRE on it. */
    static void open(String row) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(row)) {
                list.setSelectedIndex(i, true);
                key(javax.microedition.lcdui.Canvas.FIRE);
                return;
            }
        }
        fail("no row " + row);
    }

    /** The music folder that the app found or made at start, under whichever root it took. */
    static File musicFolder(File home) {
        for (File root : new File(home, ".microemulator/filesystem").listFiles()) {
            if (new File(root, "krishna_zone").isDirectory()) {
                return new File(root, "krishna_zone");
            }
        }
        throw new AssertionError("no music folder");
    }

    /** Saves a song of this many bytes as the app names it, "<index>.mp3". */
    static void save(File home, int index, int bytes) throws Exception {
        Files.write(new File(musicFolder(home), index + ".mp3").toPath(), new byte[bytes]);
    }

    /** The colour of the mark at the start of a row of the list shown, -1 while no list shows. */
    static int mark(String row) {
        if (!(current() instanceof List)) {
            return -1;
        }
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(row)) {
                int[] pixel = new int[1];
                list.getImage(i).getRGB(pixel, 0, 1, 0, 0, 1, 1);
                return pixel[0] & 0xFFFFFF;
            }
        }
        throw new AssertionError("no row " + row);
    }

    static String alertText() {
        await("an alert", () -> current() instanceof Alert);
        return ((Alert) current()).getString();
    }
}
