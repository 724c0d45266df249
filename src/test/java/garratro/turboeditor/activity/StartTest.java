/*
 * Launches ClientActivity and checks its first screen in two configurations: the default one and
 * the sw600dp tablet one. On a phone, the drawer starts open and a pager shows page 0, which holds
 * an EmptyRemoteFragment placeholder. The activity reports no remote fragment until an account
 * connects. On a tablet, the same placeholder sits in fragment_detail beside a LocalFragment, and
 * there is no pager. The local listing fills in asynchronously, so both tests poll with waitFor
 * until "Home" appears.
 */
package garratro.turboeditor.activity;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import garratro.turboeditor.R;
import garratro.turboeditor.fragment.EmptyRemoteFragment;
import garratro.turboeditor.fragment.LocalFragment;

import static garratro.turboeditor.TestApp.launch;
import static garratro.turboeditor.TestApp.texts;
import static garratro.turboeditor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start, on a phone (pager) and on a tablet (two panes).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void phoneShowsPagerWithEmptyRemotePageAndLocalPage() {
        final ClientActivity activity = launch();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((garratro.turboeditor.adapter.MyPagerAdapter) pager.getAdapter()).getRemoteFragment() instanceof EmptyRemoteFragment);
        // The placeholder in the pager does not count: getRemoteFragment stays null until a real
        // connection exists.
        assertNull(activity.getRemoteFragment());
        waitFor("local listing", () -> texts(activity.findViewById(R.id.pager)).contains("Home"));
        // The placeholder page's prompt text is read from the pager's texts once the local listing
        // has loaded.
        assertTrue(texts(activity.findViewById(R.id.pager)).contains("Select an account"));
        assertNotNull(activity.getLocalFragment());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsRemotePaneBesideLocalPane() {
        final ClientActivity activity = launch();
        // The sw600dp qualifier selects a layout without the pager id.
        assertNull(activity.findViewById(R.id.pager));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_detail) instanceof EmptyRemoteFragment);
        assertTrue(activity.getLocalFragment() instanceof LocalFragment);
        waitFor("local listing", () -> texts(activity.findViewById(R.id.fragment_upload)).contains("Home"));
    }
}
