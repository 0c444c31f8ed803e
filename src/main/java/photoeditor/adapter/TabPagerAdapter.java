/*
 * Serves a fixed list of BasePanel2 pages with their tab titles to a pager; both lists are given
 * at construction and held as is.
 */
package photoeditor.adapter;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.base.BasePagerAdapter;
import com.prisario.photoeditor.base.BasePanel2;

import java.util.List;

public class TabPagerAdapter extends BasePagerAdapter {
    private List<BasePanel2> fragments; // fragment list
    private List<String> titles; // title list
    private AppCompatActivity activity; // current activity

    public TabPagerAdapter(AppCompatActivity activity, List<BasePanel2> fragments, List<String> titles) {
        this.activity = activity;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by the same index as pages, so the title list must be at least as
        // long as the page list; a null list gives no titles.
        return titles == null ? null : titles.get(position);
    }

    @Override
    public BasePanel2 getItem(int position) {
        return fragments.get(position);
    }
}
