/*
 * Shows one unfilled Triangle in the palette as a filled shape scaled to the strip height, with
 * its number centred inside. The constructor scales and offsets a copy of the source vertices,
 * computes the incircle to size a square text area, picks a dark or light font by the fill
 * colour's brightness, and caches the laid-out text. Palette calls render and draw each frame,
 * adding its own scroll offset, and calls reposition when an earlier entry is removed. Both
 * drawing methods skip work when the entry lies fully off screen.
 */
package com.cyvoria.polyna.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class PaletteTriangle extends Actor {
    private final int number;
    private float x1, y1, x2, y2, x3, y3;
    private float centerX, centerY, radius, halfSide;
    private final float fontScale;
    /**
     * Pixel size at which Palette rasterises the fonts; text scale is expressed relative to it.
     */
    static float fontMaxSize = 64f;
    private final BitmapFontCache fontCache;
    private final Color color;
    private final GlyphLayout layout;
    private BitmapFont font;
    private final Palette palette;
    private final Triangle triangle;
    private float xVal;
    /**
     * Horizontal extent of the scaled triangle, used by Palette for layout spacing.
     */
    public final float triangleWidth;

    public PaletteTriangle(Triangle triangle, float xVal, Palette palette, BitmapFont font, BitmapFont fontWhite) {
        this.centerX = 0;
        this.centerY = 0;
        this.radius = 1;
        this.halfSide = 1;
        this.xVal = xVal;
        this.layout = new GlyphLayout();
        setTouchable(Touchable.enabled);
        this.triangle = triangle;
        this.palette = palette;
        x1 = this.triangle.x1;
        y1 = this.triangle.y1;
        x2 = this.triangle.x2;
        y2 = this.triangle.y2;
        x3 = this.triangle.x3;
        y3 = this.triangle.y3;
        final float maxD = Math.max(Math.abs(y1 - y2), Math.max(Math.abs(y2 - y3), Math.abs(y3 - y1)));
        // Scales so the tallest vertical extent becomes 0.8H, e.g. a height of 40 with H = 100
        // gives scale 2.
        final float scale = Palette.H * 0.8f / maxD;
        x1 *= scale;
        x2 *= scale;
        x3 *= scale;
        y1 *= scale;
        y2 *= scale;
        y3 *= scale;

        this.color = this.triangle.color;
        // Vertex coordinates are kept shifted by half the screen size compared with the actor
        // bounds and text position, which add that half back. After these offsets and the 0.1H
        // lift, the triangle spans 0.1H to 0.9H vertically, and its left edge lines up with xVal.
        final float offsetY = Math.min(y1, Math.min(y2, y3)) + Gdx.graphics.getHeight() * 0.5f;
        y1 -= offsetY;
        y2 -= offsetY;
        y3 -= offsetY;

        final float offsetX = Math.min(x1, Math.min(x2, x3)) + Gdx.graphics.getWidth() * 0.5f;
        x1 -= offsetX;
        x2 -= offsetX;
        x3 -= offsetX;

        x1 += xVal;
        x2 += xVal;
        x3 += xVal;

        y1 += Palette.H * 0.1f;
        y2 += Palette.H * 0.1f;
        y3 += Palette.H * 0.1f;

        triangleWidth = Math.max(Math.abs(x1 - x2), Math.max(Math.abs(x2 - x3), Math.abs(x3 - x1)));

        // Bounds widen the triangle by 0.1H on each side and cover the full strip height.
        setBounds(
                Math.min(x1, Math.min(x2, x3)) + Gdx.graphics.getWidth() * 0.5f - Palette.H * 0.1f,
                0,
                triangleWidth + Palette.H * 0.1f + Palette.H * 0.1f,
                Palette.H);
        this.number = this.triangle.number;

        {
            // Shrinks text for longer numbers: 1 for one digit, 0.5 for two, 0.25 for three or
            // more.
            if (this.number > 99) {
                fontScale = 0.25f;
            } else if (this.number > 9) {
                fontScale = 0.5f;
            } else
                fontScale = 1f;
        }

        {
            // Each vector is the sum of the unit edge vectors leaving a vertex, i.e. its angle
            // bisector. Intersecting the bisector lines through vertices 1 and 2 gives the
            // incentre.
            Vector2 vector1 = new Vector2(x2 - x1, y2 - y1).setLength(1).add(new Vector2(x3 - x1, y3 - y1).setLength(1));
            Vector2 vector2 = new Vector2(x1 - x2, y1 - y2).setLength(1).add(new Vector2(x3 - x2, y3 - y2).setLength(1));
            float a1 = vector1.y / vector1.x;
            float b1 = (y1 * vector1.x - vector1.y * x1) / vector1.x;
            float a2 = vector2.y / vector2.x;
            float b2 = (y2 * vector2.x - vector2.y * x2) / vector2.x;
            centerX = (b2 - b1) / (a1 - a2);
            centerY = (a1 * b2 - b1 * a2) / (a1 - a2);
            // A vertical bisector has no slope form, so the centre takes that vertex's x and uses
            // the other line for y.
            if (vector2.x == 0) {
                centerX = x2;
                centerY = a1 * centerX + b1;
            }
            if (vector1.x == 0) {
                centerX = x1;
                centerY = a2 * centerX + b2;
            }
            // Distance from the incentre to the edge through vertices 1 and 2, which is the
            // inradius.
            radius = Math.abs((y2 - y1) * centerX - (x2 - x1) * centerY + x2 * y1 - y2 * x1) / (float) Math.sqrt((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1));
            // Half the side of the square inscribed in the incircle, e.g. radius 20 gives about
            // 14.14.
            halfSide = radius * MathUtils.cosDeg(45);
        }

        float[] hsv = color.toHsv(new float[3]);
        // Brightness above 0.7 gets the dark font, otherwise the light one.
        if (hsv[2] > 0.7f) {
            this.font = font;
        } else {
            this.font = fontWhite;
        }
        {
            // Makes a full-size glyph about as tall as the inscribed square, e.g. halfSide 14.14
            // and one digit gives 28.28 / 64, about 0.44. The font objects are shared by all
            // entries, so the layout and cache are built right after setting the scale, before the
            // next entry changes it.
            float fontSize = fontScale * halfSide * 2 / fontMaxSize;
            this.font.getData().setScale(fontSize);
        }
        layout.setText(this.font, "" + this.number);
        this.fontCache = this.font.newFontCache();
        fontCache.setText(this.layout, 0f, 0f);
    }

    /**
     * Slides the entry left by deltaX, moving vertices, text centre and actor bounds together; y
     * values are unchanged.
     */
    public void reposition(float deltaX) {
        {
            x1 -= deltaX;
            x2 -= deltaX;
            x3 -= deltaX;
            centerX -= deltaX;
            setX(getX() - deltaX);
        }
    }

    /**
     * True when the entry lies fully left or fully right of the screen after the palette's scroll
     * offset is applied.
     */
    private boolean frustumCulling() {
        if (palette.getX() + getX() + getWidth() < 0f)
            return true;
        if (palette.getX() + getX() > Gdx.graphics.getWidth())
            return true;
        return false;
    }

    public void render(ShapeRenderer shapeRenderer) {
        if (frustumCulling()) return;

        shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(color);
        // Vertices are not relative to the group, so the palette's scroll offset is added by hand.
        shapeRenderer.triangle(x1 + palette.getX(), y1, x2 + palette.getX(), y2, x3 + palette.getX(), y3);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (frustumCulling()) return;

        final float squareX = this.centerX - halfSide + Gdx.graphics.getWidth() * 0.5f;
        final float squareY = this.centerY - halfSide + Gdx.graphics.getHeight() * 0.5f;
        // Centres the text horizontally in the inscribed square; height is added on y because the
        // text is placed by its top edge, which centres it vertically.
        final float offX = squareX + (2 * halfSide - layout.width) / 2f;
        final float offY = squareY + (2 * halfSide + layout.height) / 2f;
        fontCache.setPosition(offX + palette.getX(), offY);
        fontCache.draw(batch);
    }
}
