/*
 * Builds a sliding panel of resource tabs: two fixed pages followed by one page per sticker group
 * from the online resource config. The constructor first builds the pager with only the two fixed
 * pages. refreshPages rebuilds the page list whenever remote groups arrive through onDataLoaded,
 * and currentPage keeps the selected page across rebuilds. Each rebuild creates a new adapter and
 * attaches a tab mediator that draws an icon per tab, caching remote group icons on disk. Clicks
 * either open the shop for the host editor type or hide the panel, and selectGroup jumps to a
 * remote group by name.
 */
package photoeditor.ui.panel;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.ImageLoader;

import app.photo.editor.R;
import app.config.online.OnlineConfig;
import app.photo.editor.adapter.TabPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourcePanel extends SlidePanel implements View.OnClickListener {
    private final TabLayout tabLayout;
    private final ViewPager2 viewPager;
    private View rootView;
    /**
     * Sticker groups from the online config; null until data is loaded or when no config is
     * available, in which case only the two fixed pages exist.
     */
    private List<ResourceBean.GroupBean> remoteGroups;
    /**
     * Selected pager index, kept across adapter rebuilds; starting at 1 makes the first build open
     * the second fixed tab, the one with the favorite icon.
     */
    private int currentPage = 1;
    /**
     * Pager data: indexes 0 and 1 are empty placeholder groups for the fixed tabs, and remote
     * groups start at index 2.
     */
    private List<ResourceBean.GroupBean> pageGroups = new ArrayList<>();

    public ResourcePanel(AppCompatActivity activity) {
        super(activity);
        this.rootView = activity.getLayoutInflater().inflate(R.layout.resource_panel, null);
        // Consuming every touch keeps taps on empty areas of the panel from reaching views beneath
        // it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(R.id.edit_resource_download).setOnClickListener(this);
        rootView.findViewById(R.id.panel_hide).setOnClickListener(this);

        tabLayout = (TabLayout) rootView.findViewById(R.id.resource_tab);
        viewPager = (ViewPager2) rootView.findViewById(R.id.resource_viewPager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Records the page on every change so the next refreshPages can restore it after
                // replacing the adapter.
                currentPage = position;
            }
        });
        // Builds the two fixed pages right away, so the panel is usable before any remote groups
        // are known.
        refreshPages();
        init();
        OnlineConfig.loadResourceConfig();
    }

    @Override
    protected Object loadData(Object extra) {
        // Returns the sticker groups, or null when the online config is not available yet;
        // onDataLoaded treats null as no remote groups.
        ResourceBean resourceBean = OnlineConfig.getResourceConfig();
        if (resourceBean != null) {
            return resourceBean.getStickers();
        }
        return null;
    }

    @Override
    protected void onDataLoaded(Object extra, Object data) {
        // Unchecked cast: data is the list returned by loadData, possibly null.
        this.remoteGroups = (List<ResourceBean.GroupBean>) data;
        refreshPages();
    }

    public void refreshPages() {
        pageGroups.clear();
        // placeholders for the two fixed tabs before the remote groups
        pageGroups.add(new ResourceBean.GroupBean());
        pageGroups.add(new ResourceBean.GroupBean());
        if (remoteGroups != null) {
            pageGroups.addAll(remoteGroups);
        }
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(activity, pageGroups);
        viewPager.setAdapter(pagerAdapter);
        // Without animation, so a rebuilt adapter reopens the previously selected page instead of
        // scrolling to it.
        viewPager.setCurrentItem(currentPage, false);
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View customView = LayoutInflater.from(activity).inflate(R.layout.tab_icon_layout, tab.view, false);
                ImageView iconView = (ImageView) customView.findViewById(R.id.tab_icon);
                if (position == 0) {
                    // Cancels any pending image load on this view so it cannot overwrite the fixed
                    // album icon.
                    ImageLoader.clear(activity, iconView);
                    iconView.setImageResource(R.drawable.ic_album_enable);
                } else if (position == 1) {
                    ImageLoader.loadImage(activity, R.drawable.ic_sticker_favorite, iconView);
                } else {
                    ResourceBean.GroupBean groupBean = pageGroups.get(position);
                    // The cache file name is the hash code of the icon URL appended to localDir,
                    // e.g. a hash of 48690 gives localDir + "48690"; a negative hash keeps its
                    // minus sign.
                    String bgCachePath = DownloadPaths.localDir + groupBean.getGroup_bg_url().hashCode();
                    if (new File(bgCachePath).exists()) {
                        ImageLoader.loadImage(activity, bgCachePath, iconView);
                    } else {
                        // Shows the remote icon now and downloads it to the cache path, so later
                        // rebuilds load the local file instead.
                        ImageLoader.loadImage(activity, DownloadPaths.baseUrl + groupBean.getGroup_bg_url(), iconView);
                        DownloadManager.startDownload(DownloadPaths.baseUrl + groupBean.getGroup_bg_url(),
                                bgCachePath, true, null);
                    }
                }
                tab.setCustomView(customView);
            }
        }).attach();
    }

    public void init() {
        startLoad();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each host editor type opens the shop with its own first argument; any other host ignores
        // the click.
        if (id == R.id.edit_resource_download) {
            if (this.activity instanceof PhotoEditorActivity) {
                ShopActivity.openFromActivity(this.activity, 0, 1, false, 33);
            } else if (this.activity instanceof CollageActivity) {
                ShopActivity.openFromActivity(this.activity, 1, 1, false, 33);
            } else if (this.activity instanceof FreestyleActivity) {
                ShopActivity.openFromActivity(this.activity, 2, 1, false, 33);
            } else if (this.activity instanceof TemplateActivity) {
                ShopActivity.openFromActivity(this.activity, 5, 1, false, 33);
            }
        } else if (id == R.id.panel_hide) {
            hide(true);
        }
    }

    /**
     * Jumps to the first remote group whose name equals groupName, offset by the two fixed pages:
     * the group at index 2 of remoteGroups becomes page 4. With no match, or before groups are
     * loaded, the page stays unchanged.
     */
    public void selectGroup(String groupName) {
        if (remoteGroups != null) {
            for (ResourceBean.GroupBean groupBean : remoteGroups) {
                if (groupBean.getGroup_name().equals(groupName)) {
                    // the two fixed tabs come before the remote groups
                    viewPager.setCurrentItem(remoteGroups.indexOf(groupBean) + 2);
                    return;
                }
            }
        }
    }

    /**
     * Shows the panel, then either adds rootView to the container or only raises it when it is
     * already a child; addView throws if rootView already has a parent, so fromBottom true belongs
     * only to the first display.
     */
    public void showInContainer(boolean animate, boolean fromBottom) {
        super.show(animate);
        FrameLayout container = this.container;
        if (fromBottom) {
            container.addView(rootView);
        } else {
            container.bringChildToFront(rootView);
        }
    }
}
