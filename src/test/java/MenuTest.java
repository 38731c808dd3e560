/*
 * Drives the menu with Harness keys, clicks and drags on one MIDlet started once for the class,
 * reading MenuScreen fields and painted pixels. Each test has to end back on the main menu,
 * because the next one waits there before it starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The splash, the main menu, options, the text page and the more page.
public class MenuTest {

    static GameCanvas canvas;
    static MenuScreen menu;
    // The page the MIDlet opens on, and the main menu as the program first shows it, before any
    // test moves the highlight.
    static int firstPage, firstSelected, firstPlayPixel;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Harness.start(240, 320);
        canvas = Harness.canvas;
        menu = canvas.menu;
        // Read right after start, before the wait, while the splash should still be up.
        firstPage = menu.state;
        Harness.waitFor("the main menu", () -> menu.state == 1);
        firstSelected = menu.selected;
        // Row 115 is the middle of the play button, drawn from y 100 to 130.
        firstPlayPixel = Harness.pixel(120, 115);
    }

    @Before
    public void atMainMenu() throws Exception {
        Harness.waitFor("the main menu", () -> menu.state == 1);
    }

    @Test
    public void splashGivesWayToTheMainMenu() throws Exception {
        assertEquals("the splash comes first", 0, firstPage);
        assertEquals(0, canvas.state);
        assertEquals("play is highlighted", 1, firstSelected);
        assertEquals("play drawn highlighted", 0xFFC800, firstPlayPixel);
        assertEquals("the menu background", 0x183C64, Harness.pixel(5, 5));
        // Continue would be drawn from y 60, so the background colour here shows it is absent.
        assertEquals("no continue before a game", 0x183C64, Harness.pixel(120, 75));
    }

    @Test
    public void keysMoveTheHighlightWithinTheEntries() throws Exception {
        menu.selected = 1;
        Harness.key(Canvas.KEY_NUM8);
        assertEquals(2, menu.selected);
        // Two presses up from 2: the first reaches 1 and the second is refused, because without
        // Continue the lowest entry is 1.
        Harness.key(Canvas.KEY_NUM2);
        Harness.key(Canvas.KEY_NUM2);
        assertEquals("continue is skipped while not offered", 1, menu.selected);
        // Six presses from 1 would pass 5 without the bound in handleInput.
        for (int i = 0; i < 6; i++) {
            Harness.key(Canvas.KEY_NUM8);
        }
        assertEquals("quit is the last entry", 5, menu.selected);
    }

    @Test
    public void optionsFlipBothSwitchesAndBackAppliesThem() throws Exception {
        // x 120, y 155 lies inside the help button, which spans y 140 to 170.
        Harness.click(120, 155);
        assertEquals("a click on help opens options", 3, menu.state);
        // Options opens with the first switch picked, so fire flips sound.
        Harness.key(Canvas.KEY_NUM5);
        assertFalse(menu.soundOn);
        Harness.key(Canvas.KEY_NUM8);
        Harness.key(Canvas.KEY_NUM5);
        assertFalse(menu.vibrationOn);
        // The second switch's buttons are placed at y 170 and the first's at y 120, so y 185 and y
        // 135 fall on them.
        Harness.click(120, 185);
        assertTrue("a click flips the vibration switch back", menu.vibrationOn);
        Harness.click(120, 135);
        assertTrue(menu.soundOn);
        // The test counts on -7 being one of the soft keys that handleInput treats as back.
        Harness.key(-7);
        assertEquals(1, menu.state);
        // Back runs applyOptions, which preloads the sounds while sound is on; the test expects
        // the midlet's wrongPlayer to be set by then.
        assertTrue("sounds are loaded once sound is on", Harness.field(GoldFishEscapeMidlet.instance, "wrongPlayer") != null);
    }

    @Test
    public void textPageScrollsByKeysAndDragWithinItsText() throws Exception {
        menu.selected = 3;
        Harness.key(Canvas.KEY_NUM5);
        assertEquals(4, menu.state);
        Button area = menu.textArea;
        assertTrue("the text is taller than its area", area.pressed);
        int top = area.y;
        // The lowest labelY the keys allow is area.y minus the text's height beyond the area.
        int bottom = area.y - (menu.lineCount * TextUtil.lineHeight - area.height);
        Harness.key(Canvas.KEY_NUM8);
        assertEquals(top - TextUtil.lineHeight, area.labelY);
        // lineCount more presses are more than the range holds, so the last ones hit the clamp.
        for (int i = 0; i < menu.lineCount; i++) {
            Harness.key(Canvas.KEY_NUM8);
        }
        assertEquals("stops at the last line", bottom, area.labelY);
        canvas.pointerPressed(100, 100);
        // A 30 px downward drag moves the text 30 px down from the bottom bound.
        canvas.pointerDragged(100, 130);
        canvas.pointerReleased(100, 130);
        assertEquals(bottom + 30, area.labelY);
        canvas.pointerPressed(100, 60);
        // A 200 px drag runs past the top, and labelY clamps at area.y.
        canvas.pointerDragged(100, 260);
        canvas.pointerReleased(100, 260);
        assertEquals("stops at the first line", top, area.labelY);
        Harness.click(menu.backButton.x + 10, menu.backButton.y + 10);
        assertEquals(1, menu.state);
    }

    @Test
    public void morePageShowsTheLogo() throws Exception {
        menu.selected = 4;
        Harness.key(Canvas.KEY_NUM5);
        assertEquals(5, menu.state);
        assertEquals("the logo", 0xFFA500, Harness.pixel(120, 190));
        // -6, the other soft key, also leaves this page.
        Harness.key(-6);
        assertEquals(1, menu.state);
    }
}
