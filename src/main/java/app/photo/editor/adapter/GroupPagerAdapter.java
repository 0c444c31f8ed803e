/*
 * Supplies a ViewPager2 with one StickerGroupFragment per sticker group, building each fragment on
 * demand from the group at that position.
 */
package app.photo.editor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.prisario.photoeditor.entity.ResourceBean;

import app.collage.panel.StickerGroupFragment;

import java.util.List;

public class GroupPagerAdapter extends FragmentStateAdapter {

    private List<ResourceBean.GroupBean> groups;

    public GroupPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<ResourceBean.GroupBean> groups) {
        super(fragmentActivity);
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so there are no pages and createFragment is never asked
        // for one.
        return groups == null ? 0 : groups.size();
    }

    @NonNull
    @Override
    public Fragment createFragment(int i) {
        return StickerGroupFragment.newInstance(groups.get(i));
    }
}
