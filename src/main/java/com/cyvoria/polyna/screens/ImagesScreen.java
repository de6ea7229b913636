/*
 * Shows a vertically scrolling two-column grid of square tiles, one per game name taken from the
 * shared scroll state, beneath a white top bar and a back button. The constructor lays out each
 * tile with a loading image and queues one thumbnail builder per tile. load then runs those
 * builders one per posted runnable; each draws the game's triangles into the shared frame buffer
 * and swaps the loading image for the captured texture. limitScrollY clamps and stores the scroll
 * offset, and onClickImage opens the editing flow through the loading screen. GPU resources
 * created here go into disposables, which dispose releases; dispose also stops any pending
 * builders.
 */
package com.cyvoria.polyna.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.cyvoria.polyna.GameMain;
import com.cyvoria.polyna.other.BackButton;
import com.cyvoria.polyna.other.ScrollData;

public class ImagesScreen extends ScreenSuper {
    final Group scrollGroup = new Group();
    private final Array<Disposable> disposables = new Array<>();
    /**
     * Side of each square tile: half the screen width, so two tiles fill a row. It is also the
     * size of the off-screen frame buffer and of the camera.
     */
    private final float imageWH = Gdx.graphics.getWidth() * 0.5f;
    /**
     * Queue of per-tile thumbnail builders, consumed from the front by load.
     */
    private final Array<Runnable> loaderRunnables = new Array<>();
    private final Array<Texture> grayTextures = new Array<>();
    /**
     * Set by dispose and checked by the load chain, so no builder runs after the resources are
     * released.
     */
    private boolean disposed = false;
    private final float TOP_BAR_HEIGHT = EditingScreen.UNIT_WIDTH;

    private final ShapeRenderer shapeRenderer;
    private final FrameBuffer frameBuffer;
    private final ScrollData scrollData;
    private final Array<String> gameNames;
    private final Rectangle cullingArea;

    public ImagesScreen() {
        // The camera is centred on the origin, which matches the centred triangle coordinates from
        // ScreenTriangle, so a scaled image fills the imageWH square.
        OrthographicCamera camera = new OrthographicCamera(imageWH, imageWH);
        shapeRenderer = new ShapeRenderer();
        disposables.add(shapeRenderer);
        camera.update();
        shapeRenderer.setProjectionMatrix(camera.combined);
        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) imageWH, (int) imageWH, false);
        disposables.add(frameBuffer);
        scrollData = GameMain.getScrollData();
        gameNames = scrollData.imagesScreenGameNames;

        stage.addActor(scrollGroup);

        Texture loadingTexture = new Texture(Gdx.files.internal("images/img_loading.png"));
        loadingTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        disposables.add(loadingTexture);

        // Starting y of the top row, relative to scrollGroup. With 5 names, ceil(2.5) = 3 rows, so
        // y = 2 * imageWH - TOP_BAR_HEIGHT and the group height is 3 * imageWH - TOP_BAR_HEIGHT;
        // the last row ends at y = -TOP_BAR_HEIGHT.
        float y = imageWH * (MathUtils.ceil(gameNames.size * 0.5f) - 1) - TOP_BAR_HEIGHT;
        scrollGroup.setSize(Gdx.graphics.getWidth(), imageWH + y);
        // two images per row: left column first, then right column, then the next row down
        for (int i = 0, x = 0; i < gameNames.size; i++, x ^= 1) {
            String gameName = gameNames.get(i);
            Image loadingImg = new Image(loadingTexture);
            loadingImg.setSize(imageWH * 0.4f, imageWH * 0.4f);
            loadingImg.setPosition((imageWH - loadingImg.getWidth()) * 0.5f, (imageWH - loadingImg.getHeight()) * 0.5f);

            Group imageContainer = new Group();
            imageContainer.setSize(imageWH, imageWH);
            imageContainer.setPosition(x == 0 ? 0 : imageWH, y);
            addGrayImgLoaderToLoadRunnable(gameName, imageContainer, loadingImg);
            imageContainer.addActor(loadingImg);

            scrollGroup.addActor(imageContainer);
            imageContainer.addListener(new ImageGestureListener(this, gameName));
            // y drops by one tile only after the right column (x == 1), so both tiles of a row
            // share the same y.
            y -= (x == 1) ? imageWH : 0;
        }
        // With an odd count the last row has only a left tile. A blank container fills the right
        // slot; it keeps the listener's other handling but ignores taps.
        if (gameNames.size % 2 != 0) {
            Group imageContainer = new Group();
            imageContainer.setSize(imageWH, imageWH);
            imageContainer.setPosition(imageWH, y);
            scrollGroup.addActor(imageContainer);
            imageContainer.addListener(new ImageGestureListener(this, "blank") {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                }
            });
        }

        // The culling area is in scrollGroup coordinates, so its y is the negated scroll offset
        // and its height leaves out the top bar. limitScrollY keeps it in step with the group.
        cullingArea = new Rectangle(0, -scrollData.imageScreenScrollY, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() - TOP_BAR_HEIGHT);
        scrollGroup.setCullingArea(cullingArea);
        // A saved offset above TOP_BAR_HEIGHT is replaced by the lower bound, which puts the top
        // of the grid just under the top bar. Any other saved offset is restored through the
        // clamp.
        if (scrollData.imageScreenScrollY > TOP_BAR_HEIGHT) {
            limitScrollY(Gdx.graphics.getHeight() - scrollGroup.getHeight() - TOP_BAR_HEIGHT);
        } else {
            limitScrollY(scrollData.imageScreenScrollY);
        }

        Pixmap pixmap = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        Texture whiteTexture = new Texture(pixmap);
        pixmap.dispose();
        disposables.add(whiteTexture);
        Image topBar = new Image(whiteTexture);
        topBar.setSize(Gdx.graphics.getWidth(), TOP_BAR_HEIGHT);
        topBar.setPosition(0, Gdx.graphics.getHeight() - topBar.getHeight());

        // Added after scrollGroup, so the stage draws the bar over tiles scrolled beneath it.
        stage.addActor(topBar);

        BackButton backButton = new BackButton(stage, new Runnable() {
            @Override
            public void run() {
                CategoriesScreen categoriesScreen = new CategoriesScreen();
                GameMain.getInstance().setScreen(categoriesScreen);
                // Disposal is posted rather than called here, so it runs after setScreen has
                // returned and this runnable has finished.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        dispose();
                    }
                });
            }
        });
        disposables.add(backButton);

        // Starts the thumbnail chain; with no game names it returns at once.
        load();
    }

    /**
     * Each posted runnable takes the first queued builder, runs it and then posts the next.
     * Thumbnails are therefore built one at a time in grid order rather than all in the
     * constructor. Once disposed is set, the chain stops and logs the remaining disposables count.
     */
    private void load() {
        if (loaderRunnables.isEmpty()) {
            return;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    System.err.println("# non-disposed count:" + disposables.size + " (should be zero)");
                    return;
                }
                loaderRunnables.removeIndex(0).run();
                load();
            }
        });
    }

    private void addGrayImgLoaderToLoadRunnable(final String gameName, final Group imageContainer, final Image loadingImg) {
        loaderRunnables.add(new Runnable() {
            @Override
            public void run() {
                // A missing polygon file leaves the loading image in place.
                FileHandle polygonsFileHandle = Gdx.files.internal("polygons/" + gameName + ".p");
                if (!polygonsFileHandle.exists()) {
                    return;
                }
                // The first line holds the source image's width,height; each following line is one
                // triangle in ScreenTriangle format.
                String[] coordinates = polygonsFileHandle.readString().split("\n");
                String[] size = coordinates[0].split(",");
                float width = Float.valueOf(size[0]);
                float height = Float.valueOf(size[1]);

                Preferences preferences = Gdx.app.getPreferences("com.cyvoria.polyna.preferences");
                // Saved progress for this game is a space-separated list of filled triangle line
                // numbers. With nothing saved, the list holds one empty string, which matches no
                // index because j starts at 1.
                Array<String> filledTriangles = new Array<>(preferences.getString(gameName, "").split(" "));
                float scaleRate;
                // Fits the longer side to the tile: width 800 and height 600 with imageWH 540 give
                // scaleRate 540 / 800 = 0.675.
                if (width > height) {
                    scaleRate = imageWH / width;
                } else {
                    scaleRate = imageWH / height;
                }

                frameBuffer.begin();
                Gdx.gl.glClearColor(1, 1, 1, 1);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                // j is both the line number and the id looked up in the saved list; contains with
                // false compares by equals, not identity.
                for (int j = 1; j < coordinates.length; j++) {
                    new ScreenTriangle(coordinates[j], width, height, filledTriangles.contains("" + j, false))
                            .renderForImagesScreen(shapeRenderer, scaleRate);
                }
                frameBuffer.end();

                // The buffer is bound again so that the pixel read comes from it rather than from
                // the default framebuffer.
                frameBuffer.begin();
                Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, (int) imageWH, (int) imageWH);
                frameBuffer.end();
                Texture texture = new Texture(pixmap);
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                // Registered so that dispose releases each thumbnail.
                disposables.add(texture);
                pixmap.dispose();
                Image actor = new Image(texture);
                // The thumbnail fills 80% of the tile, leaving a 10% margin on each side.
                actor.setSize(imageWH * 0.8f, imageWH * 0.8f);
                actor.setPosition(imageWH * 0.1f, imageWH * 0.1f);
                imageContainer.addActor(actor);
                loadingImg.remove();
            }
        });
    }

    /**
     * Clamps y between two bounds. The upper bound, TOP_BAR_HEIGHT, lifts the last row to the
     * bottom of the screen. The lower bound, screen height minus group height minus
     * TOP_BAR_HEIGHT, keeps the top of the grid from sliding below the bar, and it wins when the
     * grid is shorter than the view. The result goes to the group, the culling area and the shared
     * scroll state, and the method returns true if either bound changed y.
     */
    boolean limitScrollY(float y) {
        boolean hasLimited = false;
        if (y > TOP_BAR_HEIGHT) {
            hasLimited = true;
            y = TOP_BAR_HEIGHT;
        }
        if (scrollGroup.getHeight() + y < Gdx.graphics.getHeight() - TOP_BAR_HEIGHT) {
            hasLimited = true;
            y = Gdx.graphics.getHeight() - scrollGroup.getHeight() - TOP_BAR_HEIGHT;
        }
        scrollGroup.setY(y);
        cullingArea.setY(-y);
        scrollData.imageScreenScrollY = y;
        return hasLimited;
    }

    /**
     * Runs inside the loading screen's loader. It resets the palette offset, and if the game's
     * polygon file is missing it returns straight to this screen.
     */
    void onClickImage(final String gameName) {
        GameMain.getLoadingScreen().load(new Runnable() {
            @Override
            public void run() {
                scrollData.paletteShiftX = 0;
                FileHandle file = Gdx.files.internal("polygons/" + gameName + ".p");
                if (!file.exists()) {
                    GameMain.getInstance().setScreen(ImagesScreen.this);
                    return;
                }
                // The first callback opens the editing screen for this game and then disposes this
                // screen; the second returns to this screen unchanged. Both post their work, so
                // the screen change happens outside the callback's own call.
                TryAgainAdScreen tryAgainScreen = new TryAgainAdScreen(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                EditingScreen editingScreen = new EditingScreen(gameName);
                                GameMain.getInstance().setScreen(editingScreen);
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispose();
                                    }
                                });
                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                GameMain.getInstance().setScreen(ImagesScreen.this);
                            }
                        });
                    }
                });
                GameMain.getInstance().setScreen(tryAgainScreen);
            }
        });
    }

    @Override
    public void dispose() {
        System.err.println("*** disposing ImagesScreen...");
        // Set first so that a pending builder runnable sees it and stops.
        disposed = true;
        super.dispose();
        // Releases resources in the order they were added and leaves the list empty, so a second
        // call releases nothing more from it.
        while (!disposables.isEmpty()) {
            disposables.removeIndex(0).dispose();
        }
    }
}
