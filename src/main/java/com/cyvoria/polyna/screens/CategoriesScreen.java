/*
 * Builds the category menu: a scrolling two-column grid of square cells, one per Categories entry,
 * under a fixed top bar holding rate, more and recent buttons. Covers are not stored images but
 * are drawn at runtime. The constructor queues one loader per cell, and load() runs the loaders
 * one per posted runnable; each renders a polygon file into a shared off-screen frame buffer and
 * replaces the cell's loading image with the result. The scroll position lives in the shared
 * ScrollData, so it survives re-creating the screen. Every GL resource made here is tracked and
 * released by dispose().
 */
package com.cyvoria.polyna.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.cyvoria.polyna.GameMain;
import com.cyvoria.polyna.other.Categories;
import com.cyvoria.polyna.other.ScrollData;

/**
 *
 *	This screen shows you 2 columns grid of categories.
 *
 */
public class CategoriesScreen extends ScreenSuper{
	/**
	 * Side of each square cell: half the screen width, so two cells fill a row; for example, a
	 * 1080-pixel-wide screen gives 540.
	 */
	private final float imageWH=Gdx.graphics.getWidth()*0.5f;
	/**
	 * Every texture, the frame buffer and the shape renderer this screen creates; dispose()
	 * empties and frees this list.
	 */
	private final Array<Disposable>disposables=new Array<Disposable>();
	/**
	 * Set by dispose() so a loader chain still posted to the render thread stops instead of
	 * drawing with freed resources.
	 */
	private boolean disposed=false;
	final Group scrollGroup=new Group();
	/**
	 * Queue of cover renderers, filled by the constructor and drained from the front by load().
	 */
	private final Array<Runnable>loaderRunnables=new Array<Runnable>();
	/**
	 * Visible window in scrollGroup's local coordinates; limitScrollY moves it so that cells
	 * outside it are culled.
	 */
	private Rectangle cullingArea;
	private final float TOP_BAR_HEIGHT=EditingScreen.UNIT_WIDTH*1.2f;
	private final ShapeRenderer shapeRenderer;
	private final FrameBuffer frameBuffer;
	private final ScrollData scrollData;
	private final Categories categories;

	public CategoriesScreen() {
		super();
		// Camera sized to exactly one cell, so the shape renderer's projection matches the frame
		// buffer.
		OrthographicCamera camera=new OrthographicCamera(imageWH,imageWH);
		shapeRenderer=new ShapeRenderer();
		disposables.add(shapeRenderer);
		camera.update();
		shapeRenderer.setProjectionMatrix(camera.combined);
		// One cell-sized off-screen buffer, reused in turn by every cover loader.
		frameBuffer=new FrameBuffer(Pixmap.Format.RGBA8888,(int)imageWH,(int)imageWH,false);
		disposables.add(frameBuffer);
		scrollData=GameMain.getScrollData();
		categories=new Categories();
		stage.addActor(scrollGroup);
		Texture loadingTexture=new Texture(Gdx.files.internal("images/img_loading.png"));
		loadingTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		disposables.add(loadingTexture);
		Texture catOverlayTexture=new Texture(Gdx.files.internal("images/cat_overlay.png"));
		catOverlayTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		disposables.add(catOverlayTexture);
		boolean left=true;
		// Y of the top row, with rows placed downward from it. With 17 categories there are
		// ceil(8.5)=9 rows, so the top row sits at 8*imageWH-TOP_BAR_HEIGHT and the last row at
		// -TOP_BAR_HEIGHT.
		float currentY=imageWH*(MathUtils.ceil(categories.all.length*0.5f)-1)-TOP_BAR_HEIGHT;
		// Height reaches from the group origin to the top edge of the top row
		// (9*imageWH-TOP_BAR_HEIGHT for 9 rows); limitScrollY bases its bounds on it.
		scrollGroup.setSize(Gdx.graphics.getWidth(),imageWH+currentY);
		for(int i=0;i<categories.all.length;++i) {
			// The first name is the cover; an entry with an empty name array would throw here.
			final String coverGameName=categories.all[i].gameNames[0];
			Image loadingImage=new Image(loadingTexture);
			loadingImage.setSize(imageWH*0.4f, imageWH*0.4f);
			loadingImage.setPosition((imageWH-loadingImage.getWidth())*0.5f, (imageWH-loadingImage.getHeight())*0.5f);
			Image overlayImage=new Image(catOverlayTexture);
			overlayImage.setSize(imageWH, imageWH);
			overlayImage.setPosition((imageWH-overlayImage.getWidth())*0.5f, (imageWH-overlayImage.getHeight())*0.5f);
			Group g=new Group();
			g.setSize(imageWH, imageWH);
			g.setPosition(left?0f:imageWH, currentY);
			// Only queues the cover; nothing is drawn until load() runs at the end of the
			// constructor.
			addImageToLoadRunnable(coverGameName, g, loadingImage);
			g.addActor(loadingImage);
			g.addActor(overlayImage);
			scrollGroup.addActor(g);

			g.addListener(new CategoryGuestureListener(this,i));

			// Only the right cell moves down a row, so the right cell shares the left one's row.
			if(!left)currentY-=imageWH;
			left=!left;
		}
		// With an odd count the loop ends on a left cell, leaving currentY on that row, so the
		// filler takes the right column of the same row.
		if(categories.all.length%2!=0) {
			// Empty filler cell that ignores taps
			Group g=new Group();
			g.setSize(imageWH, imageWH);
			g.setPosition(imageWH, currentY);
			scrollGroup.addActor(g);
			// Its tap handler is emptied; the listener's other gestures still apply to this cell.
			g.addListener(new CategoryGuestureListener(this,-1) {
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {}
			});
		}

		// Must exist before limitScrollY runs, because that method moves it; its height is the
		// screen minus the top bar.
		cullingArea=new Rectangle(0, -scrollData.categoriesScreenScrollY,Gdx.graphics.getWidth(),Gdx.graphics.getHeight()-TOP_BAR_HEIGHT);
		scrollGroup.setCullingArea(cullingArea);
		// A stored value above TOP_BAR_HEIGHT, such as ScrollData's 1000000000 start value, is out
		// of range. The grid is then placed at its lowest allowed Y, which puts the top row just
		// under the bar; otherwise the saved position is restored and clamped.
		if(scrollData.categoriesScreenScrollY>TOP_BAR_HEIGHT) {
			limitScrollY(Gdx.graphics.getHeight()-scrollGroup.getHeight()-TOP_BAR_HEIGHT);
		}else {
			limitScrollY(scrollData.categoriesScreenScrollY);
		}

		// A 2x2 solid-colour texture stretched to the bar's size; the pixmap is freed as soon as
		// the texture has been made from it.
		Pixmap topBarPixmap=new Pixmap(2,2,Pixmap.Format.RGBA8888);
		topBarPixmap.setColor(0xf7f5e5ff);
		topBarPixmap.fill();
		Texture topBarTexture=new Texture(topBarPixmap);
		topBarPixmap.dispose();
		disposables.add(topBarTexture);
		Image topBar=new Image(topBarTexture);
		topBar.setSize(Gdx.graphics.getWidth(), TOP_BAR_HEIGHT);
		topBar.setPosition(0f, Gdx.graphics.getHeight()-topBar.getHeight());
		stage.addActor(topBar);
		Texture rateTexture=new Texture(Gdx.files.internal("images/rate.png"));
		rateTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		disposables.add(rateTexture);
		Image rate=new Image(rateTexture);
		rate.setSize(TOP_BAR_HEIGHT, TOP_BAR_HEIGHT);
		rate.setPosition(Gdx.graphics.getWidth()-rate.getWidth(), Gdx.graphics.getHeight()-rate.getHeight());
		rate.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.cyvoria.polyna");
			}
		});
		stage.addActor(rate);
		Texture moreTexture=new Texture(Gdx.files.internal("images/more.png"));
		moreTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		disposables.add(moreTexture);
		Image more=new Image(moreTexture);
		more.setSize(TOP_BAR_HEIGHT, TOP_BAR_HEIGHT);
		// Buttons run right to left: rate at the right edge, then more and recent, each set one
		// button width plus 10% left of the one before.
		more.setPosition(rate.getX()-more.getWidth()*1.1f, Gdx.graphics.getHeight()-more.getHeight());
		more.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.net.openURI("https://play.google.com/store/apps/developer?id=Ceylon");
			}
		});
		stage.addActor(more);
		Texture recentTexture=new Texture(Gdx.files.internal("images/recent.png"));
		recentTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		disposables.add(recentTexture);
		Image recent=new Image(recentTexture);
		recent.setSize(TOP_BAR_HEIGHT, TOP_BAR_HEIGHT);
		recent.setPosition(more.getX()-recent.getWidth()*1.1f, Gdx.graphics.getHeight()-recent.getHeight());
		recent.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Any negative index makes showImagesScreen use the recent list.
				showImagesScreen(-1000);
			}
		});
		stage.addActor(recent);
		load();
	}
	/**
	 * Runs the first queued loader and posts itself again, so covers appear one by one across
	 * posted runnables rather than all inside the constructor. The chain ends when the queue is
	 * empty or the screen is disposed.
	 */
	private void load() {
		if(loaderRunnables.isEmpty())return;
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if(disposed) {
					System.err.println("#2 non-disposed count:"+disposables.size+" (should be zero)");
					return;
				}
				// The loader is removed before it runs, so one that returns early for a missing
				// file is dropped and not retried.
				loaderRunnables.removeIndex(0).run();
				load();
			}
		});
	}
	/**
	 * Queues the renderer for one cover. It reads polygons/<name>.p, whose first line is
	 * "width,height" and whose every later line is one triangle for ScreenTriangle.
	 */
	private void addImageToLoadRunnable(String gameName,Group imageContainer,Image loadingImage) {
		loaderRunnables.add(new Runnable() {
			@Override
			public void run() {
				FileHandle fileHandle=Gdx.files.internal("polygons/"+gameName+".p");
				// A missing file leaves the loading image in place.
				if(!fileHandle.exists())return;
				String[]polygonData=fileHandle.readString().split("\n");
				String[]dimensions=polygonData[0].split(",");
				float w=Float.valueOf(dimensions[0]);
				float h=Float.valueOf(dimensions[1]);
				float scale=0f;
				// Fits the longer side into the cell; for example, an 800x600 polygon in a 540
				// cell gives scale 540/800=0.675.
				if(w>h) {
					scale=imageWH/w;
				}else {
					scale=imageWH/h;
				}
				frameBuffer.begin();
				Gdx.gl.glClearColor(1f,1f,1f,1f);
				Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
				ScreenTriangle screenTriangle;
				for(int i=1;i<polygonData.length;++i) {
					screenTriangle=new ScreenTriangle(polygonData[i],w,h, true);
					screenTriangle.renderForImagesScreen(shapeRenderer,scale);
				}
				frameBuffer.end();
				// The buffer is bound again so getFrameBufferPixmap reads the off-screen pixels
				// rather than the screen.
				frameBuffer.begin();
				Pixmap savePixmap=ScreenUtils.getFrameBufferPixmap(0, 0, (int)imageWH, (int)imageWH);
				frameBuffer.end();
				Texture texture=new Texture(savePixmap);
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				disposables.add(texture);

				savePixmap.dispose();
				Image image=new Image(texture);
				image.setSize(imageWH*0.8f, imageWH*0.8f);
				image.setPosition(imageWH*0.1f,imageWH*0.1f);
				// Index 0 places the cover beneath the overlay image already in the group.
				imageContainer.addActorAt(0,image);
				loadingImage.remove();
			}
		});
	}
	/**
	 * Clamps the grid's Y, applies it to the group and the culling area, saves it in ScrollData,
	 * and returns true if clamping happened. A larger Y scrolls toward the bottom:
	 * Y=TOP_BAR_HEIGHT brings the lowest row to the screen bottom, and
	 * Y=screenHeight-groupHeight-TOP_BAR_HEIGHT brings the group's top edge to the bar.
	 */
	boolean limitScrollY(float scrollY) {
		boolean hasLimited=false;
		if(scrollY>TOP_BAR_HEIGHT) {
			scrollY=TOP_BAR_HEIGHT;
			hasLimited=true;
		}
		// This bound is checked second, so if the grid is shorter than the visible area, it wins.
		if(scrollY+scrollGroup.getHeight()<Gdx.graphics.getHeight()-TOP_BAR_HEIGHT) {
			scrollY=Gdx.graphics.getHeight()-scrollGroup.getHeight()-TOP_BAR_HEIGHT;
			hasLimited=true;
		}
		scrollGroup.setY(scrollY);
		cullingArea.setY(-scrollY);
		scrollData.categoriesScreenScrollY=scrollY;
		return hasLimited;
	}
	/**
	 * Runs inside the loading screen and picks the names for ImagesScreen: a negative index reads
	 * the comma-separated recent_images preference, and any other index copies that category's
	 * names.
	 */
	void showImagesScreen(final int categoryI) {
		GameMain.getLoadingScreen().load(new Runnable() {
			@Override
			public void run() {
				Array<String>gameNames=new Array<String>();
				if(categoryI<0) {
					Preferences preferences=Gdx.app.getPreferences("com.cyvoria.polyna.preferences");
					String data=preferences.getString("recent_images", "");
					// Splitting an empty string would give one empty name, hence the check.
					if(!data.isEmpty())gameNames.addAll(data.split(","));
				}else {
					gameNames.addAll(categories.all[categoryI].gameNames);
				}
				// Resets the image screen's scroll to ScrollData's start value, and fills the
				// shared name list before ImagesScreen is built.
				scrollData.imageScreenScrollY=1000000000f;
				scrollData.imagesScreenGameNames.clear();
				scrollData.imagesScreenGameNames.addAll(gameNames);
				ImagesScreen imagesScreen=new ImagesScreen();
				GameMain.getInstance().setScreen(imagesScreen);
				// Disposal is posted so that it runs after the screen switch, outside this
				// runnable.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						dispose();
					}
				});
			}
		});
	}
	@Override
	public void dispose() {
		System.err.println("*** disposing CategoriesScreen...");
		// The flag is set first so a pending load() runnable sees it and stops.
		disposed=true;
		super.dispose();
		while(!disposables.isEmpty()) {
			disposables.removeIndex(0).dispose();
		}
	}
}
