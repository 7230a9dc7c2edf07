/*
 * Feeds a ViewPager2 from a fragment list given by the test panel activity. Position n returns the
 * n-th list entry, and the item count is the list size.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evlaLin.mediation.test.TestPanelActivity;

import java.util.List;

public final class TestPagerAdapter extends FragmentStateAdapter {
    public final List<Fragment> fragments;

    public TestPagerAdapter(TestPanelActivity activity, List<Fragment> fragments) {
        super(activity);
        // The list is stored as passed, not copied.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public final Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getItemCount() {
        return fragments.size();
    }
}
