/*
 * Draws the now-playing screen and turns game-action keys into calls on the player and volume
 * control that MP3Player holds in static fields. The soft key goes back to the song list through
 * the midlet's switchDisplayable. paint reads the same static player and level each time, so
 * keyPressed ends with repaint to show any new state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

/**
 * The screen shown while a song plays. FIRE pauses or resumes, UP and DOWN change the volume by
 * 10, RIGHT and LEFT ask for the next or previous song. Next and Previous only set a flag and
 * post a volume change, because MP3Player.playerUpdate carries them out on "volumeChanged".
 */
public class MusicCanvas extends Canvas implements CommandListener {

    private static final int VOLUME_STEP = 10;
    private List list;
    private MP3Player midlet;
    private Command cmdPlaylist = new Command(" Playlist", Command.BACK, 1);
    private String currentPlaying = "";

    public MusicCanvas(List list, MP3Player midlet) {
        this.list = list;
        this.midlet = midlet;
        addCommand(cmdPlaylist);
        setCommandListener(this);
    }

    public void setCurrentPlaying(String title) {
        currentPlaying = title;
        repaint();
    }

    protected void paint(Graphics g) {
        int x = getWidth() / 2;
        // Rows are one font height plus 4 pixels apart. The title is on row 1, and state and
        // volume are on rows 3 and 4, so row 2 stays blank.
        int line = g.getFont().getHeight() + 4;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.drawString(currentPlaying, x, line, Graphics.HCENTER | Graphics.TOP);
        Player player = MP3Player.player;
        // With no player yet, the screen draws Paused instead of reading a state.
        boolean playing = player != null && player.getState() == Player.STARTED;
        g.drawString(playing ? "Playing" : "Paused", x, 3 * line, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Volume: " + MP3Player.volumeLevel, x, 4 * line, Graphics.HCENTER | Graphics.TOP);
    }

    protected void keyPressed(int keyCode) {
        try {
            switch (getGameAction(keyCode)) {
                case FIRE:
                    // Any state but STARTED, such as PREFETCHED after a pause, starts playback.
                    if (MP3Player.player.getState() == Player.STARTED) {
                        MP3Player.player.stop();
                    } else {
                        MP3Player.player.start();
                    }
                    break;
                case UP:
                    // The level is clamped to 0..100. From 95, UP gives min(100, 105) = 100, and
                    // DOWN from 5 gives max(0, -5) = 0.
                    setVolume(Math.min(100, MP3Player.volumeLevel + VOLUME_STEP));
                    break;
                case DOWN:
                    setVolume(Math.max(0, MP3Player.volumeLevel - VOLUME_STEP));
                    break;
                case RIGHT:
                    MP3Player.nextFlag = true;
                    // The level does not change. The flag must be set before this call, because
                    // the event that the call makes the player post is where the flag is read.
                    setVolume(MP3Player.volumeLevel);
                    break;
                case LEFT:
                    MP3Player.prevFlag = true;
                    setVolume(MP3Player.volumeLevel);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("Player error: " + e.getMessage());
        }
        repaint();
    }

    private void setVolume(int level) {
        // The static copy is what paint and the next UP or DOWN read, so it is set together with
        // the control's level.
        MP3Player.volumeLevel = level;
        MP3Player.volumeControl.setLevel(level);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Playlist is the only command added, so any command shows the list given to the
        // constructor.
        midlet.switchDisplayable(null, list);
    }
}
