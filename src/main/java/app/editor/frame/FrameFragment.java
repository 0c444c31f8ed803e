/*
 * Lets the user put a frame around the activity's current bitmap and store the choice on the
 * activity. The preview is sized to fit its container each time that container changes size. The
 * frame catalogue loads on a background thread; the fragment closes if the load fails, or
 * otherwise builds one pager page and one tab per frame type. Apply stores the shown frame; the
 * download button opens the shop, and a frame returned from it is shown and its page selected.
 */
package app.editor.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.utils.FrameUtils;
import com.prisario.photoeditor.view.EditFrameLayout;
import com.prisario.photoeditor.view.editor.frame.FrameView;
import com.lb.library.thread.BackgroundExecutor;

import app.res.LayoutIds;
import app.res.ResourceIds;

import com.prisario.photoeditor.model.download.DownloadManager;
import app.config.event.FrameChangeEvent;
import org.greenrobot.eventbus.EventBus;

public class FrameFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Frame catalogue; null until the background load finishes, and the pager is only built once
     * it is non-null.
     */
    private FrameBean frameBean;
    private PhotoEditorActivity activity;

    private FrameView frameView;
    private EditFrameLayout frameLayout;
    private Bitmap bitmap;

    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    @Override
    protected int getLayoutId() {
        return LayoutIds.f_frame_fragment;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // onAttach has already stored the activity, so its current bitmap can be read here.
        bitmap = activity.getCurrentBitmap();
        frameLayout = (EditFrameLayout) view.findViewById(ResourceIds.frame_layout);
        frameView = (FrameView) view.findViewById(ResourceIds.frame_view);
        view.findViewById(ResourceIds.iv_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds.iv_apply).setOnClickListener(this);
        view.findViewById(ResourceIds.iv_download).setOnClickListener(this);
        tabLayout = view.findViewById(ResourceIds.tab_layout);
        viewPager = view.findViewById(ResourceIds.view_pager);

        // Called once now and again on each size change, because the preview has to be refitted
        // whenever the container is resized.
        updateFrameLayout();
        frameLayout.setOnViewSizeChangeListener(new EditFrameLayout.OnViewSizeChangeListener() {
            @Override
            public void onViewSizeChanged(int w, int h) {
                updateFrameLayout();
            }
        });
        activity.showLoading(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                frameBean = FrameUtils.loadFrameBean(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showLoading(false);
                        // A null catalogue closes the fragment; the isAdded check skips pager
                        // setup if the fragment was detached while loading.
                        if (frameBean == null) {
                            closeFragment();
                        } else if (isAdded()) {
                            setupPager();
                        }
                    }
                });
            }
        });
    }

    /**
     * The adapter must be set before the mediator attaches, since TabLayoutMediator needs the
     * ViewPager2 adapter to exist. Page and tab counts both come from the catalogue's type list.
     */
    private void setupPager() {
        viewPager.setAdapter(new FragmentStateAdapter(this) {

            @Override
            public int getItemCount() {
                return frameBean.getTypes().size();
            }

            @Override
            public Fragment createFragment(int position) {
                // Each page is the panel fragment from the collage package, given only the frames
                // of its position's type.
                return app.collage.panel.FrameFragment.newInstance(FrameUtils.getFramesByType(frameBean, frameBean.getTypes().get(position).getType()));
            }
        });

        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {

            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View custom = LayoutInflater.from(activity).inflate(LayoutIds.f_frame_tab_item, tab.view, false);
                TextView title = (TextView) custom.findViewById(ResourceIds.tab_text);
                title.setText(FrameTypeUtils.getTypeName(activity, frameBean.getTypes().get(position).getType()));
                tab.setCustomView(custom);
            }
        }).attach();

        // Opens on the page of the frame the activity already holds, if any.
        if (activity.getCurrentFrame() != null) selectFrame(activity.getCurrentFrame());
    }

    private void selectFrame(FrameBean.Frame frame) {
        if (frame == null) return;
        // A negative index means the frame's type was not found, and the current page is left as
        // it is.
        int position = FrameUtils.getTypeIndex(frameBean, frame);
        if (position >= 0) viewPager.setCurrentItem(position);
    }

    /**
     * Posted so the sizes are read after layout. Fits the bitmap's aspect inside frameLayout: with
     * a 1080x1920 layout (0.5625) and a 4000x3000 bitmap (1.333), the canvas is narrower, so
     * width=1080 and height=1080/1.333, about 810.
     */
    private void updateFrameLayout() {
        frameView.post(new Runnable() {
            @Override
            public void run() {
                float canvasRatio = (float) frameLayout.getWidth() / (float) frameLayout.getHeight();
                float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
                if (canvasRatio > bitmapRatio) {
                    params.height = frameLayout.getHeight();
                    params.width = (int) ((float) frameLayout.getHeight() * bitmapRatio);
                } else {
                    params.width = frameLayout.getWidth();
                    params.height = (int) ((float) frameLayout.getWidth() / bitmapRatio);
                }
                frameView.setLayoutParams(params);
                frameView.setImageBitmap(bitmap);
                // Reapplies the activity's stored frame, not the one being previewed, so a resize
                // shows the stored frame again.
                frameView.setFrame(activity.getCurrentFrame());
            }
        });
    }

    public FrameBean.Frame getFrame() {
        return frameView.getFrame();
    }

    /**
     * Posts a FrameChangeEvent on the default EventBus after updating the preview, so subscribers
     * learn of the change.
     */
    public void setFrame(FrameBean.Frame frame) {
        frameView.setFrame(frame);
        EventBus.getDefault().post(new FrameChangeEvent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 36 matches the shop request in onClick; selectFrame ignores a null frame.
        if (requestCode == 36 && Activity.RESULT_OK == resultCode) {
            if (frameView != null) {
                if (data != null) {
                    FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
                    setFrame(frame);
                    selectFrame(frame);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel is an empty branch on purpose, so it falls through to closeFragment without
        // storing anything; download returns and keeps the fragment open.
        if (id == ResourceIds.iv_cancel) {
        } else if (id == ResourceIds.iv_apply) {
            activity.setCurrentFrame(getFrame());
        } else if (id == ResourceIds.iv_download) {
            ShopActivity.openFromFragment(this, 0, 5, false, 36);
            return;
        } else {
            return;
        }
        closeFragment();
    }

    @Override
    public void onDestroyView() {
        DownloadManager.release();
        super.onDestroyView();
    }
}
