/*
 * Parses one triangle line of the form RRGGBB:x,y x,y x,y, centres its vertices on the middle of
 * the image and draws it with a ShapeRenderer, either filled in its own colour or outlined in
 * mid-grey.
 */
package com.cyvoria.polyna.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ScreenTriangle {
    private static final float LINE_COLOR_ONE = 0.5f;
    public static final Color LINE_COLOR = new Color(LINE_COLOR_ONE, LINE_COLOR_ONE, LINE_COLOR_ONE, 1);

    final Color color;
    final float x1, y1, x2, y2, x3, y3;

    private boolean filled;

    public ScreenTriangle(String coordinateData, float imageWidth, float imageHeight, boolean filled) {
        this.filled = filled;
        String[] colorAndPolygon = coordinateData.split(":");
        color = getColor(colorAndPolygon[0]);

        String[] polygon = colorAndPolygon[1].split(" ");
        String[] v1 = polygon[0].split(",");
        String[] v2 = polygon[1].split(",");
        String[] v3 = polygon[2].split(",");

        // Vertices are shifted so the image centre becomes the origin, and y is flipped.
        // renderForImagesScreen negates y again, so the drawn y is scaleRate * (vy - imageHeight /
        // 2).
        float dx = imageWidth * 0.5f;
        float dy = imageHeight * 0.5f;
        x1 = Float.valueOf(v1[0]) - dx;
        y1 = imageHeight - Float.valueOf(v1[1]) - dy;
        x2 = Float.valueOf(v2[0]) - dx;
        y2 = imageHeight - Float.valueOf(v2[1]) - dy;
        x3 = Float.valueOf(v3[0]) - dx;
        y3 = imageHeight - Float.valueOf(v3[1]) - dy;
    }

    public static Color getColor(String hex) {
        // Reads three two-digit hex pairs: FF8000 gives r 1, g 128 / 255 and b 0, always with
        // alpha 1.
        int r = Integer.valueOf(hex.substring(0, 2), 16);
        int g = Integer.valueOf(hex.substring(2, 4), 16);
        int b = Integer.valueOf(hex.substring(4, 6), 16);
        return new Color(r / 255f, g / 255f, b / 255f, 1);
    }

    public void renderForImagesScreen(ShapeRenderer shapeRenderer, float scaleRate) {
        // Each call opens and closes its own batch, so the shape type can differ from one triangle
        // to the next.
        if (filled) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(color);
        } else {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(LINE_COLOR);
        }
        shapeRenderer.triangle(
                scaleRate * x1, -scaleRate * y1,
                scaleRate * x2, -scaleRate * y2,
                scaleRate * x3, -scaleRate * y3
        );
        shapeRenderer.end();
    }
}
