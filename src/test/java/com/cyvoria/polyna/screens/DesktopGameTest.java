/*
 * Runs the desktop game by calling DesktopLauncher.main on a separate thread and plays it through
 * the input processor, checking screens, preferences, pixels, written files and logged output.
 * Every test starts with the desktop preferences and share folder deleted and standard error
 * copied into a log, then swaps the game's ad service for a wrapper the test controls. Input and
 * most reads of game state are posted to the render thread and awaited with 20-second deadlines.
 * Teardown posts an exit, joins the game thread and rethrows anything it threw.
 */
package com.cyvoria.polyna.screens;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ScreenUtils;
import com.cyvoria.polyna.GameMain;
import com.cyvoria.polyna.desktop.DesktopLauncher;
import com.cyvoria.polyna.editor.Editing3D;
import com.cyvoria.polyna.other.AdShowable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.InputMismatchException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The game as DesktopLauncher starts it (real LWJGL3 window under Xvfb), driven through its input
 * processor one call a frame, as a player would.
 */
public class DesktopGameTest {
    /**
     * Preferences file the game reads and writes; LWJGL3 keeps it under .prefs in the home folder,
     * which start() deletes so each test begins with no progress or recent list.
     */
    private static final String PREFS = "com.cyvoria.polyna.preferences";
    private static final File HOME = new File(System.getProperty("user.home"));
    private static final PrintStream ERR = System.err;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Thread app;
    /**
     * Set by the game thread if main throws; volatile so the test thread's checks see it.
     */
    private volatile Throwable failure;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final List<String> adsShown = new ArrayList<>();
    /**
     * Read on the render thread by the wrapped ad service, so a change made by a test takes effect
     * at the next check.
     */
    private volatile boolean online = true;
    private int width, height;
    /**
     * EditingScreen.UNIT_WIDTH, the bar and button size from which the tap positions below are
     * computed.
     */
    private float unit;

    @Before
    public void start() throws Exception {
        // Deletes saved preferences and the folder the desktop share writes to, so files left by
        // an earlier run cannot satisfy a check.
        deleteAll(new File(HOME, ".prefs"));
        deleteAll(new File(HOME, "com.cyvoria.polyna"));
        // Every byte written to standard error goes both to the log that assertions search and to
        // the console; synchronized serialises single-byte writes arriving from both threads.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                log.write(b);
                ERR.write(b);
            }
        }, true));
        // Cleared so the wait below cannot mistake an earlier test's application for this one.
        Gdx.app = null;
        // main does not return until the window closes, so it runs on its own thread, and any
        // throwable is kept for the waits and teardown to rethrow.
        app = new Thread(() -> {
            try {
                DesktopLauncher.main(new String[0]);
            } catch (Throwable t) {
                failure = t;
            }
        });
        app.start();
        // Start-up counts as done once GameMain is the listener and has shown the categories
        // screen.
        waitFor(() -> Gdx.app != null && Gdx.app.getApplicationListener() instanceof GameMain
                && GameMain.getInstance().getScreen() instanceof CategoriesScreen);
        width = gl(() -> Gdx.graphics.getWidth());
        height = gl(() -> Gdx.graphics.getHeight());
        unit = EditingScreen.UNIT_WIDTH;
        // the launcher's own ad service, with the network answer set by the test and the shown ads counted
        AdShowable launcherAds = GameMain.getAdShowable();
        // Replaces GameMain's private adShowable by reflection: init still goes to the launcher's
        // object, the network answer comes from online, and each shown ad first records the class
        // name of the screen current at that moment.
        setField(GameMain.getInstance(), "adShowable", new AdShowable() {
            public void initAds(Runnable next) {
                launcherAds.initAds(next);
            }

            public boolean isNetworkConnected() {
                return online;
            }

            public void showVideoAd() {
                adsShown.add(screen().getClass().getSimpleName());
                launcherAds.showVideoAd();
            }
        });
    }

    @After
    public void exit() throws Throwable {
        try {
            // Exit is posted only while the game runs without failure; after a join of up to 20 s
            // a game failure is rethrown before the alive check, and the log must hold the game's
            // dispose message.
            if (failure == null && app.isAlive()) Gdx.app.postRunnable(() -> Gdx.app.exit());
            app.join(20000);
            if (failure != null) throw failure;
            assertFalse("the game did not exit", app.isAlive());
            assertTrue(log.toString().contains("disposed ....."));
        } finally {
            System.setErr(ERR);
        }
    }

    // ------------------------------------------------------------ driving the game

    private <T> T gl(Callable<T> job) throws Exception {
        // Runs the job on the render thread and blocks for its result; an exception in the job
        // surfaces as ExecutionException, and a stalled game as TimeoutException after 20 s.
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // A failed game thread ends the wait at once with its cause instead of waiting out the
            // deadline.
            if (failure != null) throw new AssertionError("the game failed", failure);
            // The condition is evaluated on the render thread; polling repeats every 50 ms until
            // it holds or 20 s pass.
            if (Gdx.app != null && gl(condition::getAsBoolean)) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Each event is delivered alone on the render thread with pointer 0 and button 0, and the 40
     * ms pause lets frames run between events.
     */
    private void input(String kind, int x, int y) throws Exception {
        gl(() -> {
            switch (kind) {
                case "down": return Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
                case "drag": return Gdx.input.getInputProcessor().touchDragged(x, y, 0);
                default: return Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
            }
        });
        Thread.sleep(40);
    }

    private void tap(float x, float y) throws Exception {
        input("down", (int) x, (int) y);
        input("up", (int) x, (int) y);
    }

    private void drag(int x, int y, int toX, int toY, int steps) throws Exception {
        input("down", x, y);
        // From y 450 to 250 in 10 steps the points are 430, 410, down to 250 before the touch-up;
        // integer division truncates uneven steps.
        for (int i = 1; i <= steps; i++) input("drag", x + (toX - x) * i / steps, y + (toY - y) * i / steps);
        input("up", toX, toY);
    }

    private Screen screen() {
        return GameMain.getInstance().getScreen();
    }

    private <S extends Screen> S waitForScreen(Class<S> type) throws Exception {
        waitFor(() -> type.isInstance(screen()));
        return type.cast(screen());
    }

    private Preferences prefs() {
        return Gdx.app.getPreferences(PREFS);
    }

    private void putPreference(String key, String value) throws Exception {
        gl(() -> {
            prefs().putString(key, value).flush();
            return null;
        });
    }

    /** Renders a frame and reads it back: the colour at (x, y), y down as input has it. */
    private Color colorAt(int x, int y) throws Exception {
        return gl(() -> {
            GameMain.getInstance().render();
            Pixmap frame = ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
            // y is mirrored so that input's top-down y maps to the frame's rows, which this code
            // treats as counting from the bottom: y 0 in a 480-row frame reads row 479.
            Color color = new Color(frame.getPixel(x, frame.getHeight() - 1 - y));
            frame.dispose();
            return color;
        });
    }

    private static void assertColor(String expected, Color actual) {
        // Color.toString gives RRGGBBAA hex, so the first six characters compare the colour and
        // ignore alpha.
        assertEquals(Color.valueOf(expected).toString().substring(0, 6), actual.toString().substring(0, 6));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain or missing file, so recursion stops there and only the
        // file itself is deleted.
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }

    private ImagesScreen openCategory(int index) throws Exception {
        CategoriesScreen categories = (CategoriesScreen) screen();
        Actor cell = categories.scrollGroup.getChild(index);
        float middle = cell.getWidth() / 2;
        // Scrolls so the cell's top meets the bar's bottom: group y + cell y + cell height then
        // equals height - 1.2 units.
        gl(() -> categories.limitScrollY(height - unit * 1.2f - cell.getY() - cell.getHeight()));
        // Input y runs downward, so the stage y of the cell's middle is subtracted from the
        // height; middle, half the cell width, is used on both axes.
        tap(cell.getX() + middle, height - categories.scrollGroup.getY() - cell.getY() - middle);
        return waitForScreen(ImagesScreen.class);
    }

    private EditingScreen openPicture() throws Exception {
        openCategory(0);
        // Centre of the first picture cell: a half-width column puts it at x = width / 4, and the
        // grid starts one unit below the top.
        tap(width / 4f, unit + width / 4f);
        return waitForScreen(EditingScreen.class);
    }

    private boolean thumbnailsDrawn(Group grid, int count, float size) {
        for (int i = 0; i < count; i++) {
            // A cell's image counts as drawn at 80% of the cell width; a loading image is
            // narrower, as the width * 0.2 check below shows.
            if (((Group) grid.getChild(i)).getChildren().first().getWidth() != size * 0.8f) return false;
        }
        return true;
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void startShowsTheCategoryCoversInTwoColumnsWithAFiller() throws Exception {
        Group grid = ((CategoriesScreen) screen()).scrollGroup;
        float cell = width / 2f;
        // 17 covers plus one filler in the right column make 18 cells; each even index starts a
        // row at x 0, and the odd index after it shares that row's y.
        assertEquals(18, grid.getChildren().size);
        waitFor(() -> thumbnailsDrawn(grid, 17, cell));
        for (int i = 0; i < 18; i++) {
            assertEquals(i % 2 == 0 ? 0 : cell, grid.getChild(i).getX(), 0.01f);
            assertEquals(grid.getChild(i - i % 2).getY(), grid.getChild(i).getY(), 0.01f);
        }
        assertEquals(cell, grid.getChild(17).getX(), 0.01f);
        // the grid starts at its top row, under the bar; the top-left cover shows its red top triangle
        assertEquals(height - unit * 1.2f, grid.getY() + grid.getHeight(), 0.01f);
        // y here is top-down: 1.2 units for the bar plus a quarter cell reaches into the upper
        // part of the first cover.
        assertColor("e74c3c", colorAt((int) (cell / 2), (int) (unit * 1.2f + cell * 0.25f)));
        assertColor("f1c40f", colorAt((int) (cell * 1.5f), (int) (unit * 1.2f + cell * 0.75f)));
    }

    @Test
    public void dragScrollsTheCategoriesWithinTheirEnds() throws Exception {
        CategoriesScreen categories = (CategoriesScreen) screen();
        float top = categories.scrollGroup.getY();
        // Dragging 200 pixels up the screen raises the group by 200, as input y runs downward.
        drag(100, 450, 100, 250, 10);
        assertEquals(top + 200, categories.scrollGroup.getY(), 1f);
        // Three 400-pixel drags overshoot, so the group stops at 1.2 units, and the same value is
        // kept in the scroll data.
        for (int i = 0; i < 3; i++) drag(100, 450, 100, 50, 4);
        assertEquals(unit * 1.2f, categories.scrollGroup.getY(), 0.01f);
        assertEquals(unit * 1.2f, GameMain.getScrollData().categoriesScreenScrollY, 0.01f);
        // Four 390-pixel downward drags bring it back to its first y and no further.
        for (int i = 0; i < 4; i++) drag(100, 100, 100, 490, 4);
        assertEquals(top, categories.scrollGroup.getY(), 0.01f);
    }

    @Test
    public void rateAndMoreOpenTheStorePages() throws Exception {
        List<Object> opened = new ArrayList<>();
        Net net = Gdx.net;
        // Proxy over Gdx.net that records openURI arguments instead of opening them and passes
        // every other call to the real Net.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (proxy, method, args) -> {
            if (!method.getName().equals("openURI")) return method.invoke(net, args);
            opened.add(args[0]);
            return true;
        });
        float bar = unit * 1.2f;
        // Rate sits half a bar from the right edge and More 1.6 bars from it, both centred in the
        // top bar.
        tap(width - bar / 2, bar / 2);
        tap(width - bar * 1.6f, bar / 2);
        assertEquals(Arrays.asList("https://play.google.com/store/apps/details?id=com.cyvoria.polyna",
                "https://play.google.com/store/apps/developer?id=Ceylon"), opened);
        assertTrue(screen() instanceof CategoriesScreen);
    }

    @Test
    public void recentListsThePicturesLastColoured() throws Exception {
        float bar = unit * 1.2f;
        // Recent, 2.7 bars from the right, shows no cells while there is no recent_images
        // preference.
        tap(width - bar * 2.7f, bar / 2);
        ImagesScreen empty = waitForScreen(ImagesScreen.class);
        assertEquals(0, empty.scrollGroup.getChildren().size);

        tap(unit / 2, unit / 2);
        waitForScreen(CategoriesScreen.class);
        putPreference("recent_images", "mandala_19,mandala_348,mandala_351");
        tap(width - bar * 2.7f, bar / 2);
        ImagesScreen recent = waitForScreen(ImagesScreen.class);
        assertEquals(Arrays.asList("mandala_19", "mandala_348", "mandala_351"), Arrays.asList(GameMain.getScrollData().imagesScreenGameNames.toArray(String.class)));
        assertEquals(4, recent.scrollGroup.getChildren().size);
        // mandala_351 has no picture: its cell keeps the loading image
        waitFor(() -> thumbnailsDrawn(recent.scrollGroup, 2, width / 2f));
        Thread.sleep(300);
        // After 300 ms the missing picture's cell still has width * 0.2, i.e. 40% of a half-width
        // cell, not the 80% of a drawn thumbnail.
        assertEquals(width * 0.2f, ((Group) recent.scrollGroup.getChild(2)).getChildren().first().getWidth(), 0.01f);
    }

    @Test
    public void categoryShowsItsPicturesWithTheirProgress() throws Exception {
        // Progress is stored for mandala_19 before the category opens; the colour checks below
        // read it back from the rendered thumbnail.
        putPreference("mandala_19", "1 4");
        ImagesScreen images = openCategory(16);
        assertEquals(20, images.scrollGroup.getChildren().size);
        assertEquals("mandala_19", GameMain.getScrollData().imagesScreenGameNames.first());
        waitFor(() -> thumbnailsDrawn(images.scrollGroup, 1, width / 2f));
        // filled triangles in colour, the others white inside their grey outlines
        float cell = width / 2f;
        assertColor("e74c3c", colorAt((int) (cell / 2), (int) (unit + cell * 0.3f)));
        assertColor("27ae60", colorAt((int) (cell * 0.3f), (int) (unit + cell / 2)));
        assertColor("ffffff", colorAt((int) (cell * 0.7f), (int) (unit + cell / 2)));

        tap(unit / 2, unit / 2);
        waitForScreen(CategoriesScreen.class);
    }

    @Test
    public void pictureOpensThroughAVideoAdWhenOnline() throws Exception {
        ImagesScreen images = openCategory(0);
        // a picture without its file does not open
        tap(width * 0.75f, unit + width / 4f);
        Thread.sleep(300);
        assertSame(images, screen());
        assertTrue(adsShown.isEmpty());

        tap(width / 4f, unit + width / 4f);
        waitForScreen(EditingScreen.class);
        // Opening goes through one ad, shown while LoaderScreen is current.
        assertEquals(Arrays.asList("LoaderScreen"), adsShown);
    }

    @Test
    public void offlineTheTryAgainButtonShowsRetriesAndGoesBack() throws Exception {
        online = false;
        ImagesScreen images = openCategory(0);
        tap(width / 4f, unit + width / 4f);
        TryAgainAdScreen tryAgain = waitForScreen(TryAgainAdScreen.class);
        Actor button = (Actor) field(tryAgain, "tryAgainButton");
        // The button starts faded and counts as ready only at full alpha.
        assertTrue(button.getColor().a < 1f);
        waitFor(() -> button.getColor().a == 1f);

        // The centre tap hits the ready button: it fades again and a second ad is recorded, while
        // the screen stays the same.
        tap(width / 2f, height / 2f);
        assertEquals(Arrays.asList("LoaderScreen", "TryAgainAdScreen"), adsShown);
        assertTrue(gl(() -> button.getColor().a < 1f));
        waitFor(() -> button.getColor().a == 1f);
        assertSame(tryAgain, screen());

        // Back returns to the same ImagesScreen instance and disposes the try-again screen; once
        // online again, the same picture opens.
        tap(unit / 2, unit / 2);
        waitFor(() -> screen() == images);
        waitFor(() -> log.toString().contains("Try again screen disposed..."));

        online = true;
        tap(width / 4f, unit + width / 4f);
        waitForScreen(EditingScreen.class);
    }

    @Test
    public void droppingATriangleOnItsPlaceFillsItAndSavesProgress() throws Exception {
        StringBuilder recent = new StringBuilder();
        // Builds r1..r9, mandala_348, r10..r20: 21 names with a trailing comma. After the save the
        // picture moves to the front and the list is cut to 20, so index 19 is r19 and the name
        // appears once.
        for (int i = 1; i <= 20; i++) recent.append(i == 10 ? "mandala_348,r10," : "r" + i + ",");
        putPreference("recent_images", recent.toString());
        EditingScreen editing = openPicture();
        Group palette = (Group) field(editing, "palette");
        // A point in the palette row near the bottom, 1.8 units in; input y counts down from the
        // top.
        int x = (int) (unit * 1.8f), y = (int) (height - unit * 1.2f);

        // a quick vertical drag picks the triangle up too; dropped away from its place it stays in the palette
        input("down", x, y);
        // A 25-pixel upward move right after the press picks the triangle up without a long press;
        // the release 100 pixels to the side is away from its place, so the palette keeps 4 and
        // nothing is saved.
        input("drag", x, y - 25);
        for (int i = 1; i <= 20; i++) input("drag", x + i * 5, y - 25 + i);
        input("up", x + 100, y - 5);
        assertEquals(4, palette.getChildren().size);
        assertFalse(gl(() -> prefs().contains("mandala_348")));

        // long-press the red triangle, carry it over its place and up until it snaps in
        input("down", x, y);
        // A 400 ms hold counts as a long press.
        Thread.sleep(400);
        input("drag", width / 2, y);
        // Moves up one pixel per step, at most 120, and stops as soon as the palette loses a
        // triangle.
        for (int i = 1; i <= 120 && palette.getChildren().size == 4; i++) input("drag", width / 2, y - i);
        input("up", width / 2, y);
        assertEquals(3, palette.getChildren().size);
        assertEquals("1", gl(() -> prefs().getString("mandala_348")));
        String[] recents = gl(() -> prefs().getString("recent_images")).split(",");
        assertEquals(20, recents.length);
        assertEquals("mandala_348", recents[0]);
        assertEquals("r19", recents[19]);
        assertEquals(1, Arrays.stream(recents).filter("mandala_348"::equals).count());
        // The point half a unit plus 0.3 widths above the window centre turns red once the top
        // triangle is filled.
        assertColor("e74c3c", colorAt(width / 2, (int) (height / 2f - unit / 2 - width * 0.3f)));
    }

    @Test
    public void zoomStaysBetweenOneAndTwentyAndPanStaysOnThePicture() throws Exception {
        EditingScreen editing = openPicture();
        Editing3D picture = (Editing3D) field(editing, "editing3D");
        Field zoom = Editing3D.class.getDeclaredField("zoom");
        Field panX = Editing3D.class.getDeclaredField("x");
        zoom.setAccessible(true);
        panX.setAccessible(true);
        tap(width / 2f, height / 2f);
        // Each scroll of -1 zooms in; 40 steps end clamped at 20.
        for (int i = 0; i < 40; i++) gl(() -> Gdx.input.getInputProcessor().scrolled(0, -1));
        assertEquals(20f, zoom.getFloat(picture), 0.001f);
        drag(100, 250, 250, 250, 3);
        drag(100, 250, 250, 250, 3);
        // At zoom 20 the pan limit is (20 - 1) * width / 2, which the two rightward drags reach; a
        // 100-pixel leftward drag then moves it back by exactly 100.
        assertEquals(19 * width / 2f, panX.getFloat(picture), 0.5f);
        drag(250, 250, 150, 250, 2);
        assertEquals(19 * width / 2f - 100, panX.getFloat(picture), 0.5f);
        for (int i = 0; i < 60; i++) gl(() -> Gdx.input.getInputProcessor().scrolled(0, 1));
        // Sixty outward scrolls clamp zoom at 1, and at zoom 1 the pan returns to 0.
        assertEquals(1f, zoom.getFloat(picture), 0.001f);
        assertEquals(0f, panX.getFloat(picture), 0.001f);
    }

    @Test
    public void helpShowsTwoMessagesAndBackLeavesThroughAnAd() throws Exception {
        openPicture();
        // Help, 1.5 units from the right, sends two messages, which the desktop file service
        // prints with a "message: " prefix.
        tap(width - unit * 1.5f, unit / 2);
        assertTrue(log.toString().contains("message: Press hold a triangle bellow...\nmessage: drag and drop!"));
        tap(unit / 2, unit / 2);
        waitForScreen(ImagesScreen.class);
        // The second ad is recorded once ImagesScreen is current, and the editing screen's dispose
        // message is logged.
        waitFor(() -> adsShown.size() == 2);
        assertEquals(Arrays.asList("LoaderScreen", "ImagesScreen"), adsShown);
        assertTrue(log.toString().contains("*** disposing EditingScreen..."));
    }

    @Test
    public void completedPictureIsSharedAsAnUprightPng() throws Exception {
        putPreference("mandala_348", "1");
        openPicture();
        tap(width - unit / 2, unit / 2);
        ShareScreen share = waitForScreen(ShareScreen.class);
        Pixmap picture = (Pixmap) field(share, "largePixmap");
        // The share screen renders the picture into a 1024-pixel square.
        assertEquals(1024, picture.getWidth());
        assertEquals(1024, picture.getHeight());

        float button = unit * 1.5f;
        // Two 1.5-unit buttons a quarter unit apart are centred at the bottom, a quarter unit
        // above it; this taps the first, which writes the PNG into the share folder under home.
        tap((width - button * 2 - unit / 4) / 2 + button / 2, height - unit / 4 - button / 2);
        File shared = new File(HOME, "com.cyvoria.polyna/polyna_sharing.png");
        waitFor(shared::exists);
        Pixmap png = gl(() -> new Pixmap(Gdx.files.absolute(shared.getPath())));
        assertEquals(1024, png.getWidth());
        assertEquals(1024, png.getHeight());
        // only the filled top triangle is coloured, and the label sits bottom right
        assertColor("e74c3c", new Color(png.getPixel(512, 100)));
        assertColor("ffffff", new Color(png.getPixel(512, 900)));
        assertColor("ffffff", new Color(png.getPixel(100, 512)));
        assertColor("1a1a1a", new Color(png.getPixel(1024 - 190, 1024 - 25)));
        png.dispose();

        // The second button lies one button plus a quarter unit to the right; on desktop it only
        // logs that there is no save.
        tap((width - button * 2 - unit / 4) / 2 + button * 1.5f + unit / 4, height - unit / 4 - button / 2);
        waitFor(() -> log.toString().contains("no save in Desktop..."));
        tap(unit / 2, unit / 2);
        waitForScreen(EditingScreen.class);
    }

    @Test
    public void converterWritesThePictureOfAnSvgOfTriangles() throws Exception {
        File svgs = temp.newFolder("svg"), out = temp.newFolder("p");
        Field source = ConverterScreen.class.getDeclaredField("SOURCE_FOLDER");
        Field destination = ConverterScreen.class.getDeclaredField("DESTINATION_FOLDER");
        source.setAccessible(true);
        destination.setAccessible(true);
        // The private static folder fields are pointed at temp folders; set(null, ...) writes a
        // static field.
        source.set(null, svgs.getPath() + "/");
        destination.set(null, out.getPath() + "/");
        File svg = new File(svgs, "mandala_351.svg");
        String paths = "<path style=\"fill:#ff0000\" d=\"M0,0 L100,0 L50,50 z\"/>"
                + "<path style=\"stroke:none;fill:#00ff00\" d=\"m0,50 h100 v-50 z\"/>";
        // A 100x50 SVG with two triangles, one in absolute M/L commands and one in relative m/h/v:
        // m0,50 h100 v-50 gives (0,50), (100,50), (100,0).
        Files.writeString(svg.toPath(), "<svg width=\"100\" height=\"50\">" + paths + "</svg>");
        assertNull(convert());
        List<String> lines = Files.readAllLines(new File(out, "mandala_351.p").toPath());
        assertEquals("100.0,50.0", lines.get(0));
        // The first output line holds the size, then one line per triangle as colour:points;
        // sorting makes the check independent of triangle order.
        assertEquals(Arrays.asList("00ff00:0.0,50.0 100.0,50.0 100.0,0.0", "ff0000:0.0,0.0 100.0,0.0 50.0,50.0"),
                Arrays.asList(lines.stream().skip(1).sorted().toArray()));

        // The same paths inside a group element are rejected with InputMismatchException, while
        // four vertices and a cubic curve fail with errors of their own.
        Files.writeString(svg.toPath(), "<svg width=\"100\" height=\"50\"><g>" + paths + "</g></svg>");
        assertTrue(convert() instanceof InputMismatchException);
        Files.writeString(svg.toPath(), "<svg width=\"100\" height=\"50\"><path style=\"fill:#123456\" d=\"M0,0 L100,0 L100,50 L0,50 z\"/></svg>");
        assertEquals("vertices count != 3; color:123456", convert().getMessage());
        Files.writeString(svg.toPath(), "<svg width=\"100\" height=\"50\"><path style=\"fill:#123456\" d=\"M0,0 C100,0 50,50 0,50 z\"/></svg>");
        assertTrue(convert() instanceof UnsupportedOperationException);
    }

    /**
     * Renders one converter frame on the render thread and returns a thrown RuntimeException
     * instead of rethrowing it, so the test can check its type and message.
     */
    private Throwable convert() throws Exception {
        return gl(() -> {
            try {
                new ConverterScreen().render(0);
                return null;
            } catch (RuntimeException e) {
                return e;
            }
        });
    }
}
