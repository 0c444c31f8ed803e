/*
 * Builds the five outlines once, lazily, in the 100-unit box of ShapeEntity. Callers get the same
 * unmodifiable list every time. The order of insertion is the order callers see: circle, square,
 * triangle, star, heart. Because the entities are never recreated, reference comparison identifies
 * a chosen shape.
 */
package com.prisario.photoeditor.view.cutout.shape;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shapes the cutout tool offers: circle, square, triangle, star and heart. The list and its
 * entities are made once, so an entity can be matched by reference.
 */
public class ShapeRepository {
    private static List<ShapeEntity> shapes;

    /**
     * Synchronized so that two first callers cannot each build a list; the first call builds it
     * and later calls return the stored one.
     */
    public static synchronized List<ShapeEntity> getShapes() {
        if (shapes == null) {
            List<ShapeEntity> list = new ArrayList<>();
            float s = ShapeEntity.SIZE;

            Path circle = new Path();
            circle.addOval(new RectF(0, 0, s, s), Path.Direction.CW);
            list.add(new ShapeEntity(circle));

            Path square = new Path();
            square.addRect(0, 0, s, s, Path.Direction.CW);
            list.add(new ShapeEntity(square));

            Path triangle = new Path();
            // The apex sits at the top centre (50, 0), and the base runs along the bottom edge
            // from (100, 100) to (0, 100).
            triangle.moveTo(s / 2, 0);
            triangle.lineTo(s, s);
            triangle.lineTo(0, s);
            triangle.close();
            list.add(new ShapeEntity(triangle));

            // Five outer points on a circle, with inner points at 0.4 of its radius between them.
            Path star = new Path();
            for (int i = 0; i < 10; i++) {
                // Ten steps of 36 degrees start at minus 90 degrees. With i = 0 the point is (50,
                // 0), the top tip; with i = 1 it is an inner point at radius 20.
                double angle = Math.PI * i / 5 - Math.PI / 2;
                float radius = i % 2 == 0 ? s / 2 : s / 5;
                float x = (float) (s / 2 + radius * Math.cos(angle));
                float y = (float) (s / 2 + radius * Math.sin(angle));
                if (i == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            list.add(new ShapeEntity(star));

            Path heart = new Path();
            // Two separate cubic curves run from the dip at (50, 25) to the tip at (50, 100), one
            // for each lobe. Their control points reach past the 0..100 box (for example -10 and
            // 110).
            heart.moveTo(s / 2, s * 0.25f);
            heart.cubicTo(s * 0.2f, -s * 0.05f, -s * 0.1f, s * 0.4f, s / 2, s);
            heart.moveTo(s / 2, s * 0.25f);
            heart.cubicTo(s * 0.8f, -s * 0.05f, s * 1.1f, s * 0.4f, s / 2, s);
            list.add(new ShapeEntity(heart));

            // Wrapped as unmodifiable, so a caller that tries to change the shared list gets an
            // exception instead of altering it for everyone.
            shapes = Collections.unmodifiableList(list);
        }
        return shapes;
    }
}
