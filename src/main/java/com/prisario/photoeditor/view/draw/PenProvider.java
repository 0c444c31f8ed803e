package com.prisario.photoeditor.view.draw;

import android.content.Context;

import com.prisario.photoeditor.view.draw.g.ArrowPen;
import com.prisario.photoeditor.view.draw.g.BlurPen;
import com.prisario.photoeditor.view.draw.g.BrushPen;
import com.prisario.photoeditor.view.draw.g.DrawPen;
import com.prisario.photoeditor.view.draw.g.FreehandPen;
import com.prisario.photoeditor.view.draw.g.HighlightPen;
import com.prisario.photoeditor.view.draw.g.LinePen;
import com.prisario.photoeditor.view.draw.g.MosaicPen;
import com.prisario.photoeditor.view.draw.g.TextPen;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call returns new pen instances in this fixed order. Reordering changes the position of
 * every pen in the returned list.
 */
public class PenProvider {
    public static List<DrawPen> createPens(Context context) {
        List<DrawPen> list = new ArrayList<>();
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
