/*
 * Lays out a real RecyclerView with fixed 20x20 items and reads the left and right insets that
 * each decoration gives each child. The cases are a horizontal list with SpaceItemDecoration, the
 * same list with EdgeSpaceDecoration, and a three-column grid with GridSpacingDecoration. The
 * 1000x1000 list fits every item, so child index equals adapter position.
 */
package com.prisario.photoeditor.view.recycler.decoration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpaceItemDecorationTest {

    /**
     * A measure and layout pass runs, so the layout manager has asked the decoration for each
     * child's offsets before they are read.
     */
    private RecyclerView layOut(RecyclerView.LayoutManager manager, RecyclerView.ItemDecoration decoration, int count) {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(manager);
        list.addItemDecoration(decoration);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(20, 20));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static String leftRight(RecyclerView list, int index) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        View child = list.getChildAt(index);
        // Returns the insets as "left,right" for a compact string comparison.
        return manager.getLeftDecorationWidth(child) + "," + manager.getRightDecorationWidth(child);
    }

    @Test
    public void horizontalListGetsSpaceBetweenAndTheEdgesAtItsEnds() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = layOut(new LinearLayoutManager(app, RecyclerView.HORIZONTAL, false),
                new SpaceItemDecoration(4, true, false, 16, 12), 3);

        assertEquals("16,0", leftRight(list, 0));
        assertEquals("4,0", leftRight(list, 1));
        assertEquals("4,12", leftRight(list, 2));
    }

    @Test
    public void edgeDecorationLeavesItsEdgeBeforeTheFirstItem() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = layOut(new LinearLayoutManager(app, RecyclerView.HORIZONTAL, false),
                new EdgeSpaceDecoration(4, true, false, 16, 12, 56), 2);

        // Only the first item's left inset changes, to 56; the trailing 12 px and the 4 px gap are
        // unchanged.
        assertEquals("56,0", leftRight(list, 0));
        assertEquals("4,12", leftRight(list, 1));
    }

    @Test
    public void gridColumnsShareTheSpacingEqually() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = layOut(new GridLayoutManager(app, 3), new GridSpacingDecoration(6), 3);

        // Each cell gives up 4 px in total, so the three columns stay equal.
        assertEquals("0,4", leftRight(list, 0));
        assertEquals("2,2", leftRight(list, 1));
        assertEquals("4,0", leftRight(list, 2));
    }
}
