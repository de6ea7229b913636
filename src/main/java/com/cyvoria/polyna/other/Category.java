/*
 * Named list of game names forming one category.
 */
package com.cyvoria.polyna.other;

public class Category {
	public final String[] gameNames;

	public Category(String[] gameNames) {
		this.gameNames = gameNames;
	}
}
