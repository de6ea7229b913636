/*
 * Builds a horizontally scrollable strip holding one PaletteTriangle per unfilled triangle, laid
 * out left to right, which the user can pan, fling, or long-press to drag a triangle out. During a
 * drag, movement deltas go to the source Triangle; when it reports a drop, the entry is removed,
 * later entries slide left, the strip narrows and editing3D is notified. Every horizontal move
 * passes through limitPaletteX, which clamps the strip and stores its offset in the shared scroll
 * data so a new Palette can restore it. Drawing renders all shapes first and then all numbers,
 * pausing the caller's batch in between.
 */
package com.cyvoria.polyna.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.cyvoria.polyna.GameMain;
import com.cyvoria.polyna.other.ScrollData;
import com.cyvoria.polyna.screens.EditingScreen;

public class Palette extends Group implements Disposable {

    /**
     * Strip height in pixels; every gap and margin below is 0.1 of it.
     */
    static final float H = EditingScreen.UNIT_WIDTH * 2f;
    private final ShapeRenderer shapeRenderer;
    private Array<PaletteTriangle> paletteTriangles;
    public static final Color DARK_COLOR = new Color(419566591);
    private final ScrollData scrollData;
    /**
     * Shared by every triangle's listener, so only one drag is tracked for the whole strip; set by
     * longPress and cleared on touchUp.
     */
    private boolean tryingToDragDrop;
    /**
     * Screen width captured once at construction, used as the right limit when clamping.
     */
    private final float gdxWidth;
    private final BitmapFont font;
    private final BitmapFont fontWhite;
    private final Editing3D editing3D;

    public Palette(ShapeRenderer shapeRenderer, Array<Triangle> triangles, Editing3D editing3D) {
        paletteTriangles = new Array<>();
        tryingToDragDrop = false;
        this.scrollData = GameMain.getScrollData();
        this.shapeRenderer = shapeRenderer;
        this.editing3D = editing3D;

        {
            // Both fonts are rasterised from one generator at fontMaxSize with digits only; each
            // PaletteTriangle scales them down, so text stays sharp. The generator is disposed
            // once both fonts exist.
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("arial.ttf"));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();

            parameter.size = (int) PaletteTriangle.fontMaxSize;
            parameter.color = new Color(Triangle.FONT_COLOR_DARK, Triangle.FONT_COLOR_DARK, Triangle.FONT_COLOR_DARK, 1f);
            parameter.characters = "0123456789";
            parameter.minFilter = Texture.TextureFilter.MipMap;
            parameter.magFilter = Texture.TextureFilter.Linear;
            parameter.genMipMaps = true;

            this.font = generator.generateFont(parameter);

            parameter.color = new Color(Triangle.FONT_COLOR_LIGHT, Triangle.FONT_COLOR_LIGHT, Triangle.FONT_COLOR_LIGHT, 1f);

            this.fontWhite = generator.generateFont(parameter);

            generator.dispose();
        }


        // Starts with a left margin of 0.1H, and each entry advances it by its width plus 0.2H,
        // e.g. with H = 100 and widths 50 and 60, nextX goes 10, 80, 160, and 160 becomes the
        // group width.
        float nextX = H * 0.1f;
        for (final Triangle triangle : triangles) {
            // Filled triangles get no palette entry.
            if (triangle.isFilled())
                continue;

            final PaletteTriangle paletteTriangle = new PaletteTriangle(triangle, nextX, this, font, fontWhite);
            paletteTriangles.add(paletteTriangle);

            nextX += paletteTriangle.triangleWidth + H * 0.1f + H * 0.1f;

            // Listener settings are a 20 px tap square, a 0.4 s tap interval, a 0.25 s long-press
            // delay and a 0.15 s fling window. getX, setX and clearActions inside it act on the
            // Palette group, not on the triangle.
            paletteTriangle.addListener(new ActorGestureListener(20f, 0.4f, 0.25f, 0.15f) {

                private boolean dropped = false;
                private boolean panning = false;

                @Override
                public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Touching the strip stops any fling still moving it.
                    clearActions();
                    super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public boolean longPress(Actor actor, final float x, final float y) {
                    panning = false;
                    tryingToDragDrop = true;

                    //Go to fill
                    triangle.onGoingToFill(getX() + paletteTriangle.getX() + x, y);
                    // Returning false means the long press does not consume the gesture, so later
                    // pan events still arrive.
                    return false;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    tryingToDragDrop = false;

                    //Stop dragging
                    triangle.onNotGoingToFill();
                }

                @Override
                public void pan(final InputEvent event, float x, float y, float deltaX, float deltaY) {
                    // Once this entry has been dropped, its listener ignores the rest of the
                    // gesture.
                    if (dropped)
                        return;
                    if (tryingToDragDrop) {
                        // The Triangle decides when the drag becomes a drop; true ends the drag
                        // here.
                        if (triangle.onGoingToFillDrag(deltaX, deltaY)) {
                            touchUp(event, x, y, 0, 0);
                            dropped = true;

                            // Removes the actor from the group immediately, but it stays in
                            // paletteTriangles until after the loop, which needs it to find which
                            // entries follow.
                            paletteTriangle.remove();

                            //Reposition others
                            boolean reposition = false;
                            float newWidth = H * 0.1f;
                            // Sums widths of all remaining entries for the new group width, and
                            // shifts only the entries after the removed one left by its width plus
                            // both 0.1H gaps.
                            for (PaletteTriangle paletteTriangle2 : paletteTriangles) {
                                if (paletteTriangle2 == paletteTriangle) {
                                    reposition = true;
                                    continue;
                                }

                                newWidth += paletteTriangle2.triangleWidth + H * 0.1f + H * 0.1f;

                                if (reposition) {
                                    paletteTriangle2.reposition(H * 0.1f + H * 0.1f + paletteTriangle.triangleWidth);
                                }
                            }
                            paletteTriangles.removeValue(paletteTriangle, true);
                            setWidth(newWidth);
                            // The shrunken strip may now leave a gap at the right edge, so it is
                            // clamped again.
                            limitPaletteX();

                            editing3D.onEdited();
                        }
                        return;
                    }

                    // Once a horizontal pan has begun it continues even for frames with zero
                    // deltaX; a first move that is purely vertical starts a drag at once without
                    // waiting for the long press.
                    if (panning || deltaX != 0f) {
                        //Pan
                        panning = true;
                        float nextX = getX() + deltaX;
                        setX(nextX);
                        limitPaletteX();

                        clearActions();
                    } else {
                        //Quick drag without long press
                        longPress(null, x, y + deltaY);
                    }
                }

                @Override
                public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                    if (dropped)
                        return;
                    if (tryingToDragDrop)
                        return;
                    // Longer for faster flings, e.g. velocityX 2000 gives 1 s and a 1400 px glide
                    // with pow2Out easing.
                    final float duration = Math.abs(velocityX) * 0.0005f;
                    clearActions();
                    // Two actions run in parallel: the glide followed by a final clamp, and a
                    // per-frame check that clamps and stops everything as soon as the strip hits
                    // an edge.
                    addAction(Actions.parallel(
                            Actions.sequence(
                                    Actions.moveBy(velocityX * duration * 0.7f, 0, duration, Interpolation.pow2Out),
                                    new Action() {
                                        @Override
                                        public boolean act(float delta) {
                                            limitPaletteX();

                                            clearActions();
                                            return true;
                                        }
                                    }
                            ),
                            new Action() {
                                @Override
                                public boolean act(float delta) {
                                    if (limitPaletteX()) {
                                        Palette.this.clearActions();
                                        return true;
                                    }
                                    // False keeps this check running on later frames.
                                    return false;
                                }
                            }
                            )
                    );
                }
            });
        }

        // The entries are added only after the loop has created all of them, so draw order follows
        // array order.
        this.gdxWidth = Gdx.graphics.getWidth();

        for (PaletteTriangle paletteTriangle : paletteTriangles) {
            addActor(paletteTriangle);
        }

        setWidth(nextX);

        // Restores the scroll offset saved by a previous Palette.
        setX(scrollData.paletteShiftX);
    }

    /**
     * Clamps the group so its right edge never sits left of the screen's right edge and its left
     * edge never right of 0, e.g. width 1500 on a 1000 px screen allows x from -500 to 0. When the
     * strip is narrower than the screen the second rule wins and x becomes 0. Returns true if
     * either clamp was applied.
     */
    private boolean limitPaletteX() {
        boolean stopped = false;
        float nextX = getX();
        if (nextX + getWidth() < gdxWidth) {
            nextX = gdxWidth - getWidth();
            setX(nextX);
            stopped = true;
        }
        if (nextX > 0) {
            nextX = 0;
            setX(0);
            stopped = true;
        }
        scrollData.paletteShiftX = nextX;
        return stopped;
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        // ShapeRenderer cannot draw while the batch is active, so the batch is ended for the
        // filled triangles and resumed for the numbers, which therefore appear on top.
        batch.end();
        shapeRenderer.begin();
        for (int i = 0; i < paletteTriangles.size; i++) {
            paletteTriangles.get(i).render(shapeRenderer);
        }
        shapeRenderer.end();
        batch.begin();
        for (int i = 0; i < paletteTriangles.size; i++) {
            paletteTriangles.get(i).draw(batch, parentAlpha);
        }
    }


    @Override
    public void dispose() {
        font.dispose();
        fontWhite.dispose();
    }
}
