import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screen shown while the app starts: the app's name on a plain background. After a short
 * pause it hands over to the top-level folder list, but only while it is still the screen shown,
 * so that an alert raised meanwhile by startMIDlet stays on screen.
 */
public class SplashScreen extends Canvas implements Runnable {

    private static final long PAUSE = 2500;
    private MP3Player midlet;

    public SplashScreen(MP3Player midlet) {
        this.midlet = midlet;
        new Thread(this).start();
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.drawString("Krishna Zone", getWidth() / 2, getHeight() / 2,
                Graphics.HCENTER | Graphics.BASELINE);
    }

    public void run() {
        try {
            Thread.sleep(PAUSE);
        } catch (InterruptedException e) {
        }
        if (isShown()) {
            midlet.switchDisplayable(null, midlet.getLstPlayList(0, 4));
        }
    }
}
