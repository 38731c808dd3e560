import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator's Headless host, in this JVM, and drives its canvas as a user
// would. Private members are reached through reflection.
final class Harness {

    static GameCanvas canvas;

    static GameCanvas start(int width, int height) throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "" + width, "" + height, "GoldFishEscapeMidlet"});
        waitFor("the midlet to set its canvas", () -> GoldFishEscapeMidlet.instance != null && field(GoldFishEscapeMidlet.instance, "game") != null);
        canvas = (GameCanvas) field(GoldFishEscapeMidlet.instance, "game");
        return canvas;
    }

    // Starts at 240x320 and waits past the splash for the main menu.
    static GameCanvas startAtMenu() throws Exception {
        start(240, 320);
        waitFor("the main menu", () -> canvas.state == 0 && canvas.menu.state == 1);
        return canvas;
    }

    // From the main menu: play, then the level-start screen, then play.
    static void newGame() throws Exception {
        canvas.menu.selected = 1;
        key(Canvas.KEY_NUM5);
        waitFor("the level-start screen", () -> canvas.state == 5 && !canvas.transitioning);
        key(Canvas.KEY_NUM5);
        waitFor("play", () -> canvas.state == 1);
    }

    // A new level from the main menu, leaving play, the level-start screen or a paused loop first.
    static void freshLevel() throws Exception {
        if (get("gameThread") == null) {
            resume();
        }
        if (canvas.state == 5) {
            key(Canvas.KEY_NUM5);
        }
        if (canvas.state == 1) {
            key(-7);
        }
        waitFor("the main menu", () -> canvas.state == 0 && canvas.menu.state == 1);
        newGame();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    // Waits for the game loop to run n more frames.
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            int before = canvas.frameCounter;
            waitFor("a frame", () -> canvas.frameCounter != before);
        }
    }

    // A key held for two frames, so the loop sees it before the release clears it.
    static void key(int code) throws Exception {
        canvas.keyPressed(code);
        frames(2);
        canvas.keyReleased(code);
    }

    // A key held until the game shows the effect.
    static void hold(int code, String what, Check until) throws Exception {
        canvas.keyPressed(code);
        waitFor(what, until);
        canvas.keyReleased(code);
    }

    static void click(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    // Stops the game loop, so a test can set up state and call its steps alone.
    static void pause() throws Exception {
        Thread loop = (Thread) get("gameThread");
        if (loop != null) {
            set("gameThread", null);
            loop.join(5000);
        }
    }

    static void resume() throws Exception {
        Thread loop = new Thread(canvas);
        set("gameThread", loop);
        loop.start();
    }

    // What paint draws at (x, y) on the screen, as 0xRRGGBB.
    static int pixel(int x, int y) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    static Object get(String name) throws Exception {
        return field(canvas, name);
    }

    static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        if (f.getType() == byte.class) {
            f.setByte(canvas, ((Number) value).byteValue());
        } else {
            f.set(canvas, value);
        }
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Hazard hazard(int i) throws Exception {
        return ((Hazard[]) get("hazards"))[i];
    }
}
