/*
 * Converts a single SVG file, named by CONVERT_FILE, into a text polygon file the first time this
 * screen renders. Each frame clears the screen to white, and the convert flag ensures the work
 * runs only once. convert parses the SVG's root width and height and its path elements, then turns
 * each path into one colored triangle line. It uses getColor for the fill and nextFloat to read
 * coordinates, and throwUnsupportedCommand rejects curves and arcs. The triangle lines are sorted
 * and written after a "width,height" header.
 */
package com.cyvoria.polyna.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.Comparator;
import java.util.InputMismatchException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConverterScreen implements Screen {
    public static final boolean SHOW = false;

    private static String SOURCE_FOLDER = "E:/droid_projects/Polyna/polygons/";
    private static String DESTINATION_FOLDER = "E:/droid_projects/Polyna/Polyna/android/assets/polygons/";

    /**
     * Cleared before the call in render, so a failure inside convert still prevents a retry on
     * later frames.
     */
    private boolean convert = true;
    public final String CONVERT_FILE = "mandala_351";

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (convert) {
            convert = false;
            convert();
        }
    }

    private void convert() {
        System.err.println("Converting file: " + CONVERT_FILE);
        FileHandle file = Gdx.files.absolute(SOURCE_FOLDER + CONVERT_FILE + ".svg");

        XmlReader xmlReader = new XmlReader();
        XmlReader.Element rootElement = xmlReader.parse(file);

        String outData = "";
        float width = Float.valueOf(rootElement.getAttribute("width"));
        float height = Float.valueOf(rootElement.getAttribute("height"));

        outData += width + "," + height + "\n";

        Array<XmlReader.Element> pathElements = rootElement.getChildrenByName("path");
        // Comparing direct and recursive counts requires every path to be a direct child of the
        // root; a path nested in a group raises InputMismatchException.
        Array<XmlReader.Element> allPathElements = rootElement.getChildrenByNameRecursively("path");

        if (pathElements.size != allPathElements.size) {
            System.err.println("paths.size:" + pathElements.size);
            System.err.println("paths2.size:" + allPathElements.size);
            throw new InputMismatchException(file.name());
        }

        Iterator<XmlReader.Element> iterator = pathElements.iterator();
        Array<String> triangles = new Array<String>();

        while (iterator.hasNext()) {
            XmlReader.Element element = iterator.next();
            String style = element.getAttribute("style");
            String d = element.getAttribute("d");

            String color = getColor(style);
            // Splits the path data into tokens that are either a single command letter or a signed
            // number with optional decimals and exponent, for example "M10-5.5e1" becomes M, 10,
            // -5.5e1.
            Pattern p = Pattern.compile("([MmLlHhVvAaQqTtCcSsZz])|([-+]?((\\d*\\.\\d+)|(\\d+))([eE][-+]?\\d+)?)");
            Matcher m = p.matcher(d);

            String line = color + ":";
            // Tracks the current pen position for relative commands and the subpath start that z/Z
            // return to.
            float previousX = 0f, previousY = 0f;
            float startX = 0f, startY = 0f;
            char cmd = 'z';
            int vectorsCount = 0;

            LinkedList<String> list = new LinkedList<String>();

            while (m.find()) {
                list.addLast(m.group());
            }
            while (list.size() != 0) {
                String value = list.removeFirst();
                char firstChar = value.charAt(0);
                // A number with no letter in front of it is pushed back and repeats the last
                // command. So "l5 0 0 5" draws two relative lines.
                if (firstChar >= 'A' && firstChar <= 'Z' || firstChar >= 'a' && firstChar <= 'z') {
                    cmd = firstChar;
                } else {
                    list.addFirst(value);
                }
                switch (cmd) {
                    case 'M':
                        previousX = nextFloat(list);
                        previousY = nextFloat(list);
                        line += previousX + "," + previousY + " ";
                        // After a moveto, extra coordinate pairs are treated as linetos, absolute
                        // after M and relative after m.
                        cmd = 'L';
                        vectorsCount++;
                        startX = previousX;
                        startY = previousY;
                        break;
                    case 'm':
                        previousX += nextFloat(list);
                        previousY += nextFloat(list);
                        line += previousX + "," + previousY + " ";
                        cmd = 'l';
                        vectorsCount++;
                        startX = previousX;
                        startY = previousY;
                        break;
                    case 'h':
                        previousX += nextFloat(list);
                        // Horizontal moves reuse the current Y and vertical moves below reuse the
                        // current X, and each emits a vertex.
                        line += previousX + "," + previousY + " ";
                        vectorsCount++;
                        break;
                    case 'H':
                        previousX = nextFloat(list);
                        line += previousX + "," + previousY + " ";
                        vectorsCount++;
                        break;
                    case 'c':
                        throwUnsupportedCommand(cmd, color, d);
                        break;
                    case 'S':
                        throwUnsupportedCommand(cmd, color, d);
                        break;
                    case 's':
                        throwUnsupportedCommand(cmd, color, d);
                        break;
                    case 'q':
                        throwUnsupportedCommand(cmd, color, d);
                        break;
                    case 'Q':
                        throwUnsupportedCommand(cmd, color, d);
                        break;
                    case 'a':
                        throwUnsupportedCommand(cmd, color, d);
                        break;
                    case 't':
                        throwUnsupportedCommand(cmd, color, d);
                        break;
                    case 'T':
                        throwUnsupportedCommand(cmd, color, d);
                        break;
                    case 'C':
                        throwUnsupportedCommand(cmd, color, d);
                        break;
                    case 'A':
                        throwUnsupportedCommand(cmd, color, d);
                        break;
                    case 'v':
                        previousY += nextFloat(list);
                        line += previousX + "," + previousY + " ";
                        vectorsCount++;
                        break;
                    case 'V':
                        previousY = nextFloat(list);
                        line += previousX + "," + previousY + " ";
                        vectorsCount++;
                        break;
                    case 'z':
                        // Closing the path only resets the pen to the start point and emits no
                        // vertex, so the first vertex is not duplicated.
                        previousX = startX;
                        previousY = startY;
                        break;
                    case 'Z':
                        previousX = startX;
                        previousY = startY;
                        break;
                    case 'F':
                        throwUnsupportedCommand(cmd, color, d);
                        break;
                    case 'l':
                        previousX += nextFloat(list);
                        previousY += nextFloat(list);
                        line += previousX + "," + previousY + " ";
                        vectorsCount++;
                        break;
                    case 'L':
                        previousX = nextFloat(list);
                        previousY = nextFloat(list);
                        line += previousX + "," + previousY + " ";
                        vectorsCount++;
                        break;
                    default:
                        // Reached for letters the tokenizer can match but no case handles, such as
                        // the lowercase moves not listed above.
                        throw new RuntimeException("Invalid path element");
                }
            }

            // Each path must emit exactly three vertices. For example, "M10 20 l5 0 0 5 z" with
            // fill:#ff0000 gives "ff0000:10.0,20.0 15.0,20.0 15.0,25.0".
            if (vectorsCount != 3) {
                throw new RuntimeException("vertices count != 3; color:" + color);
            }
            triangles.add(line.trim());
        }

        // Lines are ordered by String.hashCode, so the output order depends only on each line's
        // text and not on its order in the SVG.
        triangles.sort(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return ((Integer) lhs.hashCode()).compareTo(rhs.hashCode());
            }
        });

        Iterator<String> stringIterator = triangles.iterator();
        while (stringIterator.hasNext()) {
            String next = stringIterator.next();
            outData += next + "\n";
        }
        // Trimming drops the newline after the last triangle, or after the header if no triangles
        // were added.
        outData = outData.trim();

        FileHandle writeHandle = Gdx.files.absolute(DESTINATION_FOLDER + file.nameWithoutExtension() + ".p");
        // Writing with append false overwrites any earlier output of the same name in the
        // destination folder.
        writeHandle.writeString(outData, false);
        float fileSizeKB = writeHandle.length() / 1024f;
        System.err.println("size = " + fileSizeKB + " kb");
        System.err.println("Converted file: " + CONVERT_FILE);
    }


    private void throwUnsupportedCommand(char command, String color, String d) {
        throw new UnsupportedOperationException(command + " not supported in loader; color:" + color + "; d:" + d);
    }

    private float nextFloat(LinkedList<String> list) {
        // Throws NoSuchElementException when a command runs out of numbers, and
        // NumberFormatException if the next token is a command letter.
        return Float.parseFloat(list.removeFirst());
    }

    private String getColor(String style) {
        // A rule matches only when it starts exactly with "fill:#", so a leading space or "fill:
        // #" falls through. With no match, the result is "000000".
        String[] rules = style.split(";");
        for (String rule : rules) {
            if (rule.indexOf("fill:#") == 0) {
                return rule.replaceFirst("fill:#", "");
            }
        }
        return "000000";
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }
}
