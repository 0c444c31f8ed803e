/*
 * Lets the user apply a mirror layout to the activity's current bitmap and hand the result back to
 * the activity. Layouts come from a repository in two groups, each shown as a horizontal list on
 * its own page of a pager, and the two tabs switch pages while the chosen layout of each group
 * stays in selected2D and selected3D. Picking a row updates that field, redraws the preview
 * through showPreview and refreshes only the selection borders of that list. Saving exports the
 * mirror view on a background executor and passes the bitmap back on the UI thread before closing.
 * The activity reference set in onAttach is used by view setup, the adapters and every callback.
 */
package app.editor.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.view.UnderLineTextView;
import com.prisario.photoeditor.view.mirror.MirrorView;
import com.prisario.photoeditor.view.mirror.data.MirrorLayoutRepository;
import com.prisario.photoeditor.view.mirror.model.MirrorLayout;
import com.prisario.photoeditor.view.mirror.model.MirrorType;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.android.recorder.view.MyViewPager;
import com.lb.library.DimenUtils;
import com.lb.library.thread.BackgroundExecutor;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

//照片镜像
public class MirrorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity, assigned in onAttach; it supplies the source bitmap, the loading indicator
     * and receives the exported bitmap.
     */
    private PhotoEditorActivity activity;
    private UnderLineTextView tab2D;
    private UnderLineTextView tab3D;
    private MyViewPager viewPager;
    private ImageView previewImage;   //预览
    private MirrorView mirrorView;
    /**
     * Each list holds a placeholder at index 0 followed by the repository layouts of one type; the
     * adapters share these same list objects.
     */
    private List<MirrorLayout> list2D;
    private List<MirrorLayout> list3D;
    private Bitmap sourceBitmap;
    /**
     * Current choice per tab, shared between the tab handlers, showPreview and the row holders;
     * each tab keeps its own choice while the other tab is shown.
     */
    private MirrorLayout selected2D;
    private MirrorLayout selected3D;
    /**
     * One border drawable reused as the foreground of whichever row frame matches the current
     * selection.
     */
    private Drawable selectedDrawable;
    private TwoDAdapter adapter2D;
    private ThreeDAdapter adapter3D;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentMirror;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Returning true consumes every touch that reaches the root view, so touches are not
        // passed on to views lying beneath the fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
        });
        mirrorView = view.findViewById(ResourceIds.mirrorView);
        previewImage = view.findViewById(ResourceIds.mirrorPreview);
        tab2D =  view.findViewById(ResourceIds.mirrorTab2d);
        tab3D =  view.findViewById(ResourceIds.mirrorTab3d);
        viewPager =  view.findViewById(ResourceIds.mirrorPager);
        view.findViewById(ResourceIds.mirrorClose).setOnClickListener(this);
        view.findViewById(ResourceIds.mirrorSave).setOnClickListener(this);
        tab2D.setOnClickListener(this);
        tab3D.setOnClickListener(this);
        // Both the mirror view and the plain preview start from the same source bitmap; the plain
        // preview is what is shown when the none entry is chosen.
        sourceBitmap = activity.getCurrentBitmap(); //获取当前bitmap

        mirrorView.setBitmap(sourceBitmap);
        previewImage.setImageBitmap(sourceBitmap);


        list2D = new ArrayList<>();
        list3D = new ArrayList<>();
        list2D.addAll(MirrorLayoutRepository.getInstance(activity).getLayouts(MirrorType.TWO_D));
        list3D.addAll(MirrorLayoutRepository.getInstance(activity).getLayouts(MirrorType.THREE_D));
        // A placeholder with an empty thumbnail path is inserted at index 0 of each list, so
        // repository layouts start at index 1.
        MirrorLayout layout2D = new MirrorLayout();
        layout2D.setThumbPath("");
        MirrorLayout layout3D = new MirrorLayout();
        layout3D.setThumbPath("");
        list2D.add(0, layout2D);
        list3D.add(0, layout3D);
        // The default choice is the first repository layout of each type, which requires the
        // repository to return at least one layout per type, otherwise get(1) throws
        // IndexOutOfBoundsException.
        selected2D = list2D.get(1);
        selected3D = list3D.get(1);
        // Posted to the view's message queue rather than applied at once, so the default 2D layout
        // is set after the pending layout pass gives the view its size.
        mirrorView.post(new Runnable() {
            @Override
            public void run() {
                mirrorView.setLayout(null, selected2D);
            }
        });
        // The 2D tab starts selected, matching pager page 0 and the layout applied above.
        tab2D.setSelected(true);
        // Page changes are driven by the tab clicks through setCurrentItem.
        viewPager.setScroll(false);
        // 4 dp spacing, converted to pixels for the current screen density, used for both lists'
        // item decorations.
        int spacing = DimenUtils.dp2px(activity, 4.0F);
        selectedDrawable = ContextCompat.getDrawable(activity, DrawableIds.selectedBorder);
        List<View> pages = new ArrayList<>();
        // Page 0 holds the 2D list and page 1 the 3D list; the tab handlers rely on this order
        // when calling setCurrentItem.
        RecyclerView page1 = new RecyclerView(activity);
        page1.setHasFixedSize(true);
        page1.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        page1.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        page1.setAdapter(adapter2D = new TwoDAdapter(activity, list2D));
        RecyclerView page2 = new RecyclerView(activity);
        page2.setHasFixedSize(true);
        page2.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        page2.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        page2.setAdapter(adapter3D = new ThreeDAdapter(activity, list3D));
        pages.add(page1);
        pages.add(page2);
        // The pager adapter receives the prebuilt page views and only attaches and detaches them.
        MirrorPagerAdapter adapter = new MirrorPagerAdapter(pages);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.mirrorClose) {
            closeFragment();
        } else if (id == ResourceIds.mirrorSave) {
            // If the active tab's choice has number 0, the none entry, there is nothing to export
            // and the fragment just closes, leaving the activity's bitmap unchanged.
            if ((tab2D.isSelected() && selected2D.getNumber() == 0) || (tab3D.isSelected() && selected3D.getNumber() == 0)) {
                    closeFragment();
            } else {
                    // The loading indicator stays up until the UI-thread callback below runs after
                    // the export finishes.
                    activity.showLoading(true);
                    BackgroundExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // This scales the on-screen view by one factor in both directions to
                            // an export exportSize wide that keeps the view's aspect. For example,
                            // exportSize 1080 with a 720x540 view gives scale 1.5 and a 1080x810
                            // export.
                            int exportSize = AppConfig.getInstance().getOutputWidth();
                            float scale = exportSize / (float) mirrorView.getWidth();
                            Bitmap bitmap = mirrorView.exportBitmap(scale, scale, exportSize, Math.round(mirrorView.getHeight() * scale));
                            // The new bitmap is handed to the activity and the fragment closed on
                            // the UI thread, since both touch views.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showLoading(false);
                                    activity.setCurrentBitmap(bitmap);
                                    closeFragment();
                                }
                            });
                        }
                    });
                }
            } else if (id == ResourceIds.mirrorTab2d) {
            // Clicking the already active tab does nothing, so the preview is not redrawn
            // needlessly.
            if (tab2D.isSelected()) {
                    return;
                }
                tab2D.setSelected(true);
                tab3D.setSelected(false);
                // false switches pages without a scroll animation.
                viewPager.setCurrentItem(0, false);
                // The preview switches to the layout remembered for this tab, which may differ
                // from what the other tab last showed.
                showPreview(selected2D);
            } else if (id == ResourceIds.mirrorTab3d) {
                if (tab3D.isSelected()) {
                    return;
                }
                tab2D.setSelected(false);
                tab3D.setSelected(true);
                viewPager.setCurrentItem(1, false);
                showPreview(selected3D);
        }
    }

    /**
     * Shows either the plain source image, for a layout with number 0, or the mirror view with the
     * given layout; a layout with an overlay path first has that overlay loaded as a bitmap.
     */
    public void showPreview(MirrorLayout layout) {
        if (layout.getNumber() == 0) {
            mirrorView.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
        } else {
            // With no overlay path the layout is applied at once with a null overlay bitmap.
            if (layout.getOverPath() == null) {
                mirrorView.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                mirrorView.setLayout(null, layout);
            } else {
                // Visibility switches at once, so the mirror view keeps showing its previous
                // layout until the overlay finishes loading.
                mirrorView.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // submit().get() blocks until Glide has decoded the overlay, which is
                            // why this runs on the background executor and the result is applied
                            // on the UI thread.
                            Bitmap bitmap = Glide.with(activity).asBitmap().load(layout.getOverPath()).submit().get();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mirrorView.setLayout(bitmap, layout);
                                }
                            });
                        } catch (ExecutionException e) {
                            // On a load failure the stack trace is printed and setLayout is never
                            // called, so the mirror view keeps its previous layout.
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Adapter for the 2D row list; it binds MirrorLayout entries and can refresh only the
     * selection border of its rows.
     */
    private class TwoDAdapter extends RecyclerView.Adapter<TwoDHolder> {
        private List<MirrorLayout> items;
        private LayoutInflater inflater;

        public TwoDAdapter(Activity activity, List<MirrorLayout> items) {
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        /**
         * Notifies every row with the "check" payload, so the payload overload below only updates
         * borders instead of rebinding and reloading thumbnails.
         */
        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @NonNull
        @Override
        public TwoDHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TwoDHolder(inflater.inflate(LayoutIds.itemMirror, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TwoDHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull TwoDHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind, and the base implementation routes it to
            // the two-argument onBindViewHolder; any payload, such as "check", only redraws the
            // selection border.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection();
            }
        }
    }

    /**
     * Row holder for the 2D list; it remembers its bound layout so clicks and border updates can
     * compare it against selected2D.
     */
    private class TwoDHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private FrameLayout frame;
        private TextView label;
        private MirrorLayout item;

        public TwoDHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds.mirrorItemImage);
            frame = itemView.findViewById(ResourceIds.mirrorItemFrame);
            label = itemView.findViewById(ResourceIds.mirrorItemName);
            itemView.setOnClickListener(this);
        }

        /**
         * Entries with number 0 show the built-in none icon and text; other entries load their
         * thumbnail through Glide with rounded corners and show the layout name.
         */
        public void bind(MirrorLayout layout) {
            this.item = layout;
            if (layout.getNumber() == 0) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setImageResource(DrawableIds.noneIcon);
                label.setText(activity.getText(StringIds.none));
            } else {
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // 5 dp corner radius converted to pixels for the thumbnail transform.
                RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(DimenUtils.dp2px(activity, 5.0F)));
                Glide.with(activity).load(item.getThumbPath()).apply(requestOptions).into(icon);
                label.setText(layout.getName());
            }
            updateSelection();
        }


        /**
         * The border shows only when this row's layout equals selected2D, so after refreshChecked
         * exactly the rows matching the selection carry it.
         */
        public void updateSelection() {
            frame.setForeground(selected2D.equals(item) ? selectedDrawable : null);
        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already selected is ignored, so the preview is not reapplied
            // and no overlay is reloaded.
            if (selected2D.equals(item)) {
                return;
            }
            selected2D = item;
            showPreview(selected2D);
            // All rows are refreshed, so the old row loses its border and the new row gains it.
            adapter2D.refreshChecked();
        }
    }

    /**
     * Adapter for the 3D row list, working like the 2D adapter but over list3D and with its own
     * holder type.
     */
    private class ThreeDAdapter extends RecyclerView.Adapter<ThreeDHolder> {
        private List<MirrorLayout> items;
        private LayoutInflater inflater;
        public ThreeDAdapter(Activity activity, List<MirrorLayout> items) {
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        /**
         * Same "check" payload refresh as in the 2D adapter, picked up by the payload overload
         * below.
         */
        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @NonNull
        @Override
        public ThreeDHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThreeDHolder(inflater.inflate(LayoutIds.itemMirror, parent, false));
        }


        @Override
        public void onBindViewHolder(@NonNull ThreeDHolder holder, int position) {
            holder.bind(items.get(position));
        }


        @Override
        public void onBindViewHolder(@NonNull ThreeDHolder holder, int position, @NonNull List<Object> payloads) {
            // Empty payloads trigger a full bind through the base implementation; a payload only
            // updates the selection border.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection();
            }
        }
    }

    /**
     * Row holder for the 3D list; its selection checks and click handling use selected3D and
     * adapter3D instead of the 2D state.
     */
    private class ThreeDHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private FrameLayout frame;
        private TextView label;
        private MirrorLayout item;

        public ThreeDHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds.mirrorItemImage);
            frame = itemView.findViewById(ResourceIds.mirrorItemFrame);
            label = itemView.findViewById(ResourceIds.mirrorItemName);
            itemView.setOnClickListener(this);
        }

        /**
         * Same binding rules as the 2D rows: number 0 gets the none icon and text, others get a
         * rounded thumbnail and the layout name.
         */
        public void bind(MirrorLayout layout) {
            this.item = layout;
            if (layout.getNumber() == 0) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setImageResource(DrawableIds.noneIcon);
                label.setText(activity.getText(StringIds.none));
            } else {
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(DimenUtils.dp2px(activity, 5.0F)));
                Glide.with(activity).load(item.getThumbPath()).apply(requestOptions).into(icon);
                label.setText(layout.getName());
            }
            updateSelection();
        }


        /**
         * The border shows only when this row's layout equals selected3D.
         */
        public void updateSelection() {
            frame.setForeground(selected3D.equals(item) ? selectedDrawable : null);
        }

        @Override
        public void onClick(View v) {
            // Repeat taps on the selected 3D row are ignored, as in the 2D list.
            if (selected3D.equals(item)) {
                return;
            }
            selected3D = item;
            showPreview(selected3D);
            adapter3D.refreshChecked();
        }
    }

    /**
     * Pager adapter over a fixed list of prebuilt page views, with each view serving as its own
     * page key.
     */
    private static class MirrorPagerAdapter extends PagerAdapter {
        private List<View> pages;

        public MirrorPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The stored view is added to the container and returned as the key, which
            // isViewFromObject then matches by identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view is only detached from the container; it stays in the list and is added
            // again when the page is instantiated once more.
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View v, @NonNull Object o) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return v == o;
        }
    }
}
