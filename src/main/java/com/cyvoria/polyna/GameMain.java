/*
 * Root libGDX game. It holds the platform services from the launcher and a shared ScrollData, and
 * exposes them through static getters. Each getter casts the current ApplicationListener, so the
 * getters work only while this class is the running listener. create sets up the window and
 * viewport, settles the density value and then chains three steps: the loader, ad initialization,
 * and the categories screen on the render thread.
 */
package com.cyvoria.polyna;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.cyvoria.polyna.other.AdShowable;
import com.cyvoria.polyna.other.FileHandlable;
import com.cyvoria.polyna.other.ScrollData;
import com.cyvoria.polyna.other.Shareable;
import com.cyvoria.polyna.screens.CategoriesScreen;
import com.cyvoria.polyna.screens.ConverterScreen;
import com.cyvoria.polyna.screens.LoaderScreen;

public class GameMain extends Game {

    private final FileHandlable fileHandlable;
    private final Shareable shareable;
    private final AdShowable adShowable;
    private final ScrollData scrollData = new ScrollData();
    private LoaderScreen loaderScreen;
    private Float dpc = null;

    public GameMain(FileHandlable fileHandlable, Shareable shareable, AdShowable adShowable, Float dpc){
        this.fileHandlable = fileHandlable;
        this.shareable = shareable;
        this.adShowable = adShowable;
        this.dpc = dpc;
    }

    @Override
    public void create() {
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            System.err.println("width:" + Gdx.graphics.getWidth());
            System.err.println("height:" + Gdx.graphics.getHeight());
        }else{
            //Desktop
            Gdx.graphics.setWindowedMode(285, 500);
        }
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // dpc is null when the launcher passed none; it then falls back to libGDX's vertical
        // pixels per centimetre.
        if(dpc == null) { dpc = Gdx.graphics.getPpcY(); }

        loaderScreen = new LoaderScreen(this);
        // The converter shortcut returns early, so the loader never loads and ads are never
        // initialized.
        if (ConverterScreen.SHOW) { setScreen(new ConverterScreen()); return; }
        loaderScreen.load(new Runnable() {
            @Override
            public void run() {
                adShowable.initAds(new Runnable() {
                    @Override
                    public void run() {
                        // The initAds callback runs on the Android UI thread, so the screen change
                        // is posted back to the render thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                scrollData.categoriesScreenScrollY = 1000000000;
                                CategoriesScreen categoriesScreen = new CategoriesScreen();
                                setScreen(categoriesScreen);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Each static getter reaches the running instance through Gdx.app, so callers need no
     * reference to GameMain.
     */
    public static LoaderScreen getLoadingScreen(){
        return ((GameMain)Gdx.app.getApplicationListener()).loaderScreen;
    }

    public static GameMain getInstance(){
        return ((GameMain)Gdx.app.getApplicationListener());
    }

    public static Shareable getShareable() {
        return ((GameMain)Gdx.app.getApplicationListener()).shareable;
    }

    public static FileHandlable getFileHandlable() {
        return ((GameMain)Gdx.app.getApplicationListener()).fileHandlable;
    }

    public static AdShowable getAdShowable() {
        return ((GameMain)Gdx.app.getApplicationListener()).adShowable;
    }

    public static ScrollData getScrollData() {
        return ((GameMain)Gdx.app.getApplicationListener()).scrollData;
    }

    public static Float getdpc() {
        return ((GameMain)Gdx.app.getApplicationListener()).dpc;
    }

    /**
     * Delegates to the ad bridge, which checks the platform's connectivity.
     */
    public static boolean isNetworkConnected() {
        return ((GameMain)Gdx.app.getApplicationListener()).adShowable.isNetworkConnected();
    }

    @Override
    public void dispose() {
        System.err.println("started disposing ...........");
        super.dispose();
        loaderScreen.dispose();

        // The loader has already been disposed above, so it is skipped here to avoid disposing it
        // twice when it is still the current screen.
        if(screen != loaderScreen){
            screen.dispose();
        }
        System.err.println("disposed ....................");
    }
}
