/*
 * Turns touch gestures on one category entry into changes on its CategoriesScreen: a tap opens
 * that category's images, while drags and flings scroll the screen's shared scrollGroup
 * vertically. Each scroll position goes through limitScrollY, and drags and flings clear the
 * group's running actions first, so a new gesture replaces an older fling rather than stacking on
 * it.
 */
package com.cyvoria.polyna.screens;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public class CategoryGuestureListener extends ActorGestureListener {
    private final CategoriesScreen categoriesScreen;
    /**
     * Position of this entry, passed unchanged to showImagesScreen when tapped.
     */
    private final int index;

    CategoryGuestureListener(CategoriesScreen categoriesScreen, int index) {
        this.categoriesScreen = categoriesScreen;
        this.index = index;
    }

    @Override
    public void tap(InputEvent event, float x, float y, int count, int button) {
        categoriesScreen.showImagesScreen(index);
    }

    @Override
    public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
        // The target Y is the group's current Y plus this event's vertical drag, and it goes to
        // limitScrollY instead of being set on the group here.
        float scrollY = categoriesScreen.scrollGroup.getY() + deltaY;
        categoriesScreen.limitScrollY(scrollY);

        // Clearing after a drag stops any fling still moving the group, so the finger takes over
        // at once.
        categoriesScreen.scrollGroup.clearActions();
    }

    @Override
    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
        // Duration and distance both grow with speed: velocityY 1000 gives time 0.5 s and actDistY
        // 0.5 * 1000 * 0.7 = 350, while zero velocity gives a zero-length move.
        float time = Math.abs(velocityY) * 0.0005f;
        float friction = 0.7f;
        float actDistY = time * velocityY * friction;

        categoriesScreen.scrollGroup.clearActions();
        // The eased move runs in sequence with a final step that passes the resting Y through
        // limitScrollY and then clears all actions, including the watcher added below.
        categoriesScreen.scrollGroup.addAction(Actions.sequence(
                Actions.moveBy(0, actDistY, time, Interpolation.pow2Out),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        float scrollY = categoriesScreen.scrollGroup.getY();
                        categoriesScreen.limitScrollY(scrollY);
                        categoriesScreen.scrollGroup.clearActions();
                        return true;
                    }
                }
        ));
        // This watcher runs alongside the move on each frame and ends the whole fling early as
        // soon as limitScrollY returns true for the current Y.
        categoriesScreen.scrollGroup.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                float scrollY = categoriesScreen.scrollGroup.getY();
                if (categoriesScreen.limitScrollY(scrollY)) {
                    categoriesScreen.scrollGroup.clearActions();
                    return true;
                }
                return false;
            }
        });
    }

}
