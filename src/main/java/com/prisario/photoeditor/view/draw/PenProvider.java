/*
 * Builds the list of drawing pens offered to the user, in a fixed order from freehand to
 * highlight, each constructed with the given context.
 */
package com.prisario.photoeditor.view.draw;

import android.content.Context;

import com.prisario.photoeditor.view.draw.pen.ArrowPen;
import com.prisario.photoeditor.view.draw.pen.BlurPen;
import com.prisario.photoeditor.view.draw.pen.BrushPen;
import com.prisario.photoeditor.view.draw.pen.DrawPen;
import com.prisario.photoeditor.view.draw.pen.FreehandPen;
import com.prisario.photoeditor.view.draw.pen.HighlightPen;
import com.prisario.photoeditor.view.draw.pen.LinePen;
import com.prisario.photoeditor.view.draw.pen.MosaicPen;
import com.prisario.photoeditor.view.draw.pen.TextPen;

import java.util.ArrayList;
import java.util.List;

public class PenProvider {
    /**
     * Each call returns a new list holding new pen instances.
     */
    public static List<DrawPen> createPens(Context context) {
        List<DrawPen> list = new ArrayList<>();
        // Freehand comes first, the same pen type DrawView starts with.
        list.add(new FreehandPen(context));
        list.add(new LinePen(context));
        list.add(new ArrowPen(context));
        list.add(new BrushPen(context));
        list.add(new TextPen(context));
        list.add(new MosaicPen(context));
        list.add(new BlurPen(context));
        list.add(new HighlightPen(context));
        return list;
    }
}
