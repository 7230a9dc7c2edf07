/*
 * Feeds a ViewPager2 from a ready-made list of fragments, one page for each list entry in list
 * order.
 */
package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evlaLin.mediation.test.TestPanelActivity;

import java.util.List;

public final class TestPanelPagerAdapter extends FragmentStateAdapter {
    public final List items;

    public TestPanelPagerAdapter(TestPanelActivity activity, List fragments) {
        super(activity);
        items = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the stored object itself, so the list must hold Fragment instances, and a
        // position gets the same instance each time it is created.
        return (Fragment) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
