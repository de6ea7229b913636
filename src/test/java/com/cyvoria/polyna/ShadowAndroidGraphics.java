package com.cyvoria.polyna;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric emulates no OpenGL device: libGDX's check for OpenGL ES 2.0 is answered here. */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
