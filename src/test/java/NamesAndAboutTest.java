/*
 * Checks the list of 108 names, the description form each name opens, and the About screen on two
 * device profiles. description joins the form's first two text items so that one string can be
 * compared with a list row. Previous and Next on the form wrap at both ends of the list.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The 108 names with their descriptions, and About Us. */
public class NamesAndAboutTest {

    private static String description() {
        Form form = Phone.awaitScreen(Form.class, "Krishna Zone");
        // The name and its meaning are in two items, and joined they match the row's text exactly.
        return ((StringItem) form.get(0)).getText() + ((StringItem) form.get(1)).getText();
    }

    private static void awaitDescription(String text) {
        Phone.await("the description " + text, () -> Phone.current() instanceof Form
                && description().equals(text));
    }

    @Test
    public void nameDescriptionsWrapBetween108And1() throws Exception {
        Phone.newHome();
        Phone.start(true);
        Phone.folders();
        Phone.open("108 Krishna Names & Meaning");
        // There are 108 rows, so index 107 is name 108.
        Phone.await("the names", () -> ((List) Phone.current()).size() == 108);
        List names = (List) Phone.current();
        assertEquals("108) Yoginampati - Lord of the Yogis", names.getString(107));
        Phone.open("2) Achyuta - One Who is Infallible");
        awaitDescription("2) Achyuta - One Who is Infallible");
        // From name 2, Previous gives 1 and then wraps to 108. Next from 108 wraps back to 1.
        Phone.command("Previous");
        awaitDescription("1) Achala- One Who Is Still");
        Phone.command("Previous");
        awaitDescription("108) Yoginampati - Lord of the Yogis");
        Phone.command("Next");
        awaitDescription("1) Achala- One Who Is Still");
        Phone.command("Playlist");
        Phone.await("the names again", () -> Phone.current() == names);
        Phone.command("Back");
        Phone.folders();
    }

    @Test
    public void aboutUsShowsTheLogoAtTheFormsWidth() throws Exception {
        // The app runs on two screen widths because the logo is scaled to each form's width.
        aboutUsOn("--device", "phone-295/device.xml");
        aboutUsOn("--device", "org/microemu/device/default/device.xml");
    }

    private static void aboutUsOn(String... device) throws Exception {
        Phone.newHome();
        Phone.start(true, device);
        List folders = Phone.folders();
        Phone.command("About Us");
        Form about = Phone.awaitScreen(Form.class, "About us");
        assertEquals("Raga Records -", ((StringItem) about.get(0)).getText());
        // Item 6 is the logo, 5 pixels narrower than the form: for example 235 on a form 240 wide.
        assertEquals(about.getWidth() - 5, ((ImageItem) about.get(6)).getImage().getWidth());
        Phone.command("Playlist");
        Phone.await("the folders again", () -> Phone.current() == folders);
    }
}
