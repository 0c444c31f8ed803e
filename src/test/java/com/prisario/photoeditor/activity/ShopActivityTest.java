/*
 * Each test starts the local resource server stub, swaps in a direct executor and loads the
 * resource config, so downloads and config loading finish on the test thread before any assert.
 * open builds the shop through create, start and resume with a module and a start page, then
 * drains posted UI work. The tests read the tab layout, rebind a sticker row and run a group
 * download against it, call onGroupSelected from two entry modules, and watch the fullscreen
 * window flag across pause.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.collage.panel.TabPageTwoFragment;
import app.config.online.OnlineConfig;
import app.lib.editor.R;
import app.res.ResourceIds;
import stubs.resserver.ResourceServerSupport;

/** The shop screen against the local resource server: its tabs, and where a chosen group goes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopActivityTest {
    /**
     * Executor in place before the test; tearDown restores it so other tests keep their own.
     */
    private Executor previous;

    @Before
    public void setUp() throws Exception {
        ResourceServerSupport.setUp();
        previous = BackgroundExecutor.getExecutor();
        // With this, DownloadManager's fetch and finish run inline, while its listener callbacks
        // still wait on the main looper until idle.
        BackgroundExecutor.setExecutor(Runnable::run);
        OnlineConfig.loadResourceConfig();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(previous);
    }

    private ShopActivity open(int module, int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("key_open_module", module).putExtra("key_shop_open_pager", page);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    /** The sticker page's group list. */
    private RecyclerView stickerList(ShopActivity shop) {
        RecyclerView list = null;
        // Keeps the last matching fragment; the result is null if no sticker page fragment exists.
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabPageTwoFragment) {
                list = fragment.getView().findViewById(ResourceIds.recyclerView);
            }
        }
        return list;
    }

    @Test
    public void theTabsListTheServersGroups() {
        ShopActivity shop = open(1, 1);
        TabLayout tabs = shop.findViewById(R.id.tab_layout);
        assertEquals("templates, stickers, decorations, fonts, backgrounds, frames", 6, tabs.getTabCount());
        assertEquals(1, ((ViewPager2) shop.findViewById(R.id.view_pager2)).getCurrentItem());
        RecyclerView list = stickerList(shop);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertEquals(OnlineConfig.getResourceConfig().getStickers().size(), list.getAdapter().getItemCount());
    }

    @Test
    public void aRowRecycledToAnotherGroupIgnoresTheOldGroupsDownload() {
        RecyclerView list = stickerList(open(1, 1));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The row that listened for the first group now shows the second, not downloaded.
        list.getAdapter().bindViewHolder(row, 1);
        ResourceBean.GroupBean first = OnlineConfig.getResourceConfig().getStickers().get(0);
        List<String> urls = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean item : first.getDataList()) {
            // Built the same way DownloadManager builds a URL from a relative key: base URL plus
            // the item path.
            urls.add(DownloadPaths.baseUrl + item.getUrl());
        }
        // A null listener is ignored by addListener; the download and its finish run inline, and
        // the idle below delivers the posted callbacks.
        DownloadManager.downloadGroup(first.getGroup_name(), urls, DownloadManager.rootPath + "/Sticker/" + first.getGroup_name(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ButtonProgressView) row.itemView.findViewById(ResourceIds.progressButton)).getState());
    }

    @Test
    public void aChosenGroupGoesBackToTheEditorOrStartsThePhotoPicker() {
        ShopActivity fromEditor = open(1, 1);
        // Module 1 opens the shop from the editor: the choice comes back as a RESULT_OK intent
        // carrying the group path, and the shop finishes.
        fromEditor.onGroupSelected(1, "/groups/sticker1");
        ShadowActivity shadow = shadowOf(fromEditor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("/groups/sticker1", shadow.getResultIntent().getStringExtra("key_use_group"));
        assertTrue(fromEditor.isFinishing());

        // Module -1 opens it from home: the choice starts the photo picker and the shop stays
        // open.
        ShopActivity fromHome = open(-1, 1);
        fromHome.onGroupSelected(1, "/groups/sticker1");
        Intent picker = shadowOf(fromHome).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(!fromHome.isFinishing());
    }

    @Test
    public void theDecorationsPageTakesTheWholeScreenWhileItIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("key_open_module", 1).putExtra("key_shop_open_pager", 2).putExtra("key_shop_show_all_pager", false);
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Masks the flags so only the fullscreen bit is compared.
        assertEquals(fullScreen, controller.get().getWindow().getAttributes().flags & fullScreen);
        controller.pause();
        // Pausing the activity clears the fullscreen flag again.
        assertEquals(0, controller.get().getWindow().getAttributes().flags & fullScreen);
    }
}
