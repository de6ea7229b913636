package com.cyvoria.polyna.other;

import com.badlogic.gdx.utils.Array;

/**
 * This class contain scrolling position data for saving/restoring purposes.
 *
 */
public class ScrollData {
	public float paletteShiftX=0f;
	public float imageScreenScrollY=1000000000f;
	public Array<String> imagesScreenGameNames=new Array<String>();
	/**
	 * A huge value means no saved position; CategoriesScreen then starts at the top.
	 */
	public float categoriesScreenScrollY=1000000000f;
}
