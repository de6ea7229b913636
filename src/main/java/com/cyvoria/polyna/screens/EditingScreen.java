/*
 * Sets up the coloring screen for one named game and tears it down again. Editing3D and Palette
 * share a ShapeRenderer built here, and the palette is given the editor's triangles. A top bar
 * holds completed and help buttons, and a back button is also added. The completed and back
 * handlers switch screens first and dispose this screen in a later postRunnable, after the switch
 * has happened. dispose releases every texture and helper this screen created.
 */
package com.cyvoria.polyna.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyvoria.polyna.GameMain;
import com.cyvoria.polyna.editor.Editing3D;
import com.cyvoria.polyna.editor.Palette;
import com.cyvoria.polyna.other.BackButton;

public class EditingScreen extends ScreenSuper {
    public static final String PREF_NAME = "com.cyvoria.polyna.preferences";
    public static final String PREF_RECENT_IMGS_NAME = "recent_images";
    /**
     * Evaluated once at class load as the smaller of getdpc() and 11.5% of the screen width, then
     * truncated to a whole number. For example, a 1080-pixel width gives 124.2, which becomes 124
     * if getdpc() is larger.
     */
    public static final float UNIT_WIDTH = (int) Math.min(GameMain.getdpc(), Gdx.graphics.getWidth() * 0.115f);

    private final String gameName;
    private OrthographicCamera camera;
    private ShapeRenderer shapeRenderer;

    private final Texture completedTexture;
    private final Texture helpTexture;
    private final Texture topBarTexture;
    private final Editing3D editing3D;
    private final Palette palette;
    private final BackButton backButton;

    public EditingScreen(String gameName) {
        this.gameName = gameName;

        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shapeRenderer = new ShapeRenderer();
        // Auto shape type lets the shared renderer be started without naming a shape type each
        // time.
        shapeRenderer.setAutoShapeType(true);
        camera.update();
        // The camera has to be updated before its combined matrix is given to the renderer, or the
        // projection would be stale.
        shapeRenderer.setProjectionMatrix(camera.combined);

        editing3D = new Editing3D(this.gameName, stage, shapeRenderer);
        // Palette depends on editing3D's triangles and on editing3D itself, so the editor must be
        // built first.
        palette = new Palette(shapeRenderer, editing3D.getTriangles(), editing3D);
        stage.addActor(palette);

        // A 4x4 white pixmap is stretched into the full-width bar. It can be disposed once the
        // texture has been made from it.
        Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        topBarTexture = new Texture(pixmap);
        pixmap.dispose();
        Image topBar = new Image(topBarTexture);
        topBar.setSize(Gdx.graphics.getWidth(), UNIT_WIDTH);
        topBar.setPosition(0, Gdx.graphics.getHeight() - topBar.getHeight());
        stage.addActor(topBar);

        completedTexture = new Texture(Gdx.files.internal("images/color_completed.png"));
        completedTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image completedImage = new Image(completedTexture);
        completedImage.setSize(UNIT_WIDTH, UNIT_WIDTH);
        // Anchored to the top-right corner, one UNIT_WIDTH square; the help button is placed
        // directly to its left.
        completedImage.setPosition(Gdx.graphics.getWidth() - completedImage.getWidth(), Gdx.graphics.getHeight() - completedImage.getHeight());
        completedImage.setColor(Palette.DARK_COLOR);
        completedImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameMain.getLoadingScreen().load(new Runnable() {
                    @Override
                    public void run() {
                        // The finished image is taken from editing3D before this screen, and with
                        // it editing3D, is disposed.
                        final ShareScreen screen = new ShareScreen(editing3D.getPixmap(), gameName);
                        GameMain.getInstance().setScreen(screen);
                        // Disposal is deferred to a later frame so this screen's resources stay
                        // alive while the screen switch completes.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                dispose();
                            }
                        });
                    }
                });
            }
        });
        stage.addActor(completedImage);

        helpTexture = new Texture(Gdx.files.internal("images/help.png"));
        helpTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image helpImage = new Image(helpTexture);
        helpImage.setSize(UNIT_WIDTH, UNIT_WIDTH);
        helpImage.setPosition(completedImage.getX() - helpImage.getWidth(), Gdx.graphics.getHeight() - helpImage.getHeight());
        helpImage.setColor(Palette.DARK_COLOR);
        helpImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameMain.getFileHandlable().showMessage("Press hold a triangle bellow...");
                GameMain.getFileHandlable().showMessage("drag and drop!");
            }
        });
        stage.addActor(helpImage);

        backButton = new BackButton(stage, new Runnable() {
            @Override
            public void run() {
                final ImagesScreen screen = new ImagesScreen();
                GameMain.getInstance().setScreen(screen);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The video ad is requested only after this screen has been disposed, on
                        // the frame after the switch to ImagesScreen.
                        dispose();
                        GameMain.getAdShowable().showVideoAd();
                    }
                });

            }
        });
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The color and depth buffers are cleared in separate calls, leaving a white background
        // and an empty depth buffer each frame.
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        // Only the palette is stepped with delta here; the stage's other actors are drawn but not
        // acted by this method.
        palette.act(delta);
        stage.draw();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void dispose() {
        System.err.println("*** disposing EditingScreen...");
        // ScreenSuper's resources are released first, then everything this constructor created,
        // with the shared ShapeRenderer last.
        super.dispose();
        palette.dispose();
        completedTexture.dispose();
        helpTexture.dispose();
        backButton.dispose();
        topBarTexture.dispose();
        editing3D.dispose();
        shapeRenderer.dispose();
    }
}
