/*
 * Builds the template list once, on the first get, from a JSON asset whose top object holds a
 * "templates" array. Each entry is parsed into cells, optional shapes, a name and a thumb path,
 * and the list is then sorted by cell count. Lookups never hand out the stored list itself, so
 * callers cannot reorder or change it.
 */
package com.prisario.photoeditor.view.collage.template;

import android.content.Context;
import android.graphics.RectF;

import com.lb.library.AppContext;
import com.lb.library.StreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the collage templates from assets/collage/templates.json once and hands them out by
 * photo count.
 */
public class TemplateHelper {
    private static final String ASSET_PATH = "collage/templates.json";
    /**
     * Created lazily by get under the class lock; it stays null if construction throws, so the
     * next get tries again.
     */
    private static TemplateHelper instance;

    private final List<Template> templates = new ArrayList<>();

    private TemplateHelper(Context context) {
        try {
            JSONArray array = new JSONObject(StreamUtils.readString(context.getAssets().open(ASSET_PATH))).getJSONArray("templates");
            for (int i = 0; i < array.length(); i++) {
                templates.add(parse(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed asset makes the first get throw an unchecked exception
            // instead of leaving an empty list.
            throw new IllegalStateException("Cannot read " + ASSET_PATH, e);
        }
        // Stable sort, so templates of one amount keep their file order.
        Collections.sort(templates, new Comparator<Template>() {
            @Override
            public int compare(Template a, Template b) {
                // Example: amounts 3, 2, 3 sort to 2, 3, 3, with the two 3s in file order.
                return Integer.compare(a.getAmount(), b.getAmount());
            }
        });
    }

    public static synchronized TemplateHelper get() {
        if (instance == null) {
            instance = new TemplateHelper(AppContext.getInstance().getContext());
        }
        return instance;
    }

    /** Every template, ordered by amount. */
    public List<Template> getAllTemplates() {
        // A copy, so the caller may sort or edit it without affecting the stored list.
        return new ArrayList<>(templates);
    }

    /** The templates that hold exactly the given number of photos. */
    public List<Template> getTemplates(int amount) {
        List<Template> list = new ArrayList<>();
        for (Template template : templates) {
            if (template.getAmount() == amount) {
                list.add(template);
            }
        }
        return list;
    }

    /** The first template for the given number of photos, or null when there is none. */
    public Template getDefaultTemplate(int amount) {
        List<Template> list = getTemplates(amount);
        // Relies on the sort keeping file order: the first listed template of that amount wins.
        return list.isEmpty() ? null : list.get(0);
    }

    private static Template parse(JSONObject object) throws JSONException {
        List<RectF> cells = new ArrayList<>();
        // cells, name and thumb are required and throw JSONException when absent; shapes and shape
        // are optional.
        JSONArray cellArray = object.getJSONArray("cells");
        for (int i = 0; i < cellArray.length(); i++) {
            cells.add(parseRect(cellArray.getJSONArray(i)));
        }
        List<ShapeInfo> shapes = new ArrayList<>();
        JSONArray shapeArray = object.optJSONArray("shapes");
        if (shapeArray != null) {
            for (int i = 0; i < shapeArray.length(); i++) {
                JSONObject shape = shapeArray.getJSONObject(i);
                shapes.add(new ShapeInfo(shape.getInt("type"), shape.getString("color"),
                        parseRect(shape.getJSONArray("rect"))));
            }
        }
        // An absent "shape" key gives a null path; shapes default to an empty list, so parsed
        // templates never hold null there.
        String shapePath = object.has("shape") ? object.getString("shape") : null;
        return new Template(object.getString("name"), object.getString("thumb"), shapePath, cells, shapes);
    }

    private static RectF parseRect(JSONArray array) throws JSONException {
        // Array order is left, top, right, bottom as collage fractions. Example: [0, 0, 0.5, 1] is
        // the left half.
        return new RectF((float) array.getDouble(0), (float) array.getDouble(1),
                (float) array.getDouble(2), (float) array.getDouble(3));
    }
}
