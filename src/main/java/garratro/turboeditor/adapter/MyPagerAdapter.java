package garratro.turboeditor.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The phone pager's two pages: 0 the remote fragment, 1 the local one. The fragments are added to
 * the pager through the activity's FragmentManager. When the pager gets a new adapter it calls
 * destroyItem for this one's pages, which removes their fragments.
 */
public class MyPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final Fragment remote;
    private final Fragment local;

    public MyPagerAdapter(Activity activity, Fragment remote, Fragment local) {
        this.activity = activity;
        this.remote = remote;
        this.local = local;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public Fragment getLocalFragment() {
        return local;
    }

    public Fragment getRemoteFragment() {
        return remote;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = position == 0 ? remote : local;
        activity.getFragmentManager().beginTransaction().add(container.getId(), fragment).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        activity.getFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
    }

    /**
     * Runs the adds and removes at once, so the pages' views exist when the pager matches them.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        activity.getFragmentManager().executePendingTransactions();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
