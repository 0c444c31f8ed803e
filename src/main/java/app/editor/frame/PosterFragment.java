/*
 * Shows the editor's source image inside a chosen poster frame and lets the user pick that frame
 * from template lists grouped into tabs. onViewCreated sizes the poster view and starts the
 * template load, and onDataLoaded then builds one ViewPager2 page and one tab per template type.
 * applyTemplate decodes the chosen frame image, sizes the view to that frame and draws the source
 * inside it. Save renders the poster off the main thread at screen width and hands the bitmap to
 * the activity. The fields are shared between these steps, so templateBean must be set before any
 * page is built and selectedTemplate must be set before a save can render.
 */
package app.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.view.EditFrameLayout;
import com.prisario.photoeditor.view.template.PosterView;
import com.lb.library.ScreenUtils;
import com.lb.library.thread.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.cache.CacheManager;
import app.collage.panel.TemplateFragment;
import app.config.online.OnlineConfig;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.config.event.TemplateAppliedEvent;
import app.config.event.TemplateLoadedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 海报模板处理
 */
public class PosterFragment extends BaseFragment implements View.OnClickListener {

    private PosterView posterView;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onViewCreated reads the source
     * bitmap from it.
     */
    private PhotoEditorActivity activity;
    private EditFrameLayout frameLayout;

    /**
     * Null until onDataLoaded runs, so the page and tab callbacks must not run before the adapter
     * is set.
     */
    private TemplateBean templateBean;
    /**
     * Stays null until applyTemplate runs; Save then closes the fragment without rendering.
     */
    private TemplateBean.Template selectedTemplate;
    private Bitmap sourceBitmap;

    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    /**
     * Collects every hot template that has exactly one location, gathered from each type's own
     * list in the order the types are listed.
     */
    private ArrayList<TemplateBean.Template> getHotTemplates() {
        ArrayList<TemplateBean.Template> hotTemplates = new ArrayList<>();
        for (TemplateBean.Type type : templateBean.getTypes()) {
            // The "Hot" type is skipped because getTemplatesByType("Hot") calls back into this
            // method, so including it would recurse without end.
            if (type.getType().equals("Hot")) {
                continue;
            }
            List<TemplateBean.Template> templates = getTemplatesByType(type.getType());
            for (TemplateBean.Template template : templates) {
                if (template.isHot() && template.getLocation().size() == 1) {
                    hotTemplates.add(template);
                }
            }
        }
        return hotTemplates;
    }

    /**
     * Filters the flat template list by type name, keeping only templates with exactly one
     * location; "Hot" is a virtual type built from the other types instead.
     */
    private ArrayList<TemplateBean.Template> getTemplatesByType(String type) {
        if (type.equals("Hot")) {
            return getHotTemplates();
        }
        ArrayList<TemplateBean.Template> templates = new ArrayList<>();
        for (TemplateBean.Template template : templateBean.getTemplates()) {
            if (template.getType().equals(type) && template.getLocation().size() == 1) {
                templates.add(template);
            }
        }
        return templates;
    }

    /**
     * Sizes the poster view to fit inside the frame layout while keeping the source bitmap's
     * aspect ratio.
     */
    private void updatePosterSize() {
        // Posted so that it runs after layout, when the frame layout reports real sizes rather
        // than zero.
        posterView.post(new Runnable() {
            @Override
            public void run() {
                posterView.setVisibility(View.VISIBLE);

                float vw = frameLayout.getWidth();
                float vh = frameLayout.getHeight();
                float viewRatio = vw / vh;
                float imageRatio = sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) posterView.getLayoutParams();
                // Example: frame 1080x1500 (ratio 0.72) and image 500x1000 (ratio 0.5) give height
                // 1500 and width 750; a 1000x1000 image (ratio 1.0) takes the other branch and
                // gives 1080x1080.
                if (viewRatio > imageRatio) {
                    // 高度填充，宽度按比例
                    layoutParams.height = frameLayout.getHeight();
                    layoutParams.width = (int) (frameLayout.getHeight() * imageRatio);
                } else {
                    layoutParams.width = frameLayout.getWidth();
                    layoutParams.height = (int) (frameLayout.getWidth() / imageRatio);
                }
                posterView.setLayoutParams(layoutParams);
                // Keeps whatever frame bitmap the view already holds, so resizing does not drop an
                // applied template.
                posterView.setSourceAndFrame(sourceBitmap, posterView.getFrameBitmap());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentPoster;
    }

    /**
     * Supplies the template config from OnlineConfig as the loaded data.
     */
    @Override
    protected Object loadData(Object arg) {
        return OnlineConfig.getTemplateConfig();
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        sourceBitmap = activity.getSourceBitmap();
        frameLayout = view.findViewById(ResourceIds.editFrameLayout);
        posterView = view.findViewById(ResourceIds.posterView);
        view.findViewById(ResourceIds.btnCancel).setOnClickListener(this);
        view.findViewById(ResourceIds.btnSave).setOnClickListener(this);

        // Sizes the view once now, and again each time the frame layout reports a new size.
        updatePosterSize();
        frameLayout.setOnViewSizeChangeListener(new EditFrameLayout.OnViewSizeChangeListener() {
            @Override
            public void onViewSizeChanged(int width, int height) {
                updatePosterSize();
            }
        });

        // Both views must be found before the load starts, because onDataLoaded attaches the
        // adapter and the tab mediator to them.
        tabLayout = view.findViewById(ResourceIds.tabLayout);
        viewPager = view.findViewById(ResourceIds.viewPager);

        // 加载模板数据
        onTemplateUpdate(null);
        // Asks OnlineConfig to load the template config; the subscriber below then restarts the
        // load when a TemplateLoadedEvent arrives.
        OnlineConfig.loadTemplateConfig();
    }

    /**
     * Runs the base fragment's load again, both at startup and on each template-loaded event.
     */
    @Subscribe
    public void onTemplateUpdate(TemplateLoadedEvent event) {
        startLoad();
    }

    @Override
    protected boolean shouldRetainState() {
        return true;
    }

    /**
     * Reads the template bean from the second argument and returns early while that argument is
     * null.
     */
    @Override
    protected void onDataLoaded(Object data, Object old) {
        if (old == null) {
            return;
        }
        templateBean = (TemplateBean) old;
        // viewPager
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return templateBean.getTypes().size();
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return TemplateFragment
                        .newInstance(getTemplatesByType(templateBean.getTypes().get(position).getType()));
            }
        });
        // tabLayout
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Each tab gets an inflated custom view whose title is the localized name for the
                // type at the same position as its page.
                View customView = LayoutInflater.from(activity).inflate(LayoutIds.itemTemplateTab, tab.view, false);
                TextView textView = customView.findViewById(ResourceIds.tabTitle);
                String type = templateBean.getTypes().get(position).getType();
                textView.setText(FrameTypeUtils.getTypeName(activity, type));
                tab.setCustomView(customView);
            }
        }).attach();
    }

    /**
     * Returns null until a template has been applied.
     */
    public TemplateBean.Template getSelectedTemplate() {
        return selectedTemplate;
    }

    /**
     * Applies a template by decoding the image file named "frame" in the template's unzipped
     * folder on the calling thread.
     */
    public void applyTemplate(TemplateBean.Template template) {
        selectedTemplate = template;
        String path = template.getUnzipPath() + File.separator + "frame";
        Bitmap frameBitmap = BitmapFactory.decodeFile(path);
        float vw = frameLayout.getWidth();
        float vh = frameLayout.getHeight();
        float viewRatio = vw / vh;
        float imageRatio = frameBitmap.getWidth() / (float) frameBitmap.getHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) posterView.getLayoutParams();
        // Unlike updatePosterSize, this branch uses the frame image's aspect ratio, so the poster
        // view takes the frame's shape.
        if (viewRatio > imageRatio) {
            // 高度填充，宽度按比例
            layoutParams.height = frameLayout.getHeight();
            layoutParams.width = (int) (frameLayout.getHeight() * imageRatio);
        } else {
            layoutParams.width = frameLayout.getWidth();
            layoutParams.height = (int) (frameLayout.getWidth() / imageRatio);
        }
        posterView.setLayoutParams(layoutParams);
        posterView.setSourceAndFrame(sourceBitmap, frameBitmap);
        // Tells other subscribers that a template is now shown.
        EventBus.getDefault().post(new TemplateAppliedEvent());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity, otherwise this cast throws.
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.btnCancel) {
            closeFragment();
        } else if (id == ResourceIds.btnSave) {
            // With no template applied there is nothing to render, so the fragment closes without
            // changing the image.
            if (selectedTemplate == null) {
                closeFragment();
                return;
            }
            activity.showLoading(true);
            // Rendering runs on the background executor; showLoading covers the wait.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    int width = ScreenUtils.getScreenWidth(activity);
                    // Example: screen width 1080 and poster view 720x960 give scale 1.5 and an
                    // output of 1080x1440.
                    float scale = width / (float) posterView.getWidth();
                    int height = (int) (posterView.getHeight() * scale);
                    Bitmap bitmap = posterView.renderBitmap(scale, width, height);
                    // Views and the activity's bitmap are updated back on the UI thread.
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
    }

    @Override
    public void onDestroyView() {
        // Clears the shared cache before the base class tears down the view.
        CacheManager.clear();
        super.onDestroyView();
    }
}
