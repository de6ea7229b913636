/*
 * Represents one numbered triangle in the editor as a scene2d actor. The constructor parses a
 * colour and three vertices from a string, centres the vertices in a bounding box and finds the
 * incircle, which is used to place and size the number label. render draws the shape through a
 * shared ShapeRenderer, and draw places the label using a font cache that zoomChanged rebuilds.
 * During a fill gesture, onGoingToFill adds a helper actor that draws a floating filled copy.
 * onGoingToFillDrag moves that copy and marks the triangle filled once its first vertex lands near
 * its place. onNotGoingToFill removes the copy.
 */
package com.cyvoria.polyna.editor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cyvoria.polyna.screens.EditingScreen;

public class Triangle extends Actor {
    public static final float FONT_COLOR_DARK = 0.2f;
    public static final float FONT_COLOR_LIGHT = 1f;
    private static final float LINE_COLOR_ONE = 0.5f;
    public static final Color LINE_COLOR = new Color(LINE_COLOR_ONE, LINE_COLOR_ONE, LINE_COLOR_ONE, 1f);
    /**
     * Divisor that turns the on-screen side of the label square into a font scale; for example, a
     * 128-unit side with fontScale 1 gives a scale of 2.
     */
    static float fontMaxSize = 64f;
    final Color color;
    /**
     * Vertex coordinates measured from the centre of the bounding box, with y pointing up.
     */
    final float x1;
    final float y1;
    final float x2;
    final float y2;
    final float x3;
    final float y3;
    final int number;
    private BitmapFontCache fontCache;
    private final float zoomOri;
    private final ShapeRenderer shapeRenderer;
    private final float yShift;
    private final GlyphLayout layout;
    private final float fontScale;
    private final BitmapFont font;
    private final BitmapFont fontWhite;
    private final Actor goingToFillActor;
    private final BitmapFont dragFont;
    private final Editing3D editing3D;
    private final Group listenerGroup;
    private final Group goingToAddGroup;
    private boolean filled;
    /**
     * Incenter, inradius and half the side of the square inscribed in the incircle, all in
     * unscaled triangle coordinates.
     */
    private float centerX = 0f, centerY = 0f, radius = 1f, halfSide = 1f;
    private final Vector2 placeVertex = new Vector2();
    private final Vector2 draggedVertex = new Vector2();
    /**
     * Screen-space vertices captured when a fill gesture starts, the offset that moves the copy
     * toward the touch point, and the drag distance accumulated since then.
     */
    private float xT1,yT1,xT2,yT2,xT3,yT3,xTShift,yTShift, xTShift2,yTShift2;

    public Triangle(String s, float wBound, float hBound, float zoomOri, float yShift, Editing3D editing3D, int number, Group listenerGroup, ShapeRenderer shapeRenderer, Group goingToAddGroup, boolean filled, BitmapFont font, BitmapFont fontWhite) {
        this.filled = filled;
        this.font = font;
        this.fontWhite = fontWhite;
        this.layout = new GlyphLayout();
        this.listenerGroup = listenerGroup;
        this.shapeRenderer = shapeRenderer;
        this.goingToAddGroup = goingToAddGroup;
        // Expects six hex digits, a colon, then three space-separated "x,y" pairs; a missing part
        // throws ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException.
        String[] parts = s.split(":");
        this.color = getColor(parts[0]);
        parts = parts[1].split(" ");
        String[] point1 = parts[0].split(",");
        String[] point2 = parts[1].split(",");
        String[] point3 = parts[2].split(",");
        float wBy2 = wBound * 0.5f;
        float hBy2 = hBound * 0.5f;
        // The source y runs downward, so it is flipped and centred; with wBound 100, hBound 80 and
        // point (30,20), the result is x = -20 and y = 80-20-40 = 20.
        this.x1 = Float.valueOf(point1[0]) - wBy2;
        this.y1 = hBound - Float.valueOf(point1[1]) - hBy2;
        this.x2 = Float.valueOf(point2[0]) - wBy2;
        this.y2 = hBound - Float.valueOf(point2[1]) - hBy2;
        this.x3 = Float.valueOf(point3[0]) - wBy2;
        this.y3 = hBound - Float.valueOf(point3[1]) - hBy2;
        this.zoomOri = zoomOri;
        this.yShift = yShift;
        this.editing3D = editing3D;
        this.number = number;
        // Two-digit labels get half the scale and three-digit labels a quarter, so wider text
        // still fits the same square.
        if (this.number > 99)
            this.fontScale = 0.25f;
        else if (this.number > 9)
            this.fontScale = 0.5f;
        else
            this.fontScale = 1f;
        // Angle bisectors at the first two vertices; their intersection is the incenter
        Vector2 v1 = new Vector2(x2 - x1, y2 - y1).setLength(1f).add(new Vector2(x3 - x1, y3 - y1).setLength(1f));
        Vector2 v2 = new Vector2(x1 - x2, y1 - y2).setLength(1f).add(new Vector2(x3 - x2, y3 - y2).setLength(1f));

        // The bisector through the first vertex is written as y = m1*x + intercept1, where
        // intercept1 equals y1 - m1*x1.
        float m1 = v1.y / v1.x;
        float intercept1 = (y1 * v1.x - v1.y * x1) / v1.x;

        float m2 = v2.y / v2.x;
        float intercept2 = (y2 * v2.x - v2.y * x2) / v2.x;

        // Sets m1*x + intercept1 equal to m2*x + intercept2 and solves for x and y; a zero x
        // component gives infinite slopes here, which the checks below replace.
        centerX = (intercept2 - intercept1) / (m1 - m2);
        centerY = (m1 * intercept2 - intercept1 * m2) / (m1 - m2);

        // Vertical bisectors have no slope
        if (v2.x == 0) {
            centerX = x2;
            centerY = m1 * centerX + intercept1;
        }
        if (v1.x == 0) {
            centerX = x1;
            centerY = m2 * centerX + intercept2;
        }
        // Inradius: distance from the incenter to the edge between the first two vertices
        radius = Math.abs((y2 - y1) * centerX - (x2 - x1) * centerY + x2 * y1 - y2 * x1) / (float) Math.sqrt((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1));
        // Half side of the square inscribed in the incircle, used to fit the number label
        halfSide = radius * MathUtils.cosDeg(45);
        // Bright fill colours (HSV value above 0.7) label the drag copy with font, and darker ones
        // with fontWhite.
        float[] hsv = new float[3];
        this.color.toHsv(hsv);
        if (hsv[2] > 0.7f)
            this.dragFont = font;
        else
            this.dragFont = fontWhite;
        // Created once and then added to or removed from goingToAddGroup, so repeated gestures
        // reuse the same actor.
        goingToFillActor = new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                renderGoingToFill(batch);
            }
        };
        // Builds fontCache before the first draw; the cache bakes in the zoom, so this must run
        // again whenever editing3D.zoom changes.
        zoomChanged();
    }

    /**
     * Reads the first six characters as hex pairs, so "FF8000" gives (1, 128/255 ≈ 0.502, 0); a
     * string shorter than six characters throws StringIndexOutOfBoundsException.
     */
    public static Color getColor(String s) {
        int r = Integer.valueOf(s.substring(0, 2), 16);
        int g = Integer.valueOf(s.substring(2, 4), 16);
        int b = Integer.valueOf(s.substring(4, 6), 16);
        return new Color(r / 255F, g / 255F, b / 255F, 1F);
    }

    /**
     * Calls set instead of begin, so the caller must already have begun shapeRenderer; each vertex
     * is scaled by zoomOri and the editor zoom, then panned, with yShift added to y.
     */
    public void render() {
        if (filled) {
            shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(color);
        } else {
            shapeRenderer.set(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(LINE_COLOR);
        }
        shapeRenderer.triangle(zoomOri * x1 * editing3D.zoom + editing3D.x,
                zoomOri * y1 * editing3D.zoom + yShift + editing3D.y,
                zoomOri * x2 * editing3D.zoom + editing3D.x,
                zoomOri * y2 * editing3D.zoom + yShift + editing3D.y,
                zoomOri * x3 * editing3D.zoom + editing3D.x,
                zoomOri * y3 * editing3D.zoom + yShift + editing3D.y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Only unfilled triangles show their number.
        if (!filled) {
            // Maps the lower-left corner of the label square into stage coordinates by adding half
            // the listenerGroup size and its position, since the triangle's coordinates are
            // centred on that group.
            float xRen = zoomOri * (centerX - halfSide) * editing3D.zoom + editing3D.x + listenerGroup.getWidth() * 0.5f + listenerGroup.getX();
            float yRen = zoomOri * (centerY - halfSide) * editing3D.zoom + editing3D.y + listenerGroup.getHeight() * 0.5f + listenerGroup.getY();
            // Centres the text in the square; y adds the text height because the text is
            // positioned by its top.
            xRen = xRen + (zoomOri * halfSide * 2f * editing3D.zoom - layout.width) / 2;
            yRen = yRen + (zoomOri * halfSide * 2f * editing3D.zoom + layout.height) / 2;
            fontCache.setPosition(xRen, yRen);
            fontCache.draw(batch);
        }
    }

    void zoomChanged() {
        // Changes the scale on the shared font; the cache made afterwards keeps the glyph
        // positions computed at this scale.
        font.getData().setScale(fontScale * zoomOri * halfSide * 2f * editing3D.zoom / fontMaxSize);
        layout.setText(font, "" + number);
        fontCache = font.newFontCache();
        fontCache.setText(layout, 0, 0);
    }

    private void renderGoingToFill(Batch batch) {
        // Batch and ShapeRenderer cannot draw at the same time, so the batch is ended for the
        // filled copy and begun again before the label is drawn.
        batch.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(color);
        shapeRenderer.triangle(xT1 - xTShift + xTShift2, yT1 - yTShift + yTShift2, xT2 - xTShift + xTShift2, yT2 - yTShift + yTShift2, xT3 - xTShift + xTShift2, yT3 - yTShift + yTShift2);
        shapeRenderer.end();
        batch.begin();
        dragFont.getData().setScale(fontScale * zoomOri * halfSide * 2f * editing3D.zoom / fontMaxSize);
        GlyphLayout layout1 = new GlyphLayout(dragFont, "" + number);
        float xRen = zoomOri * (centerX - halfSide) * editing3D.zoom + editing3D.x + listenerGroup.getWidth() * 0.5f + listenerGroup.getX();
        float yRen = zoomOri * (centerY - halfSide) * editing3D.zoom + editing3D.y + listenerGroup.getHeight() * 0.5f + listenerGroup.getY();
        xRen = xRen + (zoomOri * halfSide * 2f * editing3D.zoom - layout1.width) / 2;
        yRen = yRen + (zoomOri * halfSide * 2f * editing3D.zoom + layout1.height) / 2;
        // The label moves by the same offsets as the copy, so it stays on top of it.
        dragFont.draw(batch, layout1, xRen - xTShift + xTShift2, yRen - yTShift + yTShift2);
    }

    public void onGoingToFill(float x, float y) {
        xT1 = zoomOri * x1 * editing3D.zoom + editing3D.x;
        yT1 = zoomOri * y1 * editing3D.zoom + yShift + editing3D.y;
        xT2 = zoomOri * x2 * editing3D.zoom + editing3D.x;
        yT2 = zoomOri * y2 * editing3D.zoom + yShift + editing3D.y;
        xT3 = zoomOri * x3 * editing3D.zoom + editing3D.x;
        yT3 = zoomOri * y3 * editing3D.zoom + yShift + editing3D.y;
        // The centre of the screen bounding box; subtracting xTShift moves that centre to the
        // touch x, while yTShift covers only half the vertical distance.
        float xTShift1 = (Math.min(xT1, Math.min(xT2, xT3)) + Math.max(xT1, Math.max(xT2, xT3))) * 0.5f;
        this.xTShift = listenerGroup.getWidth() * 0.5f + xTShift1 - x;
        float yTShift1 = (Math.min(yT1, Math.min(yT2, yT3)) + Math.max(yT1, Math.max(yT2, yT3))) * 0.5f;
        this.yTShift = (listenerGroup.getHeight() * 0.5f + listenerGroup.getY() + yTShift1 - y) * 0.5f;
        // Clamps the lowest copy vertex so it sits exactly Palette.H * 0.2 above the group's
        // bottom edge.
        if (Math.min(yT1, Math.min(yT2, yT3)) - yTShift + listenerGroup.getHeight() * 0.5f - Palette.H * 0.2f < 0)
            yTShift = Math.min(yT1, Math.min(yT2, yT3)) + listenerGroup.getHeight() * 0.5f - Palette.H * 0.2f;
        // Likewise limits the highest vertex to half the group height plus Palette.H * 0.2.
        if (Math.max(yT1, Math.max(yT2, yT3)) - yTShift - listenerGroup.getHeight() * 0.5f - Palette.H * 0.2f > 0)
            yTShift = Math.max(yT1, Math.max(yT2, yT3)) - listenerGroup.getHeight() * 0.5f - Palette.H * 0.2f;
        // Each gesture starts with no accumulated drag.
        xTShift2 = 0;
        yTShift2 = 0;
        goingToAddGroup.addActor(goingToFillActor);
    }

    public void onNotGoingToFill() {
        goingToAddGroup.removeActor(goingToFillActor);
    }

    public boolean onGoingToFillDrag(float deltaX, float deltaY) {
        // Vertical drag counts three times, so a deltaY of 10 moves the copy 30 units.
        xTShift2 += deltaX;
        yTShift2 += 3 * deltaY;
        // The copy is only translated, so bringing its first vertex within 0.2 UNIT_WIDTH of its
        // place lines up the whole triangle; the caller has to remove the copy after a true
        // result.
        placeVertex.set(zoomOri * x1 * editing3D.zoom + editing3D.x, zoomOri * y1 * editing3D.zoom + yShift + editing3D.y);
        draggedVertex.set(xT1 - xTShift + xTShift2, yT1 - yTShift + yTShift2);
        if (placeVertex.dst(draggedVertex) < EditingScreen.UNIT_WIDTH * 0.2f) {
            filled = true;
            return true;
        } else
            return false;
    }

    /**
     * Draws only filled triangles, at the given zoom with y negated and without pan or zoomOri;
     * the caller must have begun the renderer and chosen its shape type.
     */
    public void renderForSharing(ShapeRenderer shapeRenderer, float zoom) {
        if (filled) {
            shapeRenderer.setColor(color);
            shapeRenderer.triangle(zoom * x1, -zoom * y1, zoom * x2, -zoom * y2, zoom * x3, -zoom * y3);
        }
    }

    public boolean isFilled() {
        return filled;
    }
}
