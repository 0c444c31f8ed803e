/*
 * Loads the mirror layout definitions from the mirror.xml asset into a static map and serves them
 * grouped by MirrorType. getInstance creates the singleton, and its constructor runs loadLayouts.
 * loadLayouts opens the asset and hands the stream to parseLayouts, which pull-parses each layout
 * element into a MirrorLayout and then buckets the results by their type value. Because the map is
 * static, a later direct call to loadLayouts replaces it for every caller. If the asset cannot be
 * opened, the previous map stays; if parsing fails, the map becomes null and getLayouts returns
 * null.
 */
package com.prisario.photoeditor.view.mirror.data;

import android.content.Context;

import com.prisario.photoeditor.view.mirror.model.MirrorLayout;
import com.prisario.photoeditor.view.mirror.model.MirrorType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MirrorLayoutRepository {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MirrorLayoutRepository instance;
    /**
     * Static, so it is shared by the singleton and the static loadLayouts; it is null until a load
     * succeeds, and again after a parse failure.
     */
    private static HashMap<MirrorType, List<MirrorLayout>> layoutsByType;

    private MirrorLayoutRepository(Context context) {
        loadLayouts(context);
    }

    /**
     * Only the first call's context matters, converted to the application context and used only to
     * read the asset; later calls ignore their argument.
     */
    public static MirrorLayoutRepository getInstance(Context context) {
        if (instance == null) {
            instance = new MirrorLayoutRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Public and static, so it can reload the map without going through the singleton; an
     * IOException while opening the asset is printed and leaves the previous map in place.
     */
    public static void loadLayouts(Context context) {
        try {
            layoutsByType = parseLayouts(context.getAssets().open("mirror.xml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads tags in document order. A layout start tag begins a new MirrorLayout with its integer
     * type attribute, known child tags fill fields from their trimmed text, and the layout end tag
     * appends the object to the list.
     */
    private static HashMap<MirrorType, List<MirrorLayout>> parseLayouts(InputStream is) {
        List<MirrorLayout> layouts = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(is, "utf-8");
            int eventType = xmlPullParser.getEventType();
            // Holds the layout being built; because of the null checks below, child tags that
            // appear before any layout start tag are skipped.
            MirrorLayout mirrorLayout = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        if (nodeName != null && nodeName.equals("layout")) {
                            mirrorLayout = new MirrorLayout();
                            // A missing or non-numeric type attribute makes parseInt throw
                            // NumberFormatException, which the catch below does not handle.
                            mirrorLayout.setType(Integer.parseInt(xmlPullParser.getAttributeValue(null, "type")));
                        }
                        if (nodeName != null && nodeName.equals("name") && mirrorLayout != null) {
                            // nextText leaves the parser on the element's end tag, so the next()
                            // at the bottom of the loop moves past it.
                            mirrorLayout.setName(xmlPullParser.nextText().trim());
                        }
                        if (nodeName != null && nodeName.equals("number") && mirrorLayout != null) {
                            mirrorLayout.setNumber(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }
                        if (nodeName != null && nodeName.equals("orientation") && mirrorLayout != null) {
                            mirrorLayout.setOrientation(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }
                        if (nodeName != null && nodeName.equals("rotate") && mirrorLayout != null) {
                            mirrorLayout.setRotate(Float.parseFloat(xmlPullParser.nextText().trim()));
                        }
                        if (nodeName != null && nodeName.equals("one") && mirrorLayout != null) {
                            mirrorLayout.setOne(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }
                        if (nodeName != null && nodeName.equals("two") && mirrorLayout != null) {
                            mirrorLayout.setTwo(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }
                        if (nodeName != null && nodeName.equals("three") && mirrorLayout != null) {
                            mirrorLayout.setThree(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }
                        if (nodeName != null && nodeName.equals("four") && mirrorLayout != null) {
                            mirrorLayout.setFour(Integer.parseInt(xmlPullParser.nextText().trim()));
                        }
                        if (nodeName != null && nodeName.equals("thumbPath") && mirrorLayout != null) {
                            mirrorLayout.setThumbPath(xmlPullParser.nextText().trim());
                        }
                        if (nodeName != null && nodeName.equals("overPath") && mirrorLayout != null) {
                            mirrorLayout.setOverPath(xmlPullParser.nextText().trim());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only layout end tags commit a layout; the current object stays
                        // referenced until the next layout start tag replaces it.
                        if (xmlPullParser.getName().equals("layout")) {
                            layouts.add(mirrorLayout);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // Any parse or read error discards every layout read so far, so loadLayouts stores
            // null.
            return null;
        }

        // Type 0 goes to TWO_D and type 1 to THREE_D, and any other type is dropped. After a
        // successful parse both keys are present even when empty; for example, a file with only
        // type-0 layouts yields an empty THREE_D list.
        HashMap<MirrorType, List<MirrorLayout>> map = new HashMap<>();
        List<MirrorLayout> ml1 = new ArrayList<>();
        List<MirrorLayout> ml2 = new ArrayList<>();
        for (MirrorLayout layout : layouts) {
            switch (layout.getType()) {
                case 0:
                    ml1.add(layout);
                    break;
                case 1:
                    ml2.add(layout);
                    break;
            }
        }
        map.put(MirrorType.TWO_D, ml1);
        map.put(MirrorType.THREE_D, ml2);
        return map;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes it for every caller;
     * returns null when nothing is loaded.
     */
    public List<MirrorLayout> getLayouts(MirrorType type) {
        if (layoutsByType == null) {
            return null;
        }
        return layoutsByType.get(type);
    }
}
