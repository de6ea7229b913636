/*
 * Shows a polygon drawing as a zoomable, pannable scene2d actor and saves which of its triangles
 * are filled. The constructor reads polygons/<gameName>.p, fits the drawing between the palette
 * and the top bar, builds two digit-only fonts and creates one Triangle per data line. Scroll,
 * pinch and pan listeners on listenerGroup change zoom, x and y, then call changeSize, which
 * clamps zoom and notifies each triangle, and changePosition, which clamps the offset. onEdited
 * writes the filled state and a recent-images list to preferences, and getPixmap renders the
 * drawing off screen for sharing.
 */
package com.cyvoria.polyna.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.cyvoria.polyna.screens.EditingScreen;

import java.nio.IntBuffer;

public class Editing3D extends Actor implements Disposable {
    private final Array<Triangle> triangles = new Array<>();
    private final String gameName;
    /**
     * Magnification of the fitted drawing; changeSize keeps it between 1 and 20 after every change
     * made by the input handlers.
     */
    float zoom = 1f;
    /**
     * Pan offset in pixels, in the listeners' frame where (0, 0) is the centre of listenerGroup;
     * changePosition bounds both axes.
     */
    float x;
    float y = 0f;
    private final Stage stage;
    private final ShapeRenderer shapeRenderer;
    private BitmapFont font;
    private BitmapFont fontWhite;
    /**
     * Size of the drawing on screen at zoom 1; the zoomed size is this times zoom.
     */
    private final float shownHeight;
    private final float shownWidth;
    private final float widthSVG;
    /**
     * Screen pixels per drawing unit at zoom 1. Example: a drawing 200 units high shown 1500
     * pixels high gives 7.5.
     */
    private final float zoomOri;
    private final float bottomY;
    private final Group listenerGroup;

    public Editing3D(String gameName, Stage stage, ShapeRenderer shapeRenderer) {
        this.gameName = gameName;
        this.stage = stage;
        this.shapeRenderer = shapeRenderer;
        FileHandle fileHandle = Gdx.files.internal("polygons/" + gameName + ".p");
        String[] polygonData = fileHandle.readString().split("\n");
        String[] dimensions = polygonData[0].split(",");
        widthSVG = Float.valueOf(dimensions[0]);
        float heightSvg = Float.valueOf(dimensions[1]);
        bottomY = Palette.H;
        float topBarHeight = EditingScreen.UNIT_WIDTH;
        float screenHeight = Gdx.graphics.getHeight();
        float drawingHeight = screenHeight - bottomY - topBarHeight;
        float width = Gdx.graphics.getWidth();
        float drawingCenterY = bottomY + drawingHeight * 0.5f;
        // Offset of the drawing area's centre from the screen centre. Example: height 1000,
        // bottomY 200, toolbar 100 gives drawingHeight 700, drawingCenterY 550, yShift 50.
        float yShift = drawingCenterY - screenHeight * 0.5f;
        // Fits the drawing by aspect ratio. Example: width 1080, drawing 100x200, drawingHeight 1500.
        // Full width would need 2160, so the height is limited to 1500 and the width becomes 750.
        if (width * heightSvg / widthSVG > drawingHeight) {
            shownHeight = drawingHeight;
            shownWidth = drawingHeight * widthSVG / heightSvg;
        } else {
            shownWidth = width;
            shownHeight = width * heightSvg / widthSVG;
        }
        // Both fonts come from one generator, holding only the digits at Triangle.fontMaxSize,
        // with mipmaps for smaller drawing; the generator is disposed once both exist, while the
        // fonts live until dispose.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("arial.ttf"));
        FreeTypeFontParameter fontParameter = new FreeTypeFontParameter();
        fontParameter.size = (int) Triangle.fontMaxSize;
        fontParameter.color = new Color(Triangle.FONT_COLOR_DARK, Triangle.FONT_COLOR_DARK, Triangle.FONT_COLOR_DARK, 1f);
        fontParameter.characters = "0123456789";
        fontParameter.minFilter = Texture.TextureFilter.MipMap;
        fontParameter.magFilter = Texture.TextureFilter.Linear;
        fontParameter.genMipMaps = true;
        font = generator.generateFont(fontParameter);
        fontParameter.color = new Color(Triangle.FONT_COLOR_LIGHT, Triangle.FONT_COLOR_LIGHT, Triangle.FONT_COLOR_LIGHT, 1);
        fontWhite = generator.generateFont(fontParameter);
        generator.dispose();
        Group drawGroup = new Group();
        zoomOri = shownHeight / heightSvg;
        listenerGroup = new Group();
        // Filled triangles are stored under the gameName key as space-separated numbers, as
        // onEdited writes them; a missing key gives a single empty entry that matches no number.
        Array<String> filledTriangles = new Array<>(Gdx.app.getPreferences("com.cyvoria.polyna.preferences").getString(gameName, "").split(" "));
        // Triangle numbers start at 1 because they are the data line indices after the size line,
        // so stored numbers map back to the same lines.
        for (int i = 1; i < polygonData.length; i++) {
            String str = polygonData[i];
            triangles.add(new Triangle(str, widthSVG, heightSvg, zoomOri, yShift, this, i, listenerGroup, shapeRenderer, drawGroup, filledTriangles.contains("" + i, false), font, fontWhite));
        }
        // This actor, then drawGroup, then listenerGroup are added in that order, so listenerGroup
        // lies on top for drawing and hit testing.
        stage.addActor(this);
        stage.addActor(drawGroup);
        listenerGroup.setPosition(0f, bottomY);
        listenerGroup.setSize(width, drawingHeight);
        stage.addActor(listenerGroup);
        listenerGroup.addListener(new InputListener() {
            @Override
            public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
                // Cursor offset from the centre of the listener area, the frame x and y use.
                float dx = x - listenerGroup.getWidth() * 0.5f;
                float dy = y - listenerGroup.getHeight() * 0.5f;
                float oldWidth = shownWidth * zoom;
                float oldHeight = shownHeight * zoom;
                // Each scroll step changes zoom by 10% of its current value, and a positive amountY
                // zooms out. Example: zoom 2 with amountY 1 gives 1.8.
                zoom += zoom * amountY * -0.1f;
                changeSize();
                float newWidth = shownWidth * zoom;
                float r = newWidth / oldWidth;
                // Keeps the drawing point under the cursor fixed while scaling. Example: x 0,
                // cursor 100 right of centre, zoom 1 to 1.1 gives r 1.1 and x -10. As changeSize
                // clamps first, r is 1 at a limit and the offset stays.
                float x2 = dx - (dx - Editing3D.this.x) * r;
                float newHeight = shownHeight * zoom;
                float r2 = newHeight / oldHeight;
                float y2 = dy - (dy - Editing3D.this.y) * r2;
                Editing3D.this.x = x2;
                Editing3D.this.y = y2;
                changePosition();
                return true;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch so this listener also receives touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Ends the pinch so the next pinch callback starts from fresh finger positions.
                pinchDisIni = -1.0f;
            }
        });
        listenerGroup.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Gives listenerGroup scroll focus, so wheel events reach the scrolled handler.
                stage.setScrollFocus(listenerGroup);
            }

            @Override
            public void pinch(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                // -1 means no pinch is in progress; the first callback records the starting finger
                // distance and midpoint in the same centred frame as x and y.
                if (pinchDisIni == -1) {
                    pinchDisIni = initialPointer2.dst(initialPointer1);
                    pinchIni.set((initialPointer1.x + initialPointer2.x) * 0.5f - listenerGroup.getWidth() * 0.5f,
                            (initialPointer1.y + initialPointer2.y) * 0.5f - listenerGroup.getHeight() * 0.5f);
                }
                float pinchDis = pointer2.dst(pointer1);
                float oldWidth = shownWidth * zoom;
                float oldHeight = shownHeight * zoom;
                // Zoom grows by 1% of its value per pixel the fingers moved apart since the
                // previous callback. Example: zoom 2 and 10 pixels gives 2.2.
                zoom += zoom * (pinchDis - pinchDisIni) * 0.01f;
                changeSize();
                // Distance here and midpoint below are stored each callback, so the next one
                // applies only the change since this one.
                pinchDisIni = pinchDis;
                pinch2.set((pointer1.x + pointer2.x) * 0.5f - listenerGroup.getWidth() * 0.5f,
                        (pointer1.y + pointer2.y) * 0.5f - listenerGroup.getHeight() * 0.5f);
                float newWidth = shownWidth * zoom;
                float r = newWidth / oldWidth;
                // Scales the offset about the previous midpoint, then shifts it by how far the
                // midpoint moved, so the drawing follows both fingers.
                float x2 = pinch2.x - (pinchIni.x - x) * r;
                float newHeight = shownHeight * zoom;
                float r1 = newHeight / oldHeight;
                float y2 = pinch2.y - (pinchIni.y - y) * r1;
                // These x and y are the Editing3D fields, since the callback's parameters use
                // other names.
                x = x2;
                y = y2;
                changePosition();
                pinchIni.set(pinch2);
            }

            @Override
            public void pan(InputEvent event, float touchX, float touchY, float deltaX, float deltaY) {
                x += deltaX;
                y += deltaY;
                changePosition();
            }
        });
    }

    private void changeSize() {
        if (zoom < 1f) {
            zoom = 1f;
        }
        if (zoom > 20f) {
            zoom = 20f;
        }
        for (Triangle triangle : triangles) {
            triangle.zoomChanged();
        }
    }

    /**
     * Each bound reduces to (zoom - 1) times the shown size over 2, so the drawing cannot be
     * dragged past its edges. Example: shownWidth 750 at zoom 3 allows x from -750 to 750; at zoom
     * 1 both axes are forced to 0.
     */
    private void changePosition() {
        if (x > zoom * shownWidth * 0.5f - listenerGroup.getWidth() * 0.5f + (listenerGroup.getWidth() - shownWidth) * 0.5f) {
            x = zoom * shownWidth * 0.5f - listenerGroup.getWidth() * 0.5f + (listenerGroup.getWidth() - shownWidth) * 0.5f;
        }
        if (x < -zoom * shownWidth * 0.5f + listenerGroup.getWidth() * 0.5f - (listenerGroup.getWidth() - shownWidth) * 0.5f) {
            x = -zoom * shownWidth * 0.5f + listenerGroup.getWidth() * 0.5f - (listenerGroup.getWidth() - shownWidth) * 0.5f;
        }
        if (y > zoom * shownHeight * 0.5f - listenerGroup.getHeight() * 0.5f + (listenerGroup.getHeight() - shownHeight) * 0.5f) {
            y = zoom * shownHeight * 0.5f - listenerGroup.getHeight() * 0.5f + (listenerGroup.getHeight() - shownHeight) * 0.5f;
        }
        if (y < -zoom * shownHeight * 0.5f + listenerGroup.getHeight() * 0.5f - (listenerGroup.getHeight() - shownHeight) * 0.5f) {
            y = -zoom * shownHeight * 0.5f + listenerGroup.getHeight() * 0.5f - (listenerGroup.getHeight() - shownHeight) * 0.5f;
        }
    }

    /**
     * Returns the live array, so changes by callers affect this drawing.
     */
    public Array<Triangle> getTriangles() {
        return triangles;
    }

    /**
     * Finger distance at the previous pinch callback, or -1 between pinches; pinchIni holds the
     * previous midpoint relative to the listener area's centre.
     */
    private float pinchDisIni = -1f;
    private Vector2 pinchIni = new Vector2();
    private Vector2 pinch2 = new Vector2();

    /**
     * Rebuilds the filled list on each call, so the stored string matches the current triangles,
     * then moves gameName to the front of the comma-separated recent_images list. Example: a,b,c
     * after editing b becomes b,a,c.
     */
    public void onEdited() {
        String str = "";
        for (Triangle triangle : triangles) {
            if (triangle.isFilled()) {
                str += triangle.number + " ";
            }
        }
        str = str.trim();
        Gdx.app.getPreferences("com.cyvoria.polyna.preferences").putString(gameName, str).flush();
        String images = Gdx.app.getPreferences("com.cyvoria.polyna.preferences").getString("recent_images", "");
        if (!images.isEmpty()) {
            Array<String> recentImages = new Array<>();
            recentImages.addAll(images.split(","));
            // Removing first keeps the name from appearing twice.
            recentImages.removeValue(gameName, false);
            recentImages.insert(0, gameName);
            // keep at most 20 recent images
            String recentList = "";
            for (int i = 0; i < 20 ; i++) {
                recentList += recentImages.get(i);
                // Stops after the 20th name or the last one, whichever comes first, so no trailing
                // comma is written.
                if (i == 19 || i == recentImages.size - 1) {
                    break;
                }
                recentList += ",";
            }
            Gdx.app.getPreferences("com.cyvoria.polyna.preferences").putString("recent_images", recentList).flush();
        } else {
            // With no stored list, the current name alone starts it.
            Gdx.app.getPreferences("com.cyvoria.polyna.preferences").putString("recent_images", gameName).flush();
        }
    }

    /**
     * Returns a new Pixmap the caller must dispose. Output is 1024 pixels wide with the on-screen
     * aspect ratio unless the height would exceed the GPU's maximum texture size, which then caps
     * the height and shrinks the width. Example: shown 750 by 1500 gives 1024 by 2048.
     */
    public Pixmap getPixmap() {
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
        float maxTextureSize = buffer.get();
        System.err.println("maxTextureSize:" + maxTextureSize);
        float outputWidth = 1024;
        float outputHeight = shownHeight * outputWidth / shownWidth;
        if (outputHeight > maxTextureSize) {
            outputWidth = shownWidth * maxTextureSize / shownHeight;
            outputHeight = maxTextureSize;
        }
        // render at double resolution when the texture size allows it
        int buff = 2;
        boolean widthFits = maxTextureSize >= ((int) (outputWidth * buff));
        boolean heightFits = maxTextureSize >= ((int) (outputHeight * buff));
        if (widthFits && heightFits) {
        } else {
            // If either doubled side exceeds the texture limit, render at the output size instead.
            buff = 1;
        }
        // Converts drawing units to output pixels; the camera world is output-sized and the
        // framebuffer viewport stretches it over the buff-times larger buffer.
        float scale = outputWidth / widthSVG;
        OrthographicCamera camera = new OrthographicCamera(outputWidth, outputHeight);
        ShapeRenderer sharingRenderer = new ShapeRenderer();
        camera.update();
        sharingRenderer.setProjectionMatrix(camera.combined);
        int bufferWidth = (int) (outputWidth * buff);
        int bufferHeight = (int) (outputHeight * buff);
        FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, bufferWidth, bufferHeight, false);
        frameBuffer.begin();
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        sharingRenderer.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < triangles.size; i ++) {
            triangles.get(i).renderForSharing(sharingRenderer, scale);
        }
        sharingRenderer.end();
        // Read while the framebuffer is still bound, so the pixels come from the off-screen image
        // rather than the screen.
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, bufferWidth, bufferHeight);
        frameBuffer.end();
        frameBuffer.dispose();
        sharingRenderer.dispose();
        Pixmap outputPixmap = new Pixmap((int) outputWidth, (int) outputHeight, Pixmap.Format.RGBA8888);
        // Draws the larger capture scaled down to the output size.
        outputPixmap.drawPixmap(pixmap, 0, 0, bufferWidth, bufferHeight, 0, 0, (int) outputWidth, (int) outputHeight);
        pixmap.dispose();
        return outputPixmap;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch is ended while the ShapeRenderer draws, since both cannot be active at once;
        // the batch pass runs after all shapes, so its output appears over every triangle.
        batch.end();
        shapeRenderer.begin();
        for (int i = 0; i < triangles.size; i ++) {
            triangles.get(i).render();
        }
        shapeRenderer.end();
        batch.begin();
        for (int i = 0; i < triangles.size; i ++) {
            triangles.get(i).draw(batch, parentAlpha);
        }
    }

    @Override
    public void dispose() {
        // Frees only the generated fonts; the stage and shapeRenderer come from the caller and are
        // not disposed here.
        font.dispose();
        fontWhite.dispose();
    }
}
