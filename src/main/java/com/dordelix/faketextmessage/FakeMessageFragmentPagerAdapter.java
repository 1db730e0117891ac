package com.dordelix.faketextmessage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Serves a fixed array of fragments and matching page titles to a ViewPager by position. The page
 * count comes from the fragments array, so pageTitles must be at least as long or getPageTitle
 * throws for the last pages.
 */
public class FakeMessageFragmentPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;
    private String[] pageTitles;
    private String[] tags;

    public FakeMessageFragmentPagerAdapter(FragmentManager fragmentManager, Fragment[] fragments, String[] pageTitles) {
        super(fragmentManager);

        this.fragments = fragments;
        this.pageTitles = pageTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @androidx.annotation.Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }
    
    /**
     * Builds the tag FragmentPagerAdapter gives the fragments it adds,
     * "android:switcher:<viewpager id>:<position>", so callers can find the live fragment with
     * findFragmentByTag; it matches only when this adapter is set on the ViewPager with that id.
     */
    public String getTag(int position)
    {
    	return makeFragmentName(R.id.fake_message_fragment_viewpager, position);
    }
    
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

}
