/*
 * Shows a captured picture with a label image stamped on its bottom-right corner, and lets the
 * user share it or save it to the photo album. The constructor draws originalPixmap and the label
 * into largePixmap, and addImage turns largePixmap into a texture fitted above the two buttons.
 * Sharing and saving both set the one working flag, dim their button and defer their work with
 * postRunnable. Off desktop they first ask for external storage permission, then encode a PNG in
 * memory for the platform, writing a file instead if that throws. The back button opens
 * EditingScreen and disposes this screen a frame later.
 */
package com.cyvoria.polyna.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.StreamUtils;
import com.cyvoria.polyna.GameMain;
import com.cyvoria.polyna.other.BackButton;
import com.cyvoria.polyna.other.Callbackable;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareScreen extends ScreenSuper {
  /**
   * Folder under external storage; the sharing file name is fixed, so each share overwrites the
   * last file.
   */
  private final String sharingDir="com.cyvoria.polyna";
  private final String sharingImage="polyna_sharing.png";
  /**
   * Album file names are this prefix plus the time in milliseconds and a random six-digit number.
   */
  private final String saveToAlbumPrefix="polyna-";


  /**
   * Freed in dispose along with everything else, so the caller must not use it after this screen
   * is disposed.
   */
  private final Pixmap originalPixmap;
  private final String gameName;
  private final Pixmap labelPixmap;
  private final Pixmap largePixmap;
  private Image mainImage;
  private Texture imageTexture;

  /**
   * One flag guards both actions: while a share or save runs, clicks on either button are ignored
   * until endShare or endSave clears it.
   */
  private boolean working=false;
  private final Texture shareTexture;
  private final Texture saveTexture;
  private final Image shareImage;
  private final Image saveImage;
  private final BackButton backButton;

  public ShareScreen(Pixmap originalPixmap, String gameName) {
    this.originalPixmap = originalPixmap;
    this.gameName = gameName;
    labelPixmap = new Pixmap(Gdx.files.internal("images/label.png"));

    // Same size and format as the original, so removeWatermark can paint the original back over it
    // at 0,0 without scaling.
    this.largePixmap=new Pixmap(this.originalPixmap.getWidth(), this.originalPixmap.getHeight(),this.originalPixmap.getFormat());
    this.largePixmap.drawPixmap(this.originalPixmap, 0, 0);
    // Pixmap y grows downward, so this corner is bottom-right: for a 1080x1920 picture and a
    // 200x80 label, the label goes at 880,1840.
    this.largePixmap.drawPixmap(labelPixmap, this.largePixmap.getWidth() - labelPixmap.getWidth(), this.largePixmap.getHeight() - labelPixmap.getHeight());
    addImage();

    shareTexture = new Texture(Gdx.files.internal("images/share.png"));
    saveTexture = new Texture(Gdx.files.internal("images/save.png"));

    final float buttonSize= EditingScreen.UNIT_WIDTH*1.5f;
    final float ofs= EditingScreen.UNIT_WIDTH*0.25f;

    shareImage = new Image(shareTexture);
    shareImage.setSize(buttonSize,buttonSize);
    // Centres the pair of buttons: with a 1080 wide screen and a unit of 100, size is 150 and gap
    // 25, so share sits at x 377.5 and save at 552.5.
    shareImage.setPosition((Gdx.graphics.getWidth()-2*buttonSize-ofs)*0.5f, ofs);
    shareImage.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        share();
      }
    });
    stage.addActor(shareImage);

    saveImage = new Image(saveTexture);
    saveImage.setSize(buttonSize,buttonSize);
    saveImage.setPosition(shareImage.getX()+buttonSize+ofs, ofs);
    saveImage.addListener(new ClickListener(){
      @Override
      public void clicked(InputEvent event, float x, float y){
        save();
      }
    });
    stage.addActor(saveImage);

    backButton = new BackButton(stage, new Runnable() {
      @Override
      public void run() {
        final EditingScreen screen =new EditingScreen(ShareScreen.this.gameName);
        GameMain.getInstance().setScreen(screen);
        // Disposal waits for a later frame so the screen is not torn down while this click handler
        // is still running.
        Gdx.app.postRunnable(new Runnable() {
          @Override
          public void run() {
            ShareScreen.this.dispose();
          }
        });
      }
    });
  }


  /**
   * Paints the original over the whole composite and then rebuilds the displayed texture from it.
   */
  public void removeWatermark() {
    largePixmap.drawPixmap(originalPixmap, 0, 0);
    addImage();
  }

  private void addImage() {
    // The old texture is freed before a new one replaces it, so repeated calls do not pile up
    // textures.
    if(imageTexture!=null){
      imageTexture.dispose();
      imageTexture=null;
    }

    imageTexture = new Texture(largePixmap);
    imageTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

    if(mainImage!=null){
      mainImage.remove();
      mainImage=null;
    }

    mainImage = new Image(imageTexture);
    float w = Gdx.graphics.getWidth();
    // Fits to screen width first, then to the height left after three units: a 1080x1920 picture
    // on a 1080x1920 screen with unit 100 gives h 1920, capped to 1620, so w becomes 911.25.
    float h = largePixmap.getHeight()*w/largePixmap.getWidth();
    if(h>Gdx.graphics.getHeight()- EditingScreen.UNIT_WIDTH *3f){
      h=Gdx.graphics.getHeight()- EditingScreen.UNIT_WIDTH *3f;
      w=largePixmap.getWidth()*h/largePixmap.getHeight();
    }
    mainImage.setSize(w, h);
    // Centres the image in the band that starts two units up, above the buttons, and ends one unit
    // below the top.
    mainImage.setY( EditingScreen.UNIT_WIDTH *2+(Gdx.graphics.getHeight()- EditingScreen.UNIT_WIDTH *3-mainImage.getHeight())*0.5f);
    mainImage.setX((Gdx.graphics.getWidth()-mainImage.getWidth())*0.5f);
    stage.addActor(mainImage);
  }


  // ---------------------- sharing ---------------------------
  private void share() {
    if(working){
      System.err.println("working...");
      return;
    }
    working=true;

    System.err.println("sharing...");
    shareImage.setColor(1,1,1,0.4f);

    // The choice of path runs on a later frame; a denied permission only resets the button.
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
          share2();
        }
        else {
          GameMain.getFileHandlable().takeExternalStoragePermissions(new Callbackable() {
            @Override
            public void callbackOnExternalStoragePermissionGranted() {
              share2();
            }
            @Override
            public void callbackOnExternalStoragePermissionDenied() {
              endShare();
            }
          });
        }
      }
    });
  }

  private void share2(){
    // Desktop has no share target, so the PNG is just written to the sharing folder and the share
    // ends.
    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
      FileHandle dir=Gdx.files.external(sharingDir);
      if(!dir.exists()) dir.mkdirs();
      FileHandle fh= Gdx.files.external(sharingDir + "/" + sharingImage);
      PixmapIO.writePNG(fh, largePixmap);
      System.err.println("saved to:"+fh.file().getAbsolutePath());
      endShare();
      return;
    }

    // The buffer starts at 1.5 bytes per pixel; flipY is turned off so rows are written in the
    // pixmap's own order.
    final PixmapIO.PNG png = new PixmapIO.PNG( (int)(largePixmap.getWidth() * largePixmap.getHeight() *1.5f));
    png.setFlipY(false);
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    boolean isFallback=false;
    try {
      try {
        png.write(o, largePixmap);
      } finally {
        // Closing a ByteArrayOutputStream keeps its bytes, so o can still be handed on after this.
        StreamUtils.closeQuietly(o);
        png.dispose();
      }
      GameMain.getShareable().share(o, sharingImage);
    } catch (Exception e) {
      System.err.println("[AfterEffectsScreen Error 1]:"+e.getMessage());
      // fall back to writing the image to external storage; that path ends the sharing itself
      isFallback=true;
      shareAPI19();

    } finally {
      try {
        o.close();
      } catch (Exception e) {
        System.err.println("[AfterEffectsScreen Error 2]:"+e.getMessage());
      }
    }
    // The fallback ends the share inside its own posted runnable, so only the direct path ends it
    // here.
    if(!isFallback){
      endShare();
    }
  }


  private void shareAPI19() {
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        FileHandle dir= Gdx.files.external(sharingDir);
        if(!dir.exists()) dir.mkdirs();
        FileHandle fh= Gdx.files.external(sharingDir+"/"+sharingImage);

        try {
          PixmapIO.writePNG(fh, largePixmap);
        } catch (Exception e) {
          System.out.println("[AfterEffectsScreen Error 6]:"+e.getMessage());
          endShare();
          return;
        }
        // Builds the path under the external storage root, the same place the PNG was just
        // written.
        String path=new FileHandle(Gdx.files.getExternalStoragePath()+sharingDir+"/"+sharingImage).toString();
        System.err.println("sharing::"+path);
        GameMain.getShareable().shareAPI19(path);

        endShare();
      }
    });
  }

  private  void endShare(){
    working=false;
    shareImage.setColor(1,1,1,1);
  }


  // -------------------- saving --------------------------------
  private void save() {
    if(working){
      System.err.println("working 2 ...");
      return;
    }
    working=true;

    System.err.println("saving to album...");
    saveImage.setColor(1,1,1,0.4f);

    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
          System.err.println("no save in Desktop...");
          endSave();
        }
        else {
          GameMain.getFileHandlable().takeExternalStoragePermissions(new Callbackable() {
            @Override
            public void callbackOnExternalStoragePermissionGranted() {
              save2();
            }
            @Override
            public void callbackOnExternalStoragePermissionDenied() {
              endSave();
            }
          });
        }
      }
    });
  }

  private void save2(){
    // Same in-memory PNG encoding as share2, but the bytes go to the album instead.
    final PixmapIO.PNG png = new PixmapIO.PNG( (int)(largePixmap.getWidth() * largePixmap.getHeight() *1.5f));
    png.setFlipY(false);
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    boolean isFallback=false;


    // Gives names like polyna-<millis>_482913; the random part is 100000 to 999999 inclusive.
    String filename=saveToAlbumPrefix+System.currentTimeMillis()+"_"+ MathUtils.random(100000,999999);

    try {
      try {
        png.write(o, largePixmap);
      } finally {
        StreamUtils.closeQuietly(o);
        png.dispose();
      }
      GameMain.getFileHandlable().saveToAlbum(o, filename);
      // Shown only when saveToAlbum returns without throwing.
      showSavedMessage();
    } catch (Exception e) {
      System.err.println("[AfterEffectsScreen Error 3]:"+e.getMessage());
      // fall back to writing the image into the album dir; that path ends the saving itself
      isFallback=true;
      saveToAlbumAPI19(filename);

    } finally {
      try {
        o.close();
      } catch (Exception e) {
        System.err.println("[AfterEffectsScreen Error 4]:"+e.getMessage());
      }
    }
    if(!isFallback){
      endSave();
    }
  }

  private void saveToAlbumAPI19(final String filename) {
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        final File file = GameMain.getFileHandlable().getAlbumStorageDir("");
        // With no album folder, nothing is written and only a log line is printed.
        if(file!=null) {

          FileHandle fh= Gdx.files.absolute(file.getAbsolutePath() + "/"+filename+".png");
          System.err.println("saving to ablum dir:" + fh.file().getAbsolutePath());

          try {
            PixmapIO.writePNG(fh, largePixmap);
            showSavedMessage();
            // After a successful write the file's path is passed to updateMedia.
            GameMain.getFileHandlable().updateMedia(new String[]{fh.file().getPath()});
          } catch (Exception e) {
            System.out.println("[AfterEffectsScreen Error 5]:" + e.getMessage());
          }
        }
        else{
          System.err.println("File is null");
        }

        // Runs whether the write worked or not, so the save button never stays dimmed.
        endSave();
      }
    });
  }


  private  void endSave(){
    working=false;
    saveImage.setColor(1,1,1,1);
  }


  private void showSavedMessage(){
    GameMain.getFileHandlable().showMessage("Saved to Photos");
  }


  /**
   * Frees both the pixmaps built here and originalPixmap, which came from the caller.
   */
  @Override
  public void dispose() {
    super.dispose();
    System.err.println("*** disposing ShareScreen...");

    imageTexture.dispose();

    shareTexture.dispose();
    saveTexture.dispose();

    largePixmap.dispose();
    labelPixmap.dispose();
    backButton.dispose();
    originalPixmap.dispose();
  }
}
