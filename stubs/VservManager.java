import java.util.Hashtable;

/**
 * Stand-in for the Vserv ad SDK, an ad service that is not rebuilt here. It shows no ad: at the
 * start it hands the phone to the app, as the SDK does after its ad, and at the end it ends the
 * MIDlet.
 */
public class VservManager {

    private final MP3Player midlet;

    public VservManager(MP3Player midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        midlet.constructorMainApp();
        midlet.startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
