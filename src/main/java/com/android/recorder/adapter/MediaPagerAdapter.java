/*
 * Backs a ViewPager with a fixed, caller-supplied list of fragments and optional tab titles, one
 * page per fragment. Page titles fall back to each fragment's simple class name when no title list
 * is given. makeFragmentTag rebuilds the tag under which FragmentPagerAdapter attaches a page, so
 * an attached fragment can be found through the FragmentManager.
 */
package com.android.recorder.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.recorder.fragment.BaseFragment;
import com.lb.library.CollectionUtils;

import java.util.List;

/**
 * Fragment标签页适配器
 */
public class MediaPagerAdapter extends FragmentPagerAdapter
{

    private final List<BaseFragment> fragments;

    private final List<String> titles;

    public MediaPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments, List<String> titles)
    {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state and off-screen pages stay started.
        super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount()
    {
        return CollectionUtils.size(fragments);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // A non-null titles list must be at least as long as fragments, because the same position
        // indexes both.
        if(titles == null)
        {
            return fragments.get(position).getClass().getSimpleName();
        }
        else
        {
            return titles.get(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    public String makeFragmentTag(int containerId, int position)
    {
        // Matches FragmentPagerAdapter's own tag format. getItemId defaults to the position, so
        // container id 2131 with position 0 gives "android:switcher:2131:0".
        return "android:switcher:" + containerId + ":" + getItemId(position);
    }
}
