/*
 * Shows a full-width loading image and runs a given task on its second rendered frame, so the
 * image is on screen before the task's work begins.
 */
package com.cyvoria.polyna.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class LoaderScreen extends ScreenSuper {

    private Runnable loader;
    private int counter = 0;
    private final Texture loadingTexture = new Texture("images/loading.png");
    private final Game game;

    public LoaderScreen(Game game) {
        loadingTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image image = new Image(loadingTexture);
        float width = Gdx.graphics.getWidth();
        // The height keeps the image's aspect ratio at screen width: a 1024 by 512 image on a
        // 1080-wide screen becomes 540 high, centred vertically.
        float height = image.getHeight() * width / image.getWidth();
        image.setSize(width, height);
        image.setPosition(0, (Gdx.graphics.getHeight() - height) * 0.5f);
        stage.addActor(image);
        this.game = game;
    }

    public void load(Runnable loader) {
        counter = 0;
        this.loader = loader;
        game.setScreen(this);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        counter++;
        // The exact equality check runs the loader once per load call, even while rendering
        // continues.
        if (counter == 2) {
            loader.run();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        loadingTexture.dispose();
    }
}
