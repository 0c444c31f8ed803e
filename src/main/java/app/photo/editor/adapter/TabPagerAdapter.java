/*
 * Builds the sticker tab pages for a ViewPager2. The first two positions get fixed fragments, and
 * every later position gets a ResourceGroupFragment for the group at the same index.
 */
package app.photo.editor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.prisario.photoeditor.entity.ResourceBean;

import app.collage.panel.CustomStickerFragment;
import app.collage.panel.ResourceGroupFragment;
import app.collage.panel.StickerTabFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentStateAdapter {

    private List<ResourceBean.GroupBean> groups;

    public TabPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<ResourceBean.GroupBean> groups) {
        super(fragmentActivity);
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        // The page count is the list size. Positions 0 and 1 use slots of that count without
        // reading their entries, so page i always matches list index i.
        return groups.size();
    }

    @NonNull
    @Override
    public Fragment createFragment(int i) {
        if (i == 0) {
            return new CustomStickerFragment();
        } else if (i == 1) {
            return new StickerTabFragment();
        } else {
            return ResourceGroupFragment.newInstance(groups.get(i));
        }
    }
}
