/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyvoria.polyna._todo;

public class Done {
}
