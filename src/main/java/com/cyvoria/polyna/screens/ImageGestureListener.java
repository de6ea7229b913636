/*
 * Turns touch gestures on one image thumbnail into changes on ImagesScreen: a tap opens that
 * image's game, while drags and flings scroll the shared scrollGroup vertically. Each new Y goes
 * through the screen's limitScrollY, and drags and flings clear running actions first, so the
 * latest gesture wins over any fling still in motion.
 */
package com.cyvoria.polyna.screens;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public class ImageGestureListener extends ActorGestureListener {
    private final ImagesScreen imagesScreen;
    /**
     * Name passed as-is to onClickImage when this thumbnail is tapped.
     */
    private final String gameName;

    ImageGestureListener(ImagesScreen imagesScreen, String gameName) {
        this.imagesScreen = imagesScreen;
        this.gameName = gameName;
    }

    @Override
    public void tap(InputEvent event, float x, float y, int count, int button) {
        imagesScreen.onClickImage(gameName);
    }

    @Override
    public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
        // The current Y plus the drag delta is handed to limitScrollY instead of being set on the
        // group directly.
        float scrollY = imagesScreen.scrollGroup.getY() + deltaY;
        imagesScreen.limitScrollY(scrollY);

        // Stops any ongoing fling so the drag controls the group right away.
        imagesScreen.scrollGroup.clearActions();
    }

    @Override
    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
        // Both the duration and the distance scale with speed: velocityY -2000 gives time 1 s and
        // actDistY -1400.
        float time = Math.abs(velocityY) * 0.0005f;
        float friction = 0.7f;
        float actDistY = time * velocityY * friction;

        imagesScreen.scrollGroup.clearActions();
        // After the eased move, the last step passes the final Y through limitScrollY and clears
        // all actions, ending the watcher below as well.
        imagesScreen.scrollGroup.addAction(Actions.sequence(
                Actions.moveBy(0, actDistY, time, Interpolation.pow2Out),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        float scrollY = imagesScreen.scrollGroup.getY();
                        imagesScreen.limitScrollY(scrollY);
                        imagesScreen.scrollGroup.clearActions();
                        return true;
                    }
                }
        ));
        // Runs every frame alongside the move and cuts the fling short as soon as limitScrollY
        // returns true.
        imagesScreen.scrollGroup.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                float scrollY = imagesScreen.scrollGroup.getY();
                if (imagesScreen.limitScrollY(scrollY)) {
                    imagesScreen.scrollGroup.clearActions();
                    return true;
                }
                return false;
            }
        });
    }

}
