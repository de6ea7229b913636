package com.cyvoria.polyna.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.cyvoria.polyna.GameMain;
import com.cyvoria.polyna.editor.Palette;
import com.cyvoria.polyna.screens.EditingScreen;

/**
 * This class is a customizable back button class for any scene2d {@link Stage}.
 *
 */
public class BackButton implements Disposable {
	/**
	 * Each button loads its own texture, so every instance must be disposed on its own.
	 */
	private final Texture backTexture=new Texture(Gdx.files.internal("images/back.png"));
	/**
	 * Create a back button for a {@link Stage}
	 * @param stage A {@link Stage} where you need {@link BackButton}.
	 * @param onClickRunnable Your target runnable. When this button clicked this {@link Runnable} will be runned.
	 */
    public BackButton(Stage stage,Runnable onClickRunnable) {
		backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Image background=new Image(backTexture);
		background.setSize(EditingScreen.UNIT_WIDTH,EditingScreen.UNIT_WIDTH);
		// Scene2d's y axis points up, so this puts the button in the top-left corner.
		background.setPosition(0, Gdx.graphics.getHeight()-background.getHeight());
		background.setColor(Palette.DARK_COLOR);
		background.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The click goes through the loading screen instead of running the target
				// directly.
				GameMain.getLoadingScreen().load(onClickRunnable);
			}
		});
		stage.addActor(background);
	}
	/**
	 * Dispose this object.
	 */
	@Override
	public void dispose() {
		// Call this only once the stage no longer draws the button, because the Image still uses
		// this texture.
		backTexture.dispose();
	}
}
