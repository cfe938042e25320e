/*
 * A mobile music player that lists songs in folder groups, downloads each song over HTTP into a
 * folder on the device file system, and plays saved files through the media API. Start-up runs
 * through startApp, startMainApp and startMIDlet, and these need constructorMainApp to have built
 * the alerts, the commands and the index-aligned titles and urls arrays first. Selections arrive
 * in commandAction, which either swaps lists or hands a song index to process on a new thread.
 * That thread plays a saved file through processPlay or downloads one through processDownload and
 * loadHttpFile. The download thread and the command handler share the is stream as a monitor
 * together with the pause, cancel and download flags, and playerUpdate moves on to another saved
 * song when one ends.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MP3Player extends MIDlet implements CommandListener, PlayerListener {

    /**
     * Suffix of a saved song file: the song at index i is stored as fullMusicPath + i + this
     * suffix, and isFileExisted, processPlay and the final rename in processDownload all build
     * that same name.
     */
    public static String FILE_EXTENSION = ".mp3";
    /**
     * Wrap-around bound for the next and previous searches in playerUpdate; startMIDlet replaces
     * the initial 1 with titles.length before any song can play.
     */
    private static int number_of_songs = 1; 
    /**
     * Shared warning alert reused for every error. createFolder and startMIDlet prepend new
     * messages above a dashed line, so the text keeps growing until some other call replaces it
     * with setString.
     */
    private Alert alert;
    private Alert confirmAlert;
    /**
     * The single live player. processPlay closes the previous one before creating the next, and
     * destroyApp closes it and sets it back to null.
     */
    public static Player player = null;
    public static VolumeControl volumeControl = null;
    /**
     * Last volume given to a player, or -1 when none is known. It is loaded from the record store
     * at start, set to 50 on the first play if still unknown, and written back on exit.
     */
    public static int volumeLevel = -1;
    /**
     * Requests read by playerUpdate when a volumeChanged event arrives; this class only ever
     * clears them, once it has chosen the song to play.
     */
    public static boolean prevFlag = false;
    public static boolean nextFlag = false;
    /**
     * Base URL of the music folder chosen by startMIDlet. It is empty until then and null if no
     * file system root was found, in which case every built file path fails to open.
     */
    private static String fullMusicPath = "";
    private static final String musicFolder = "krishna_zone";
    /**
     * Candidate music folders, tried in this order by startMIDlet before it falls back to any
     * registered root.
     */
    private static final String firstDefaultMusicPath = "file:///SDCard/" + musicFolder + "/"; //Memory card
    private static final String secondDefaultMusicPath = "file:///MemoryStick/" + musicFolder + "/";
    private static final String thirdDefaultMusicPath = "file:///CFCard/" + musicFolder + "/"; //Compact flash
    /**
     * True from pauseApp until the next startMainApp, so that call resumes the player instead of
     * running start-up again.
     */
    private boolean midletPaused;
    private RecordStore volumeRecordStore;
    /**
     * Stream of the running download, shared by loadHttpFile on the download thread and by
     * commandAction. It is also the monitor for wait and notify when pausing, resuming and
     * cancelling, so it must be non-null while those commands are offered.
     */
    InputStream is;
    /**
     * While true, the download loop waits on is before writing its next chunk; the Cancel command
     * also sets it so that the loop holds during the Yes or No question.
     */
    boolean pause_flag;
    /**
     * True while loadHttpFile runs. process refuses to start a second download while it is set, so
     * at most one song downloads at a time.
     */
    boolean download_flag;
    /**
     * True while the top-level view of folder rows 0 to 4 is shown, so that cmdPlay opens a folder
     * rather than a song.
     */
    boolean folder_flag;
    /**
     * True while the names list or a description form is active, so that cmdPlay opens a
     * description and cmdToLstPlayList returns to the names list.
     */
    boolean desc_flag;
    /**
     * Set together with pause_flag by the Cancel command, so that the paused loop prints the
     * confirmation question instead of Paused.
     */
    boolean cancel_flag;
    /**
     * Index of the song being downloaded, or of the last one; -1 before any download. Pause,
     * Resume and the cancel commands act on downloadingForm at this index, and getLstPlayList
     * gives this row the download icon while its file is not saved yet.
     */
    int download_index;
    /**
     * One-based number of the description on screen, which is also the resource name
     * /descIndex.txt; cmdNext and cmdPrevious step from it.
     */
    int descIndex;
    /**
     * Inclusive range of titles shown by the last getLstPlayList call; getMusicCanvas reuses it
     * when it builds the canvas.
     */
    int listStart;
    int listEnd;
    /**
     * Rows of the names list; entry i is described by resource /(i+1).txt.
     */
    private String[] names;
    /**
     * Index-aligned with titles. The first five entries are folder rows with empty URLs, and a
     * song's index doubles as its file name.
     */
    private String[] urls;
    private String[] titles;
    /**
     * Per-index download state: whether a download runs, and the progress form to show again when
     * the row is reselected. processDownload clears both when the download ends in any way.
     */
    private boolean[] isDownloading;
    private Form[] downloadingForm;
    private Command cmdPlay;
    private Command downloadPause;
    private Command downloadResume;
    private Command cmdToLstPlayList;
    private Command downloadCancel;
    private Command cancelYes;
    private Command cancelNo;
    private Command cmdExit;
    private Command cmdBack;
    private Command cmdNext;
    private Command cmdPrevious;
    private MusicCanvas musicCanvas;
    private List lstPlayList;
    private List lstNameList;
    /**
     * Player state captured by pauseApp; resumeMIDlet restarts the player only if this was
     * STARTED.
     */
    private int beforePauseAppState;
    /**
     * Index of the song in the player, or -1 before anything has played; the list row with this
     * index gets the play icon.
     */
    private int currentPlaying;
    private Form frmAboutUs;
    private Form frmNameDesc;
    private Command cmdAboutUs;
    private Font fontBold;

    /**
     * Builds the about form on the first call and caches it. The texts are appended first and a
     * logo is added last, resized to the form width minus 5, with its height kept in the image's
     * proportion to the full width. For example, a 176-wide form and a 208 by 40 image give 171 by
     * 33, since 176 * 40 / 208 = 33 after integer division.
     */
    public Form getFrmAbout() {
        if (frmAboutUs == null) {
            fontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.getDefaultFont().getSize());
            frmAboutUs = new Form("About us");
            StringItem appName = new StringItem("", "\n\nKrishna Zone -");
            appName.setFont(fontBold);
            StringItem aboutUsText =
                    new StringItem("", "Raga Records presents you songs of Krishna. Krishna is usually regarded as the eighth incarnation of lord Vishnu and is the embodiment of love and divine joy, that destroys all pain and sin. He is the protector of sacred utterances and cows. Krishna is an instigator of all forms of knowledge and born to establish the religion of love. Through this application, we share with you some of the purest forms of Lord Krishna's divine music.");
            StringItem aboutWinjit = new StringItem("", "\n\nAbout Brightlane -   \n(www.brightlane.example)");
            aboutWinjit.setFont(fontBold);
            StringItem aboutWinjitText =
                    new StringItem("", "\nBrightlane Studios is a Premium application developer on the mobility platform. Brightlane over a period of time has evolved as a leading mobile application development organization in the consumer as well as the enterprise space. Brightlane along with its partners have brought over some exclusive application on the mobility platform.");
            StringItem timesMusic = new StringItem("", "Raga Records -");
            timesMusic.setFont(fontBold);
            StringItem timesMusicText =
                    new StringItem("", "\nRaga Records is a part of the Sunrise Media Network, one of the largest music label's in India and a creator of premium Indian devotional, spiritual and wellness content.\nKnown for the quality of its content, Raga Records partners with the most renowned names in the music and multi media space to create and produce content that is tasteful and rich in Indian customs and rituals.\nA music offering from our stable is a divine experience of spirituality and is closest to the real thing. We welcome you to treat your senses to an absolutely pure and unadulterated multimedia experience.");
            frmAboutUs.append(timesMusic);
            frmAboutUs.append(timesMusicText);
            frmAboutUs.append(appName);
            frmAboutUs.append(aboutUsText);
            frmAboutUs.append(aboutWinjit);
            frmAboutUs.append(aboutWinjitText);
            Image img = null;
            // Logo choice by form width: below 220 pixels the 208 variant is used (both of the
            // first two bands load it), below 290 the 240 variant, and anything wider gets the 320
            // variant.
            if (frmAboutUs.getWidth() < 150) {
                img = getImage("BottomStrips_ Logo_208");
                img = rescaleImage(img, frmAboutUs.getWidth() - 5, (frmAboutUs.getWidth() * img.getHeight()) / img.getWidth());
            } else if (frmAboutUs.getWidth() < 220) {
                img = getImage("BottomStrips_ Logo_208");
                img = rescaleImage(img, frmAboutUs.getWidth() - 5, (frmAboutUs.getWidth() * img.getHeight()) / img.getWidth());
            } else if (frmAboutUs.getWidth() < 290) {
                img = getImage("BottomStrips_ Logo_240");
                img = rescaleImage(img, frmAboutUs.getWidth() - 5, (frmAboutUs.getWidth() * img.getHeight()) / img.getWidth());
            } else {
                img = getImage("BottomStrips_ Logo_320");
                img = rescaleImage(img, frmAboutUs.getWidth() - 5, (frmAboutUs.getWidth() * img.getHeight()) / img.getWidth());
            }

            frmAboutUs.append(img);
            frmAboutUs.addCommand(cmdToLstPlayList);
            frmAboutUs.setCommandListener(this);
        }
        return frmAboutUs;
    }

    /**
     * Builds a fresh form on each call for description number index. The text is read byte by byte
     * from resource /index.txt and prefixed with "index) ". The local stream shadows the is field,
     * so this read does not touch a running download. When the resource is absent, the read on the
     * null stream throws, the exception is caught, and the form holds only the prefix.
     */
    public Form getNameDescription(int index) {
        descIndex = index;
        fontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.getDefaultFont().getSize());
        frmNameDesc = new Form("Krishna Zone");
        StringBuffer sb = new StringBuffer();
        InputStream is = getClass().getResourceAsStream("/" + index + ".txt");
        int chr;
        try {
            while ((chr = is.read()) != -1) {
                // Byte values 145 and 146 become an apostrophe and 150 becomes a space. Every
                // other byte is cast straight to one char, so multi-byte text is not combined into
                // single characters.
                if (chr == 145) {
                    chr = '\'';
                }
                if (chr == 146) {
                    chr = '\'';
                }
                if (chr == 150) {
                    chr = ' ';
                }
                sb.append((char) chr);
            }
            is.close();
        } catch (Exception e) {
            System.out.println("Unable to create stream");
        }
        frmNameDesc.append(index + ") ");
        frmNameDesc.append(sb.toString().trim());
        frmNameDesc.addCommand(cmdNext);
        frmNameDesc.addCommand(cmdPrevious);
        frmNameDesc.addCommand(cmdToLstPlayList);
        frmNameDesc.setCommandListener(this);
        return frmNameDesc;
    }

    /**
     * Keeps the level as one record holding a 4-byte big-endian int. When the store has any
     * records, the first enumerated record is overwritten; otherwise a record is added, so
     * repeated calls never grow the store. Open or write errors show the shared alert over the
     * current screen, so constructorMainApp must have created it.
     */
    public void storeVolumeLevelInRecordStore(int vol) {
        try {
            volumeRecordStore = RecordStore.openRecordStore("volumeRecordStore", true);
            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                DataOutputStream outputDataStream = new DataOutputStream(outStream);
                outputDataStream.writeInt(vol);
                outputDataStream.flush();
                byte[] outputRecord = outStream.toByteArray();
                if (volumeRecordStore.getNumRecords() > 0) {
                    int recordID =
                            volumeRecordStore.enumerateRecords(null, null, false).nextRecordId();
                    volumeRecordStore.setRecord(recordID, outputRecord, 0, outputRecord.length);
                } else {
                    volumeRecordStore.addRecord(outputRecord, 0, outputRecord.length);
                }
                outStream.close();
                outputDataStream.close();
                volumeRecordStore.closeRecordStore();
            } catch (Exception e) {
                alert.setString("Error Storing Volume Level in Record Store. Error message: " + e.getMessage());
                switchDisplayable(alert, getDisplay().getCurrent());
            }
        } catch (Exception e) {
            alert.setString("Error Opening Volume Record Store. Error message: " + e.getMessage());

            switchDisplayable(alert, getDisplay().getCurrent());
        }
    }

    /**
     * Returns the int written by storeVolumeLevelInRecordStore, or -1 when the store is empty or
     * reading fails. The store is created if it is missing, so a first run yields -1 and
     * processPlay later falls back to 50.
     */
    public int getVolumeLevelFromRecordStore() {
        int vol = -1;
        try {
            volumeRecordStore = RecordStore.openRecordStore("volumeRecordStore", true);
            if (volumeRecordStore.getNumRecords() > 0) {
                byte[] data =
                        volumeRecordStore.enumerateRecords(null, null, false).nextRecord();
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream inputStream = new DataInputStream(bais);
                vol = inputStream.readInt();
                inputStream.close();
                bais.close();
            }
            volumeRecordStore.closeRecordStore();
        } catch (Exception e) {
            alert.setString("Error Reading Record Store. Error message: " + e.getMessage());
            switchDisplayable(alert, getDisplay().getCurrent());
        }
        return vol;
    }

    /**
     * Nearest-neighbour scaling. For each target pixel, the clip is narrowed to that one pixel and
     * the whole source is drawn shifted, so that source pixel (dx, dy) lands under it. Scaling a
     * 208-wide source to 150 maps x = 75 to dx = 75 * 208 / 150 = 104. The mutable result is
     * copied into an immutable image before it is returned.
     */
    private Image rescaleImage(Image image, int width, int height) {
        // get source image size
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();

        // create new image object for scaled image.
        Image newImage = Image.createImage(width, height);

        // get graphics object of the image to be scaled.
        Graphics g = newImage.getGraphics();
        // resample source image
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                //define scanning area for source image
                g.setClip(x, y, 1, 1);
                // Integer division truncates, so the source pixel is the one at or just left of
                // and above the exact scaled position, and it never reaches sourceWidth or
                // sourceHeight.
                int dx = (x * sourceWidth) / width;
                int dy = (y * sourceHeight) / height;
                // draw image on the precise position so to scan
                //the source image properly.
                g.drawImage(image, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
            }
        }
        return Image.createImage(newImage);
    }

    /**
     * First-start path. Once the permission check passes, it shows the splash screen, picks a
     * music folder and loads the saved volume. If a permission is missing, checkPermission has
     * already shown its own form and nothing else runs. Needs constructorMainApp to have run,
     * because it reads titles and alert.
     */
    public void startMIDlet() {
        number_of_songs = titles.length;
        if (checkPermission()) {
            switchDisplayable(null, new SplashScreen(this));
            // FOREVER keeps the alert up until dismissed. Because each failed createFolder
            // prepends its error to the text, the alert shown later lists every location that
            // failed.
            alert.setTimeout(Alert.FOREVER);
            // create and open the folder for music file storing
            // in one of the devices
            if (createFolder(firstDefaultMusicPath)) //try the SDCard storage first
            {
                fullMusicPath = firstDefaultMusicPath;
            } else if (createFolder(secondDefaultMusicPath)) //try the MemoryStick storage
            {
                fullMusicPath = secondDefaultMusicPath;
            } else if (createFolder(thirdDefaultMusicPath)) //try the CFCard storage
            {
                fullMusicPath = thirdDefaultMusicPath;
            } else {
                // Fallback to the registered roots. A null result, or a folder that cannot be made
                // there, shows the accumulated alert and then the top-level folder list.
                fullMusicPath = getFullMusicPath();
                if (fullMusicPath == null) {
                    alert.setString("Could not get any storages for storing music."
                            + " You will not be able to save songs downloaded.\n"
                            + "---------\n"
                            + alert.getString());
                    switchDisplayable(alert, getLstPlayList(0, 4));
                } else {
                    if (!createFolder(fullMusicPath)) {
                        alert.setString("Couldn't create folder music"
                                + ". Songs can't be saved.\n"
                                + "---------\n"
                                + alert.getString());
                        switchDisplayable(alert, getLstPlayList(0, 4));
                    }
                }
            }
            // Read even when a folder was found, so that processPlay and exitMIDlet see the stored
            // level or -1.
            volumeLevel = getVolumeLevelFromRecordStore();
        }

    }

    /**
     * Returns an initiliazed instance of musicCanvas component.
     *
     * @return the initialized component instance
     */
    public MusicCanvas getMusicCanvas() {
        // The canvas is built once for the current list range and then kept. commandAction sets
        // musicCanvas to null whenever a folder is opened, and playerUpdate replaces it directly,
        // so the next call matches the list on screen.
        if (musicCanvas == null) {
            musicCanvas = new MusicCanvas(getLstPlayList(listStart, listEnd), this);
        }

        return musicCanvas;
    }

    /**
     * Restarts the player only if it was playing when pauseApp ran; a player that was already
     * stopped stays stopped. A failed start is reported through the shared alert.
     */
    public void resumeMIDlet() {
        if (player != null && beforePauseAppState == Player.STARTED) {
            try {
                player.start();
            } catch (Exception e) {
                alert.setString("Error Resuming the Player. Error message: " + e.getMessage());
                switchDisplayable(alert, getDisplay().getCurrent());
            }
        }
    }

    /**
     * With an alert, the display shows the alert first and moves to nextDisplayable once the alert
     * is dismissed or times out. Without one, it switches straight away.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Built once, with one numbered row per names entry, so row i maps to description i + 1.
     * Selecting a row fires cmdPlay, which opens the description only while desc_flag is set by
     * the folder-4 branch of commandAction.
     */
    public List getLstNameList() {
        if (lstNameList == null) {
            lstNameList = new List(" Playlist", List.IMPLICIT);
            lstNameList.setFitPolicy(List.TEXT_WRAP_OFF);
            for (int i = 0; i < names.length; i++) {
                lstNameList.append((i + 1) + ") " + names[i], null);
                lstNameList.setSelectedIndex(i, false);
            }
            lstNameList.setSelectCommand(cmdPlay);
            lstNameList.addCommand(cmdBack);
            lstNameList.setCommandListener(this);
        }
        return lstNameList;
    }

    /**
     * Each call builds a new list for titles[start..end] inclusive and records the range in
     * listStart and listEnd for getMusicCanvas. Indices below 5 get the folder icon. Other rows
     * show playing, saved, downloading or not saved, checked in that order.
     */
    public List getLstPlayList(int start, int end) {
        listStart = start;
        listEnd = end;
        // Clearing the old list also empties it for any other holder of that object before the
        // field is pointed at the new list.
        if (lstPlayList != null) {
            lstPlayList.deleteAll();
        }

        lstPlayList = new List(" Playlist", List.IMPLICIT);
        lstPlayList.setFitPolicy(List.TEXT_WRAP_OFF);
        for (int i = start; i <= end; i++) {
            // Rows 0 to 4 are folder entries with no file, so they always get the folder icon.
            if (i < 5) {
                lstPlayList.append(titles[i], getImage("foldericon"));

            } else {
                if (currentPlaying == i) {
                    lstPlayList.append(titles[i], getImage("playicon"));
                } else {
                    if (isFileExisted(i + FILE_EXTENSION)) {
                        lstPlayList.append(titles[i], getImage("checkicon"));
                    } else {
                        if (download_index != i) {
                            lstPlayList.append(titles[i],
                                    getImage("crossicon"));
                        } else {
                            lstPlayList.append(titles[i],
                                    getImage("downloadicon"));
                        }
                    }
                }
            }
        }
        lstPlayList.setSelectCommand(cmdPlay);
        // A range ending below 5 is the top-level folder view, which offers Exit; song ranges
        // offer Back to that view instead.
        if (end < 5) {
            lstPlayList.addCommand(cmdExit);
        } else {
            lstPlayList.addCommand(cmdBack);
        }
        lstPlayList.addCommand(cmdAboutUs);
        lstPlayList.setCommandListener(this);
        return lstPlayList;
    }

    /**
     * Loads /filename.png from the application resources. On a missing or undecodable resource it
     * returns null instead of throwing, so a list row is then added without an icon.
     */
    public Image getImage(String filename) {
        Image img = null;
        try {
            img = Image.createImage(getClass().getResourceAsStream("/" + filename + ".png"));
        } catch (Exception e) {
        }
        return img;
    }

    /**
     * Returns the 'midlet' application Display.
     *
     * @return the 'midlet' application Display
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits the 'midlet' application.
     */
    public void exitMIDlet() {
        // Store volume here
        if (volumeLevel != -1) {
            storeVolumeLevelInRecordStore(volumeLevel);
        }
        // The screen is cleared and the player is released before a fresh table with the end keys
        // goes to a VservManager, whose showAtEnd call runs last.
        switchDisplayable(null, null);
        destroyApp(true);
        configHashTable = new Hashtable();
        configHashTable.put("appId_end", "YOUR_APP_ID");
        configHashTable.put("showAt", "both");
        configHashTable.put("viewMandatory_end","false");        
        new VservManager(this, configHashTable).showAtEnd();
    }

    /**
     * Resumes after a pause or runs the first start. The flag is cleared afterwards in both cases,
     * so a later call without a pause would run startMIDlet again.
     */
    public void startMainApp() {
        if (midletPaused) {
            resumeMIDlet();
        } else {
            startMIDlet();
        }

        midletPaused = false;
    }

    /**
     * The state is recorded before stopping, because stop moves a started player to PREFETCHED.
     * Without this, resumeMIDlet could not tell a song that was playing from one that was already
     * stopped.
     */
    public void pauseApp() {
        midletPaused = true;

        if (player != null) {
            beforePauseAppState = player.getState();

            if (player.getState() == Player.STARTED) {
                try {
                    player.stop();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Deallocate runs before close. Nulling the field keeps the null checks in pauseApp and
     * resumeMIDlet from touching a closed player.
     */
    public void destroyApp(boolean unconditional) {
        if (player != null) {
            player.deallocate();
            player.close();
            player = null;
        }
    }

    /**
     * Resolves filename against fullMusicPath and reports exists(). Every failure, including a
     * denied permission or an unusable path, yields false, so a song counts as saved only when the
     * file is confirmed. The connection is closed on every path.
     */
    public boolean isFileExisted(String filename) {
        FileConnection filecon = null;
        boolean isExisted = false;
        try {
            String path = fullMusicPath + filename;

            filecon = (FileConnection) Connector.open(path, Connector.READ);
            isExisted = filecon.exists();
        } catch (SecurityException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (filecon != null) {
                    filecon.close();
                }
            } catch (Exception e) {
            }
        }
        return isExisted;
    }

    /**
     * Returns true when the folder already exists or mkdir succeeds. Otherwise the error is
     * prepended to the alert text and false is returned; the alert itself is left for the caller
     * to show.
     */
    public boolean createFolder(String path) {
        FileConnection filecon = null;
        try {
            //****Create a new folder*******
            filecon = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (!filecon.exists()) {
                try {
                    filecon.mkdir();
                } catch (Exception e) {
                    alert.setString("Error creating the music folder at " + path + "\n"
                            + "Error message: " + e.getMessage() + "\n"
                            + "---------\n"
                            + alert.getString());
                    return false;
                }
            }
        } catch (Exception e) {
            alert.setString("Error opening the music folder at " + path + "\n"
                    + "Error message: " + e.getMessage() + "\n"
                    + "---------\n"
                    + alert.getString());
            return false;
        } finally {
            try {
                if (filecon != null) {
                    filecon.close();
                }
            } catch (IOException ex) {
            }
        }
        return true;
    }

    private String getFullMusicPath() {
        Enumeration drives = FileSystemRegistry.listRoots();
        String root = null;
        while (drives.hasMoreElements()) {
            root = (String) drives.nextElement();
            if (root.equalsIgnoreCase("sdcard/")) {
                return "file:///" + root + musicFolder + "/";
            }
        }
        return root == null ? null : "file:///" + root + musicFolder + "/";
    }

    /**
     * Runs on a new thread so that file checks, player creation and the blocking download do not
     * hold up the thread that called commandAction. The checks run in a fixed order: the current
     * song reopens the canvas, a saved file plays, a running download shows its form, and only
     * then can a new download start, with at most one at a time.
     */
    private void process(final int index) {
        new Thread(new Runnable() {

            public void run() {
                if (currentPlaying == index) {
                    switchDisplayable(null, getMusicCanvas());
                } else if (isFileExisted(index + FILE_EXTENSION)) {
                    processPlay(index);
                } else if (isDownloading[index]) {
                    switchDisplayable(null, downloadingForm[index]);
                } else if (!download_flag) //No other download in progress
                {
                    // The form is stored per index so that reselecting the row mid-download shows
                    // it again. download_flag itself is set only once loadHttpFile starts.
                    Form frmDownload = new Form(" Downloading..");
                    Gauge gauge = new Gauge(" Please Wait....", false, 200, 0);
                    Ticker ticker = new Ticker(lstPlayList.getString(lstPlayList.getSelectedIndex()));
                    frmDownload.setTicker(ticker);
                    StringItem strInfo = new StringItem("", "");
                    frmDownload.addCommand(cmdToLstPlayList);
                    frmDownload.append(gauge);
                    frmDownload.append(strInfo);
                    frmDownload.setCommandListener(MP3Player.this);
                    switchDisplayable(null, frmDownload);
                    downloadingForm[index] = frmDownload;
                    isDownloading[index] = true;
                    // The selected row switches to the download icon straight away, before any
                    // bytes arrive.
                    int selected = lstPlayList.getSelectedIndex();
                    lstPlayList.set(selected, lstPlayList.getString(selected),
                            getImage("downloadicon"));
                    processDownload(index, gauge, strInfo);
                } else {
                    alert.setString("Please wait until the current song finished downloading.");
                    switchDisplayable(alert, getDisplay().getCurrent());
                }
            }
        }).start();
    }

    /**
     * Frees any previous player and marks the previous song's row as saved, unless nextFlag is
     * set. It then creates, realizes and prefetches a player for the file at index, applies the
     * stored volume or 50, marks the matching row as playing and starts playback. When index
     * equals currentPlaying, it only reopens the canvas. Besides the very first play,
     * currentPlaying changes only when the title is found in the list on screen.
     */
    public void processPlay(int index) {
        if (currentPlaying == index) {
            switchDisplayable(null, getMusicCanvas());
        } else {
            // Check if previously a song was played
            if (currentPlaying == -1) {
                // Intialize  / restore to last played song.
                currentPlaying = index;
            }

            // If previously a song was played than update
            // The list
            if (currentPlaying != -1) {
                if (player != null) {
                    // Clean up after previous song
                    player.deallocate();
                    player.close();
                }
                
                if (!nextFlag) {
                    for (int i = 0; i < lstPlayList.size(); ++i) {
                        // Rows are matched to titles by reference, and the loop stops at the first
                        // match.
                        if (lstPlayList.getString(i) == titles[currentPlaying]) {
                            System.out.println(lstPlayList.getString(i) + "   ==  "
                                    + titles[currentPlaying]);
                            lstPlayList.set(i, lstPlayList.getString(i), getImage("checkicon"));
                            break;
                        }
                    }
                }
                System.out.println("\n\n  ");
            }

            try {
                player = Manager.createPlayer(fullMusicPath + index + FILE_EXTENSION);
                player.addPlayerListener(this);
                player.realize();
                player.prefetch();

                volumeControl =
                        (VolumeControl) player.getControl("VolumeControl");
                // Some players expose no volume control; then no level is applied and volumeLevel
                // keeps its value.
                if (volumeControl != null) {
                    if (volumeLevel != -1) {
                        volumeControl.setLevel(volumeLevel);
                    } else {
                        volumeLevel = 50;
                        volumeControl.setLevel(volumeLevel);
                    }
                }
                for (int i = 0; i < lstPlayList.size(); ++i) {
                    if (lstPlayList.getString(i) == titles[index]) {
                        currentPlaying = index;
                        lstPlayList.set(i, lstPlayList.getString(i), getImage("playicon"));
                        getMusicCanvas().setCurrentPlaying(lstPlayList.getString(i));
                        break;
                    }
                }
                // Playback starts before the canvas is shown; a failure in any step above lands in
                // the catches, and the current screen stays under the alert.
                player.start();
                switchDisplayable(null, getMusicCanvas());
            } catch (SecurityException e) {
                alert.setString("SecurityException: " + e.getMessage());
                switchDisplayable(alert, getDisplay().getCurrent());
            } catch (Exception e) {
                alert.setString("Error Playing Song" + e.getMessage());
                switchDisplayable(alert, getDisplay().getCurrent());
            }
        }
    }

    /**
     * Downloads into index._a and renames the file to index.mp3 only after loadHttpFile reports
     * success. Because isFileExisted looks only for .mp3 names, a partial file is never treated as
     * saved. Success returns early; every failure or cancel reaches the tail, which resets the
     * flags, the form and the row icon.
     */
    private void processDownload(int index, Gauge gauge, StringItem info) {
        String url = urls[index];
        FileConnection filecon = null;
        download_index = index;
        try {
            filecon = (FileConnection) Connector.open(fullMusicPath
                    + index
                    + "._a");
            //If file exits then it should be removed.
            if (filecon.exists()) {
                filecon.delete();
            }
            filecon.create();
            boolean isloaded;
            try {
                isloaded = loadHttpFile(url, gauge, info, filecon);

                if (!isloaded) {
                    if (filecon.exists()) {
                        download_flag = false;
                        filecon.delete();
                    }
                } else {
                    filecon.rename(index + FILE_EXTENSION);
                    info.setText(info.getText()
                            + "\n  Done!");
                    downloadingForm[index].addCommand(cmdPlay);
                    int selected = lstPlayList.getSelectedIndex();
                    lstPlayList.set(selected, lstPlayList.getString(selected),
                            getImage("checkicon"));
                    isDownloading[index] = false;
                    downloadingForm[index] = null;
                    return;
                }
            } catch (Exception e) {
                // An exception after the file was created removes the partial file before the
                // failure text is shown.
                filecon.delete();
                info.setText(info.getText()
                        + "\n" + "Error: " + e.getMessage());
            }
        } catch (Exception e) {
            info.setText(info.getText()
                    + "\n" + "Error: " + e.getMessage());
        } finally {
            try {
                if (filecon != null) {
                    filecon.close();
                }
            } catch (Exception e) {
            }
        }
        // Download failed or was cancelled
        download_flag = false;
        int selected = lstPlayList.getSelectedIndex();
        lstPlayList.set(selected, lstPlayList.getString(selected),
                getImage("crossicon"));
        isDownloading[index] = false;
        downloadingForm[index] = null;
    }

    /**
     * Called by the system to indicate that a command has been invoked on a
     * particular displayable.
     *
     * @param command the Command that was invoked
     * @param displayable the Displayable on which the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == cmdBack) {
            // Back always returns to the top-level folder view. The Exit and Back swap repeats
            // what getLstPlayList(0, 4) already set, and desc_flag is cleared so that Playlist no
            // longer leads to the names list.
            switchDisplayable(null, getLstPlayList(0, 4));
            lstPlayList.addCommand(cmdExit);
            lstPlayList.removeCommand(cmdBack);
            folder_flag = true;
            desc_flag = false;
        } else if (command == cmdPlay) {
            int index = lstPlayList.getSelectedIndex();
            if (!folder_flag) {
                if (!desc_flag) {
                    // The selected title is matched back to its index in titles; that index is
                    // also the file name and the slot in urls.
                    for (int i = 0; i < titles.length; i++) {
                        if (lstPlayList.getString(lstPlayList.getSelectedIndex()) == titles[i]) {
                            process(i);
                            lstPlayList.addCommand(cmdBack);
                            lstPlayList.removeCommand(cmdExit);
                            break;
                        }
                    }
                }
                if (desc_flag) {
                    // Row i of the names list is description i + 1, which is the number
                    // getNameDescription loads.
                    switchDisplayable(null, getNameDescription(lstNameList.getSelectedIndex()+1));
                }
            } else {
                // Folder rows map to inclusive title ranges: row 0 to 5..7, row 1 to 8..14, row 2
                // to 15..21, row 3 to 22..30, and row 4 to the names list. Clearing musicCanvas
                // makes getMusicCanvas rebuild it for the new range.
                if (index == 0) {
                    switchDisplayable(null, getLstPlayList(5, 7));
                    lstPlayList.removeCommand(cmdExit);
                    lstPlayList.addCommand(cmdBack);
                    folder_flag = false;
                    musicCanvas = null;
                } else if (index == 1) {
                    switchDisplayable(null, getLstPlayList(8, 14));
                    lstPlayList.removeCommand(cmdExit);
                    lstPlayList.addCommand(cmdBack);
                    folder_flag = false;
                    musicCanvas = null;
                } else if (index == 2) {
                    switchDisplayable(null, getLstPlayList(15, 21));
                    lstPlayList.removeCommand(cmdExit);
                    lstPlayList.addCommand(cmdBack);
                    folder_flag = false;
                    musicCanvas = null;
                } else if (index == 3) {
                    switchDisplayable(null, getLstPlayList(22, 30));
                    lstPlayList.removeCommand(cmdExit);
                    lstPlayList.addCommand(cmdBack);
                    folder_flag = false;
                    musicCanvas = null;
                } else if (index == 4) {
                    switchDisplayable(null, getLstNameList());
                    folder_flag = false;
                    desc_flag = true;
                    musicCanvas = null;
                    
                }
            }
        } else if (command == cmdNext) {
           // Wraps at both ends. From the last description, descIndex becomes 0, so Next shows 1.
           // From description 1, Previous sets names.length + 1 and then shows names.length.
           if(descIndex==names.length){
               descIndex=0;
           }
           switchDisplayable(null, getNameDescription(descIndex+1));
        } else if (command == cmdPrevious) {
            if(descIndex==1){
               descIndex=names.length+1;
           }
           switchDisplayable(null, getNameDescription(descIndex-1));
        } else if (command == cancelNo) {
            pause_flag = false;
            synchronized (is) {
                is.notify();
            }
            downloadingForm[download_index].removeCommand(cancelNo);
            downloadingForm[download_index].removeCommand(cancelYes);
            downloadingForm[download_index].addCommand(downloadCancel);
            downloadingForm[download_index].addCommand(downloadPause);
            cancel_flag = false;
        } else if (command == cancelYes) {
            downloadingForm[download_index].removeCommand(cancelNo);
            downloadingForm[download_index].removeCommand(cancelYes);
            isDownloading[download_index] = false;
            // is not downloading
            download_flag = false;
            if (pause_flag) {
                // stream not paused
                pause_flag = false;
                synchronized (is) {
                    is.notify();
                }
            }
            // Release resources
            try {
                is.close();
            } catch (IOException e) {
            }
            is = null;
            cancel_flag = false;
        } else if (command == downloadCancel) {
            if (pause_flag) {
                downloadingForm[download_index].removeCommand(downloadResume);
            }
            pause_flag = true;
            cancel_flag = true;
            synchronized (is) {
                is.notify();
            } // notify the containing stream
            downloadingForm[download_index].
                    removeCommand(downloadPause);
            downloadingForm[download_index].
                    removeCommand(downloadCancel);
            downloadingForm[download_index].
                    addCommand(cancelNo);
            downloadingForm[download_index].
                    addCommand(cancelYes);
        } else if (command == downloadPause) {
            // Pause only sets the flag: the loop sees it before its next write and starts waiting,
            // so no notify is needed here.
            downloadingForm[download_index].removeCommand(downloadPause);
            downloadingForm[download_index].addCommand(downloadResume);
            pause_flag = true;
        } else if (command == downloadResume) {
            // Resume clears the flag and wakes the loop, which leaves its wait and writes the
            // chunk it already read.
            downloadingForm[download_index].addCommand(downloadPause);
            downloadingForm[download_index].removeCommand(downloadResume);
            pause_flag = false;
            synchronized (is) {
                is.notify();
            }
        } else if (command == cmdToLstPlayList) {
            // Returns to whichever list led here: the names list while desc_flag is set, otherwise
            // the last song or folder list.
            if (!desc_flag) {
                switchDisplayable(null, lstPlayList);
            } else {
                switchDisplayable(null, lstNameList);

            }
        } else if (command == cmdAboutUs) {
            switchDisplayable(null, getFrmAbout());
        } else if (command == cmdExit) {
            exitMIDlet();
        }
    }

    /**
     * Issues a GET and copies the body into filecon's stream. It returns true only when the data
     * is complete: exactly the announced length, or the whole stream when no length is given.
     * download_flag is set on entry, and processDownload clears it again after any false result.
     * Every message goes into the info item on the download form.
     */
    private boolean loadHttpFile(String url, Gauge gauge, StringItem info,
            FileConnection filecon) {
        int BUFFER_SIZE = 1024;
        HttpConnection hc = null;
        download_flag = true;
      
        try {
            hc = (HttpConnection) Connector.open(url);
            hc.setRequestMethod(HttpConnection.GET);
            hc.setRequestProperty("User-Agent",
                    "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            if (hc.getResponseCode() == HttpConnection.HTTP_OK) {

                try 
                {
                    is = hc.openInputStream();
  
                    long len = hc.getLength();
                    // With no announced length, getLength gives -1 and this check cannot fail. For
                    // example, 5,000,000 announced bytes against 4,000,000 free shows the
                    // disk-full message and writes nothing.
                    if (filecon.availableSize() < len) 
                    {
                        info.setText(info.getText() + "\n" + "Disk is full!!! Song can't be saved.");
                        return false;
                    }
                    DataOutputStream out = null;
                    try 
                    {
                        out = filecon.openDataOutputStream();
                      
                        if (len > 0) 
                        {
                            // Progress counts thousands of bytes. For 3,500,000 bytes the gauge
                            // maximum is 3500, and each 1024-byte chunk adds about one unit.
                            gauge.setMaxValue((int) (len / 1000));
                            info.setText("  0 KB of " + (len / 1000) + " KB");
                            byte data[] = new byte[BUFFER_SIZE];
                            long byteDone = 0;
                            int byteCount = 0; //actual data byte loaded
                            // Pause and Cancel are offered only in this known-length branch; the
                            // unknown-size branch below runs to the end of the stream.
                            downloadingForm[download_index].
                                    addCommand(downloadCancel);
                            downloadingForm[download_index].
                                    addCommand(downloadPause);
                            
                            // Stops when the announced length is reached or the stream ends,
                            // whichever comes first.
                            while (byteDone < len && (byteCount = is.read(data)) >= 0) 
                            {
                                // Waits while paused. Each wake-up while still paused appends its
                                // message again, which is how Cancel on a paused download shows
                                // the question. The flag is rechecked inside the monitor before
                                // wait, so a Resume that arrives between the checks is not missed.
                                while (pause_flag) 
                                {
                                    synchronized (is) 
                                    {
                                        if (pause_flag && !cancel_flag) 
                                        {
                                            info.setText(info.getText() + "\n  Paused....");
                                        } 
                                        else if (pause_flag && cancel_flag) 
                                        {
                                            info.setText(info.getText()
                                                    + "\n\nDo you want to "
                                                    + "cancel Downloading?");
                                        }
                                        if (pause_flag) {
                                            is.wait();
                                        }
                                    }
                                }

                                try 
                                {
                                    // OutOfMemoryError is caught before Error because it is a
                                    // subclass; the reverse order would not compile. Each failure
                                    // clears download_flag and returns false.
                                    out.write(data, 0, byteCount);
                                }
                                catch (OutOfMemoryError e) 
                                {
                                    info.setText(info.getText()
                                            + "\n"
                                            + "Out Of Memory Error: "
                                            + e.getMessage());
                                    download_flag = false;
                                    return false;
                                } catch (Error e) 
                                {
                                    info.setText(info.getText()
                                            + "\n"
                                            + "Error: Disk is full or "
                                            + e.getMessage());
                                    download_flag = false;
                                    return false;
                                } 
                                catch (Exception e) 
                                {
                                    info.setText(info.getText()
                                            + "\n "
                                            + byteCount
                                            + "Error writing to disk! "
                                            + e.getMessage());
                                    download_flag = false;
                                    return false;
                                }
                                byteDone += byteCount;
                                
                                gauge.setValue((int) (byteDone / 1000));
                                info.setText("  " + (byteDone / 1000) + " KB"
                                        + " of " + (len / 1000) + " KB");
                                
                            }
                            // Success requires equality. A stream that ended early falls through
                            // to the lost-connection or Cancelled message.
                            if (byteDone == len) 
                            {
                                downloadingForm[download_index].
                                        removeCommand(downloadCancel);
                                downloadingForm[download_index].
                                        removeCommand(downloadPause);
                                download_flag = false;
                                return true;
                            }

                            // isDownloading is cleared only by cancelYes, which tells a confirmed
                            // cancel apart from a dropped connection.
                            if (isDownloading[download_index]) 
                            {
                                download_flag = false;
                                info.setText(info.getText() + "\n"
                                        + "Error! Lost connection while "
                                        + "downloading...");
                                return false;
                            } 
                            else 
                            {
                                info.setText(info.getText() + "\n"
                                        + "Cancelled...");
                                return false;
                            }
                        } 
                        else 
                        {
                            // Unknown length: progress appears only in the gauge label, there is
                            // no pause or cancel, and reaching the end of the stream counts as
                            // success.
                            gauge.setLabel("Downloading... unknown filesize");
                            byte data[] = new byte[BUFFER_SIZE];
                            long byteDone = 0;
                            int byteCount = 0; //actual data byte loaded

                            while ((byteCount = is.read(data)) >= 0) 
                            {
                                out.write(data, 0, byteCount);
                                byteDone += byteCount;
                                gauge.setLabel("Downloading... "
                                        + (byteDone / 1000)
                                        + "KB of " + "unknow filesize");
                            }
                            download_flag = false;
                            return true;
                        }
                       
                    } catch (Exception e) 
                    {
                        // Same distinction for exceptions: after a confirmed cancel the closed
                        // stream throws here, and the text reads Cancelled rather than an error.
                        if (isDownloading[download_index]) 
                        {
                            info.setText(info.getText()
                                    + "\n" + "Error Code 1: " + e.getMessage());
                        } 
                        else 
                        {
                            info.setText(info.getText() + "\n  Cancelled...");
                        }
                        return false;
                    } 
                    finally 
                    {
                        if (out != null) 
                        {
                            out.close();
                        }
                    }
                } catch (Exception ex) 
                {
                    // Unable to download
                    info.setText(info.getText() + "\n" + "Error Downloading Song: " + ex.getMessage());
                } 
                finally 
                {
                    // Closes whatever stream the field still refers to. After a confirmed cancel
                    // the field is already null, the Yes command having closed its stream.
                    if (is != null) 
                    {
                        is.close();
                    }
                }
                
            } 
            else 
            {
                // A non-200 response writes nothing; the empty temporary file is removed by
                // processDownload after the false result.
                download_flag = false;
                info.setText(info.getText()
                        + "\n\n"
                        + "Error: Sorry! This song is temporarily "
                        + " unavailable.");
            }
        } 
        catch (Exception e) 
        {
            download_flag = false;
            info.setText(info.getText()
                    + "\n" + "Error Code 2: " + e.getMessage());
        } 
        finally 
        {
            // The HTTP connection is closed on every path, after the inner finally has closed any
            // stream still held in is.
            if (hc != null) 
            {
                try 
                {
                    hc.close();
                    
                } catch (Exception e) 
                {
                }
            }
          
        }
        download_flag = false;
        return false;
        
    }

    /**
     * A volumeChanged event with nextFlag or prevFlag set moves to the next or previous saved
     * song, and endOfMedia always moves to the next. Each search skips indices without a saved
     * file and wraps around number_of_songs. It then rebuilds musicCanvas with the list of the
     * folder that holds the new index and hands that index to processPlay.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if ("volumeChanged".equals(event)) {
            if(nextFlag){
                // The search checks nextIndex first and wraps only when the check at
                // number_of_songs fails. From index 30 with 31 titles, 31.mp3 is checked and
                // missing, the index becomes 0, and then 0.mp3, 1.mp3 and so on are checked until
                // a saved file is found.
                int nextIndex=currentPlaying+1;
                while(true){
                   if(isFileExisted(nextIndex+FILE_EXTENSION)){
                    
                       nextFlag=false;
                       // Same folder ranges as in commandAction. Indices 0 to 4, or any above 30,
                       // keep the current canvas.
                       if (nextIndex >= 5 && nextIndex <= 7) {
                            musicCanvas = new MusicCanvas(getLstPlayList(5, 7), this);
                        } else if (nextIndex >= 8 && nextIndex <= 14) {
                            musicCanvas = new MusicCanvas(getLstPlayList(8, 14), this);
                        } else if (nextIndex >= 15 && nextIndex <= 21) {
                            musicCanvas = new MusicCanvas(getLstPlayList(15, 21), this);
                        } else if (nextIndex >= 22 && nextIndex <= 30) {
                            musicCanvas = new MusicCanvas(getLstPlayList(22, 30), this);
                        }                       
                       processPlay(nextIndex);
                       break;
                   }
                   else if(nextIndex==number_of_songs){
                       nextIndex=0;
                   }
                   else{
                       nextIndex=nextIndex+1;
                   }
                }
            } else if(prevFlag){
             // From index 0 the search starts at number_of_songs - 1, otherwise at currentPlaying
             // - 1. From 5 it checks 4, 3, 2, 1 and 0, then wraps to 30.
             int prevIndex=0;
             if(currentPlaying==0){
                 prevIndex=number_of_songs;
             }
             else{
                 prevIndex=currentPlaying;
             }
             prevIndex=prevIndex-1;
             while(true){
                 if(isFileExisted(prevIndex+FILE_EXTENSION)){
                         prevFlag=false;
                         if (prevIndex >= 5 && prevIndex <= 7) {
                            musicCanvas = new MusicCanvas(getLstPlayList(5, 7), this);
                        } else if (prevIndex >= 8 && prevIndex <= 14) {
                            musicCanvas = new MusicCanvas(getLstPlayList(8, 14), this);
                        } else if (prevIndex >= 15 && prevIndex <= 21) {
                            musicCanvas = new MusicCanvas(getLstPlayList(15, 21), this);
                        } else if (prevIndex >= 22 && prevIndex <= 30) {
                            musicCanvas = new MusicCanvas(getLstPlayList(22, 30), this);
                        }
                         processPlay(prevIndex);
                         break;
                 }
                 else if(prevIndex==0){
                     // wrap around to the last song
                     prevIndex=number_of_songs-1;
                 }
                 else{
                     prevIndex=prevIndex-1;
                 }
             }
            }
            
      
       }

        // Auto-advance when a song finishes, using the same forward search as the next request.
        if ("endOfMedia".equals(event)) {
            // Load next song
           int nextIndex=currentPlaying+1;
                while(true){
                   if(isFileExisted(nextIndex+FILE_EXTENSION)){
                    
                       nextFlag=false;
                       
                        if (nextIndex >= 5 && nextIndex <= 7) {
                            musicCanvas = new MusicCanvas(getLstPlayList(5, 7), this);
                        } else if (nextIndex >= 8 && nextIndex <= 14) {
                            musicCanvas = new MusicCanvas(getLstPlayList(8, 14), this);
                        } else if (nextIndex >= 15 && nextIndex <= 21) {
                            musicCanvas = new MusicCanvas(getLstPlayList(15, 21), this);
                        } else if (nextIndex >= 22 && nextIndex <= 30) {
                            musicCanvas = new MusicCanvas(getLstPlayList(22, 30), this);
                        }
                       processPlay(nextIndex); 
                       break;
                   }
                   else if(nextIndex==number_of_songs){
                       nextIndex=0;
                   }
                   else{
                       nextIndex=nextIndex+1;
                   }
                }
            
        }
    }

    /**
     * Opens an HTTP connection and a file connection, discarding the results and any exception or
     * error, then asks for the file read, file write and HTTP permissions.
     */
    private boolean checkPermission() {
        try {
            HttpConnection con = (HttpConnection) Connector.open("http://www.google.com");
            FileConnection filecon = (FileConnection) Connector.open(getFullMusicPath(), Connector.READ_WRITE);
        } catch (Exception | Error e) {
        }

        // MIDlet.checkPermission gives 1 when allowed, 0 when denied and -1 when unknown, so a sum
        // below 3 means at least one permission is not granted. In that case an instruction form
        // with Exit replaces the screen and false is returned.
        if (checkPermission("javax.microedition.io.Connector.file.read") + checkPermission("javax.microedition.io.Connector.file.write") + checkPermission("javax.microedition.io.Connector.http") < 3) {
            Form form = new Form("Request permissions");
            form.append("This app needs read/write data and Internet connection permissions to work properly. Please exit and go to Home Screen > Menu > Applications > App.Manager > Select this app in the app list > Options > Application access > for each permission in the list, set it to 'Always Allowed'. Note some phones may have different ways for doing this.");
            form.addCommand(cmdExit);
            form.setCommandListener(this);
            switchDisplayable(null, form);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Initilizes the application.
     */
    public void constructorMainApp() {
        // Both alerts must exist before startMIDlet, because storage and record store errors write
        // straight into alert.
        alert = new Alert("Error", "", null, AlertType.WARNING);
        confirmAlert = new Alert("Error", null, null, AlertType.CONFIRMATION);

        //	Initially we have not paused the midlet 
        midletPaused = false;

        //	Initilize the record store
        volumeRecordStore = null;
        //	inputstream
        is = null;
        pause_flag =
                false;
        download_flag =
                false;
        // Start in the top-level folder view, with no description, download or song active.
        folder_flag =
                true;
        desc_flag =
                false;
        cancel_flag =
                false;
        download_index =
                -1;
        descIndex = -1;
       
        
         // One entry per description resource; its length sets where cmdNext and cmdPrevious wrap.
         names = new String[] {"Achala- One Who Is Still", "Achyuta - One Who is Infallible", "Adbhutah - Wonderful Lord", "Adidev - The Lord Of The Lords", "Aditya - The Son of Aditi", "Ajanma - The illimitable Lord", "Ajaya - The unconquered Lord", "Akshara - The Indestructible", "Amrut - Nectar and Immortal", "Anandsagar - The Compassionate Ocean", "Ananta - The Endless", "Anantajit - Ever Victorious", "Anaya - One Who Has No Leader", "Aniruddha - One Who Cannot Be Obstructed", "Aparajeet - One Who Cannot Be Defeated", "Avyukta - The Crystal-Clear Lord", "Balgopal - The Child Cowherd", "Balkrishna - The Child Krishna", "Chaturbhuj - One with four mighty shoulders", "Danavendra - The King of Charity", "Dayalu - One who is a repository of compassion", "Dayanidhi - The Compassionate Lord", "Devadidev - The God Of The Gods", "Devakinandan - Devakis dear son", "Devesh - Lord Of The Lords", "Dharmadhyaksha - The Lord of Dharma", "Dravin - The one who has no worthwhile enemies", "Dwarkapati - Lord of Dwarka", "Gopal - The Cowherd", "Gopalpriya - Lover of cowherds", "Govinda - One who pleases the cows", "Gyaneshwar - The Lord of Knowledge", "Hari - The Lord of Nature", "Hiranyagarbha - The All Powerful Creator", "Hrishikesh - The Lord of all senses", "Jagadguru - Preceptor of the Universe", "Jagadisha - Protector of All", "Jagannath - Lord of the Universe", "Janardhana - One who gives everything to everyone", "Jayantah - The Conqueror of all enemies", "Jyotiraaditya - The Resplendence of the sun", "Kamalnath - The Lord of Goddess Lakshmi", "Kamalnayan - The Lotus-eyed Lord", "Kamsantak - Slayer of Kamsa", "Kanjalochana - The Lotus-eyed One", "Keshava - One with the beautiful locks", "Krishna - The attractively dark-complexioned One", "Lakshmikantam - The attractive husband of Goddess Lakshmi", "Lokadhyaksha - The Lord of all the worlds", "Madan - The Lord of Divine Love", "Madhava - Lord who is sweet as honey", "Madhusudan - Destroyer of Demon Madhu", "Mahendra - Lord of Indra", "Manmohan - One who wins all hearts", "Manohar - The enchanting One", "Mayur - One with a Peacock feather as the headdress", "Mohan - The Attractive One", "Murali - The Lord who is a Flutist", "Murlidhar - The One with a flute", "Murlimanohar - One who captivates with the Flute", "Nandakumara - Son of Nanda", "Nandgopala - The joyous Cowherd", "Narayana - The Refuge of all mankind", "Navaneethachora - One who steals the butter", "Niranjana - The Unblemished Lord", "Nirguna - The One devoid of any particular tendency", "Padmahasta - One with Lotus-like hands", "Padmanabha - The Lord who has a Lotus-shaped navel", "Parabrahmana - The Supreme Absolute Truth", "Paramatma - Lord of all Beings", "Parampurush - The Supreme Personality", "Parthasarthi - Charioteer of Arjuna", "Prajapati - Lord of all living beings", "Punyah - Supremely Pure", "Purshottam - The Supreme Soul", "Ravilochana - One with the sun as the eye", "Sahasraakash - Thousand-Eyed Lord", "Sahasrajit - One who vanquishes Thousands", "Sakshi - The all-witnessing Lord", "Sanatana - The Eternal Lord", "Sarvajana - Omniscient Lord", "Sarvapalaka - Protector of All", "Sarveshwar - Lord of all gods", "Satyavachana - One who speaks only the Truth", "Satyavrata - The Lord dedicated to the Truth", "Shantah - The peaceful Lord", "Shreshta - The most glorious Lord", "Shrikanta - Beautiful Lord", "Shyam - The Dark-complexioned Lord", "Shyamsundara - The beautiful Lord with dark mplexion", "Sumedha - The Intelligent Lord", "Suresham - Lord of all demigods", "Swargapati - Lord of heavens", "Trivikrama - Conqueror of all the three worlds", "Upendra - Younger brother of Indra", "Vaikunthanatha - Lord of Vaikuntha", "Vardhamaanah - The ever-expanding Lord", "Vasudev - The All-Prevailing Lord", "Vishnu - The All-Pervading Lord", "Vishwadakshinah - The skillful and efficient Lord", "Vishwakarma - Creator of the Universe", "Vishwamurti - One in the Form of the Universe", "Vishwarupa - One who displays his Universal Form", "Vishwatma - Soul of the Universe", "Vrishaparvaa - Lord of Dharma", "Yadavendra - King of the Yadava clan", "Yogi - The Supreme Master", "Yoginampati - Lord of the Yogis"};

        // Entry i is the download source for song i; the five empty entries belong to folder rows
        // that never download.
        urls =
                new String[]{"", "", "", "", "", "http://media.brightlane.example/tm/Combine/Hare%20Krishna/Aarti%20Keeje%20Shree%20Natwarji%20Ki.mp3", "http://media.brightlane.example/tm/Combine/Hare%20Krishna/Shree%20Krishna%20Mantra.mp3", "http://media.brightlane.example/tm/Combine/Krishna%20Rang/Signature%20Shloka.mp3", "http://media.brightlane.example/tm/Divya%20Path/Aali%20Ri%20Mohe%20Laage%20Vrindavan.mp3", "http://media.brightlane.example/tm/Divya%20Path/Jaane%20Do%20O%20Banwari.mp3", "http://media.brightlane.example/tm/Divya%20Path/Jai%20Jai%20Radha%20Radha%20Vallabh%20Laal.mp3", "http://media.brightlane.example/tm/Divya%20Path/Nand%20Ke%20Laal%20Haryo%20Mann%20Mhare.mp3", "http://media.brightlane.example/tm/Divya%20Path/Radhe%20Chal%20Jhoolan%20Ki%20Ore.mp3", "http://media.brightlane.example/tm/Divya%20Path/Sanwariyo%20Hari%20Mero%20Parlok.mp3", "http://media.brightlane.example/tm/Divya%20Path/Suno%20Dil%20Jaani.mp3", "http://media.brightlane.example/tm/Kirshnamayi1/Bhaye%20Aaj%20Anand.mp3", "http://media.brightlane.example/tm/Kirshnamayi1/Jhagrat%20Sundar%20Shyam.mp3", "http://media.brightlane.example/tm/Kirshnamayi1/Kaanh%20Kachhu%20Keh%20Gayo.mp3", "http://media.brightlane.example/tm/Kirshnamayi1/O%20Re%20Jaadugar%20Shyam.mp3", "http://media.brightlane.example/tm/Kirshnamayi1/Pyaar%20Vaar%20Tu%20Ka%20Jaane%20Kanha.mp3", "http://media.brightlane.example/tm/Kirshnamayi1/Thayee%20Thayee%20Nandkumar%20Nachatataa.mp3", "http://media.brightlane.example/tm/Kirshnamayi1/Thumak%20Thumak%20Nandlal%20Chalan%20Laage.mp3", "http://media.brightlane.example/tm/Mere%20Kanha/Aao%20Kho%20Jayen.mp3", "http://media.brightlane.example/tm/Mere%20Kanha/Harekrishna%20Harekrishna.mp3", "http://media.brightlane.example/tm/Mere%20Kanha/Mere%20Krishna%20Kanhaiya.mp3", "http://media.brightlane.example/tm/Mere%20Kanha/O%20Mere%20Shyam.mp3", "http://media.brightlane.example/tm/Mere%20Kanha/Radha%20Ka%20Hi%20Roop.mp3", "http://media.brightlane.example/tm/Mere%20Kanha/Radha%20Se%20Mili.mp3", "http://media.brightlane.example/tm/Mere%20Kanha/Radheshyam%20Radheshyam.mp3", "http://media.brightlane.example/tm/Mere%20Kanha/Satya%20Ki%20Khushboo.mp3", "http://media.brightlane.example/tm/Mere%20Kanha/Shyam%20Se%20Naina.mp3"};

        titles =
                new String[]{"Krishna Rang", "Divya Path", "Krishnamayi", "My Krishna", "108 Krishna Names & Meaning", "Aarti Keeje Shree Natwarji Ki", "Shree Krishna Mantra", "Signature Shloka", "Aali Ri Mohe Laage Vrindavan", "Jaane Do O Banwari", "Jai Jai Radha Radha Vallabh Laal", "Nand Ke Laal Haryo Mann Mhare", "Radhe Chal Jhoolan Ki Ore", "Sanwariyo Hari Mero Parlok", "Suno Dil Jaani", "Bhaye Aaj Anand", "Jhagrat Sundar Shyam", "Kaanh Kachhu Keh Gayo", "O Re Jaadugar Shyam", "Pyaar Vaar Tu Ka Jaane Kanha", "Thayee Thayee Nandkumar Nachatataa", "Thumak Thumak Nandlal Chalan Laage", "Aao Kho Jayen", "Harekrishna Harekrishna", "Mere Krishna Kanhaiya", "O Mere Shyam", "Radha Ka Hi Roop", "Radha Se Mili", "Radheshyam Radheshyam", "Satya Ki Khushboo", "Shyam Se Naina"};
        // Per-index download arrays are sized to titles so that any song index is valid.
        isDownloading =
                new boolean[titles.length];
        downloadingForm =
                new Form[titles.length];
        //	Commands for Initialize the player list
        cmdPlay =
                new Command("Open", Command.ITEM, 0);
        downloadPause =
                new Command(" Pause", Command.ITEM, 6);
        downloadResume =
                new Command("Resume", Command.ITEM, 6);
        cmdToLstPlayList =
                new Command(" Playlist", Command.OK, 2);
        downloadCancel =
                new Command(" Cancel", Command.CANCEL, 1);
        cancelYes =
                new Command(" Yes", Command.ITEM, 6);
        cancelNo =
                new Command(" No", Command.CANCEL, 1);
        //	Commands for initialize the midlet
        cmdExit =
                new Command("Exit ", Command.BACK, 2);
        cmdBack =
                new Command("Back ", Command.BACK, 2);
        cmdNext=new Command("Next ", Command.CANCEL, 1);
        cmdPrevious=new Command("Previous ", Command.SCREEN, 1);
        // No player state is recorded and nothing has played yet, so the first processPlay takes
        // its currentPlaying == -1 branch.
        beforePauseAppState = Player.UNREALIZED;
        currentPlaying = -1;
        cmdAboutUs = new Command(" About Us", Command.ITEM, 1);
    }
    /**
     * Replaced by startApp and by exitMIDlet with their own keys before each VservManager call.
     */
    static Hashtable configHashTable;
    
    //To start instance gaurd            
    static boolean isStartInstanceRunning = false;
    
    /**
     * The platform calls this on first start and again after each pause. The first call only
     * builds the start configuration and calls showAtStart; it does not reach startMainApp itself.
     * The static guard sends every later call straight to startMainApp, which either resumes or
     * starts.
     */
    protected void startApp() 
    {                
        // on later calls, go straight to the main app
        if(isStartInstanceRunning)                
        {                   
            startMainApp();                    
            return;               
        }                
        
        isStartInstanceRunning = true;                
            
        configHashTable = new Hashtable();              
        configHashTable.put("showAt","both");                
        configHashTable.put("appId_start","YOUR_APP_ID");   
        configHashTable.put("viewMandatory_start", "false");                
        
        new VservManager(this,configHashTable).showAtStart();               
    }
}
