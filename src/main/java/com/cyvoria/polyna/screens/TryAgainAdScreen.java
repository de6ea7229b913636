/*
 * Tries to show a video ad and moves on when that can proceed. show calls showVideoAd; if the
 * network is connected it starts the loading screen with nextRunnable and disposes this screen,
 * otherwise it fades in a try-again button whose click repeats show. The back button loads
 * onBackPressedRunnable instead. Both exits defer dispose to a later frame.
 */
package com.cyvoria.polyna.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyvoria.polyna.GameMain;
import com.cyvoria.polyna.other.BackButton;

public class TryAgainAdScreen extends ScreenSuper {

  private Texture tryAgainTexture=new Texture(Gdx.files.internal("images/try_again.png"));

  private final Image tryAgainButton;
  private BackButton backButton;
  private Runnable onBackPressedRunnable;
  private Runnable nextRunnable;

  public TryAgainAdScreen(final Runnable nextRunnable, final Runnable onBackPressedRunnable) {

    tryAgainTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

    tryAgainButton = new Image(tryAgainTexture);

    tryAgainButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // A retry reuses the runnables the constructor was given.
        show(nextRunnable, onBackPressedRunnable);
      }
    });
    // The button is a square the size of the shorter screen side, centred.
    float unitWidth= Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    tryAgainButton.setSize(unitWidth, unitWidth);
    tryAgainButton.setPosition((Gdx.graphics.getWidth()-tryAgainButton.getWidth())*0.5f, (Gdx.graphics.getHeight()-tryAgainButton.getHeight())*0.5f);
    stage.addActor(tryAgainButton);

    backButton = new BackButton(stage, new Runnable() {
      @Override
      public void run() {
        GameMain.getLoadingScreen().load(onBackPressedRunnable);
        Gdx.app.postRunnable(new Runnable() {
          @Override
          public void run() {
            dispose();
          }
        });
      }
    });

    // The first attempt happens at once, so the button only appears when it fails.
    show(nextRunnable, onBackPressedRunnable);
  }

  public void show(final Runnable nextRunnable, final Runnable onBackPressedRunnable){
    this.onBackPressedRunnable=onBackPressedRunnable;
    this.nextRunnable=nextRunnable;

    GameMain.getAdShowable().showVideoAd();               // call show first, then check isNetworkConnected
    if(GameMain.isNetworkConnected()){
      Gdx.app.postRunnable(new Runnable() {
        @Override
        public void run() {
          GameMain.getLoadingScreen().load(nextRunnable);
          // Disposal is posted again so it runs after the load has started.
          Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
              dispose();
            }
          });
        }
      });
    }
    else{
      // Clearing actions first keeps repeated clicks from stacking fades; the button goes
      // invisible, waits 0.3 s, then fades in over 0.3 s.
      tryAgainButton.clearActions();
      tryAgainButton.setColor(1,1,1,0f);
      tryAgainButton.addAction(Actions.sequence(
              Actions.delay(0.3f),
              Actions.fadeIn(0.3f)
      ));
    }
  }


  @Override
  public void dispose() {
    System.err.println("Try again screen disposed...");
    super.dispose();

    tryAgainTexture.dispose();
    backButton.dispose();

  }
}
