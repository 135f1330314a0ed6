/*
 * Shared base for the portrait activities, building a guide tab and a devices tab, each bound to a
 * TabFragmentListener that creates its screen lazily, attaches it into main_frame on select and
 * detaches it on unselect. Where tabs are stored and how they are selected is left to subclasses
 * through the abstract methods at the end. While options menus are disabled, the tabs and selected
 * index are parked in tabs and savedTabIndex under tabLock, and enableOptionsMenus restores them.
 * showMainContent either rebuilds the tabs and reselects one, or shows the setup screen when the
 * account is missing or its setup is unfinished.
 */
package com.fenrovex.urc.activity;

import android.os.Bundle;
import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenrovex.base.BaseScreen;
import com.fenrovex.base.FragmentFactory;
import com.fenrovex.base.Logger;
import com.fenrovex.urc.R;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.account.setup.SetupFragment;
import com.fenrovex.urc.epg.data.EpgData;
import com.fenrovex.urc.epg.showcard.DetailFragment;
import com.fenrovex.urc.epg.guide.GuideFragment;
import com.fenrovex.urc.remote.DevicesFragment;

public abstract class URCPortraitActivity extends URCActivityBase {
    private static final String TAG = URCPortraitActivity.class.getName();
    
    /**
     * Only reassigned when setupTabs builds the guide tab, so after a rebuild with location ready
     * guideTab still holds the earlier listener, or null.
     */
    protected URCPortraitActivity.TabFragmentListener guideTab;
    protected URCPortraitActivity.TabFragmentListener devicesTab;

    protected final class TabFragmentListener implements ActionBar.TabListener {
        /**
         * Created on first selection and kept across detach and attach; removeFragment clears it.
         */
        protected FragmentFactory fragment;
        protected final Class<? extends BaseScreen> fragmentClass;
        /**
         * Fragment manager tag given to the fragment when it is first added.
         */
        protected final String tag;
        
        public TabFragmentListener(final String tag, final Class<? extends BaseScreen> fragmentClazz) {
            this.tag = tag;
            fragmentClass = fragmentClazz;
        }
        
        @Override
        public final void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ignored) {
            // Detach keeps the fragment instance, so the next onTabSelected attaches it again
            // instead of adding a new one; a failing transaction is logged, not thrown.
            if (fragment != null) {
                try {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.detach(fragment);
                    ft.commitAllowingStateLoss();
                }
                catch (Exception e) {
                    Logger.warn(TAG, "Tried to remove fragment that is not running", e);
                }
            }
        }

        @Override
        public final void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ignored) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            
            if (fragment == null) {
                fragment = FragmentFactory.newInstance(fragmentClass);
            }
            // If the layout has no main_frame, nothing is committed, though the fragment is still
            // created and kept.
            if (findViewById(R.id.main_frame) != null) {
                clearBackStack();
                
                if (fragment instanceof FragmentFactory) {
                    fragment.prepareForDisplay();
                }
                
                // A fragment detached by onTabUnselected is attached again; a new one is added
                // into main_frame under this listener's tag.
                if (fragment.isDetached()) {
                    ft.attach(fragment);
                }
                else {
                    ft.add(R.id.main_frame, fragment, tag);
                }
                
                ft.commitAllowingStateLoss();
            }
        }

        @Override
        public final void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
            // Reselection only does work when the tab has no fragment yet, such as after
            // removeFragment.
            if (fragment == null) {
                onTabSelected(tab, ft);
            }
        }

        protected final FragmentFactory getFragment() {
            return fragment;
        }

        protected final void removeFragment() {
            // A detached fragment is removed from the manager too. The reference is cleared, so
            // the next selection creates a new one.
            if (fragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
            }

            fragment = null;
        }
    }
    
    protected ActionBar.Tab[] tabs;
    /**
     * Index to restore when enableOptionsMenus adds the parked tabs back; an out-of-range value
     * falls back to 0.
     */
    protected int savedTabIndex;
    /**
     * Guards tabs and savedTabIndex across setupTabs, disableOptionsMenus and enableOptionsMenus.
     */
    private Object tabLock = new Object();

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    protected final void setupTabs() {
        // Releases the fragments of the current tabs before removeAllTabs runs.
        for (int i = 0; i < getTabCount(); i++) {
            ActionBar.Tab existing = getTab(i);
            if (existing != null) {
                URCPortraitActivity.TabFragmentListener listener = (URCPortraitActivity.TabFragmentListener) existing.getTag();
                // removeFragment nulls the fragment, so the onTabUnselected that removeAllTabs may
                // fire afterwards finds nothing to detach.
                listener.removeFragment();
            }
        }
        removeAllTabs();

        ActionBar.Tab tab1 = null;
        // The guide tab exists only while location is not ready, so the result is two tabs or just
        // the devices tab.
        if (!isLocationReady()) {
            guideTab = new URCPortraitActivity.TabFragmentListener("guideFragment", GuideFragment.class);
            tab1 = getSupportActionBar().newTab()
                    .setText(R.string.tab_guide)
                    .setTabListener(guideTab).setTag(guideTab);
            // With options menus disabled the tabs are built but not added; they are parked below
            // for enableOptionsMenus.
            if (optionsMenuEnabled) {
                addTab(tab1);
            }
        }
        
        devicesTab = new URCPortraitActivity.TabFragmentListener("devicesFragment", DevicesFragment.class);
        ActionBar.Tab tab2 = getSupportActionBar().newTab()
                .setText(R.string.tab_devices)
                .setTabListener(devicesTab).setTag(devicesTab);
        if (optionsMenuEnabled) {
            addTab(tab2);
        }

        if (!optionsMenuEnabled) {
            synchronized (tabLock) {
                // Restoring starts at the first tab, which is the guide tab when it exists.
                savedTabIndex = 0;
    
                if (tab1 != null) {
                    tabs = new ActionBar.Tab[] { tab1, tab2 };
                }
                else {
                    tabs = new ActionBar.Tab[] { tab2 };
                }
            }
        }
    }
    
    @Override
    public void showMainContent() {
        findViewById(R.id.main_frame).setBackgroundDrawable(null);

        // One transaction collects the splash removal and the setup screen and is committed at the
        // end; tab changes use their own transactions.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (AccountManager.getInstance().hasAccount() && AccountManager.getInstance().isSetupComplete()) {
            // Remove the splash screen, if it is visible
            Fragment splash = getSupportFragmentManager().findFragmentByTag("splashFragment");
            if (splash != null && splash.isVisible()) {
                ft.remove(splash);
            }

            // Read before setupTabs, whose removeAllTabs can reset the selection.
            int index = getSelectedTabIndex();

            setupTabs();

            if (optionsMenuEnabled) {
                // A saved index past the rebuilt tab count, e.g. index 1 after the guide tab is
                // dropped, falls back to the first tab.
                try {
                    if (index >= 0 && index < getTabCount() && getTab(index) != null) {
                        selectTab(getTab(index));
                    }
                    else if (getTab(0) != null){
                        selectTabAt(0);
                    }
                }
                catch (IndexOutOfBoundsException ignored) {}
            }
        }
        else {
            // Without an account or with setup unfinished, the setup screen replaces full_frame
            // and no tab is selected.
            ft.replace(R.id.full_frame,
                    FragmentFactory.newInstance(SetupFragment.class),
                    "setupFragment");
            
            // Remove the splash screen, if it is visible
            Fragment splash = getSupportFragmentManager().findFragmentByTag("splashFragment");
            if (splash != null && splash.isVisible()) {
                ft.remove(splash);
            }
        }

        ft.commitAllowingStateLoss();
    }
    
    @Override
    protected void disableOptionsMenus() {
        super.disableOptionsMenus();
        
        synchronized (tabLock) {
            int tabCount = getTabCount();
            // With no tabs, the earlier contents of tabs are left as they were and nothing is
            // removed.
            if (tabCount == 0) {
                return;
            }
            
            tabs = new ActionBar.Tab[tabCount];
            for (int i = 0; i < tabCount; i++) {
                tabs[i] = getTab(i);
            }
            
            // Saved before removeAllTabs, which in the phone activity resets the index to -1.
            savedTabIndex = getSelectedTabIndex();
        }

        removeAllTabs();
    }
    
    @Override
    protected void enableOptionsMenus() {
        synchronized (tabLock) {
            // Restores the parked tabs once; tabs is set to null either way, so a second call adds
            // nothing back.
            if (tabs != null && tabs.length > 0) {
                for (ActionBar.Tab tab : tabs) {
                    addTab(tab);
                }
                
                // Example: savedTabIndex 1 with only the devices tab restored gives a count of 1,
                // so tab 0 is selected.
                if (savedTabIndex >= 0 && savedTabIndex < getTabCount()) {
                    selectTabAt(savedTabIndex);
                }
                else {
                    selectTabAt(0);
                }
            }
            tabs = null;
        }
        super.enableOptionsMenus();
    }

    @Override
    public final void onEpgDataReady(EpgData epg) {
        Bundle b = new Bundle();
        b.putSerializable("show", epg);

        BaseScreen detail = new DetailFragment();
        // Requires the guide tab to be set up and its fragment created; the detail screen is shown
        // inside that fragment's screen container.
        detail.setContainer(guideTab.getFragment().getScreenContainer());
        detail.setExtras(b);

        detail.show(true);
    }
    
    /**
     * Subclasses decide where tabs live: the phone activity keeps its own list, and the tablet
     * activity uses action bar navigation.
     */
    protected abstract ActionBar.Tab getTab(int index);
    protected abstract void selectTab(ActionBar.Tab tab);
    protected abstract int getSelectedTabIndex();
    protected abstract void selectTabAt(int index);
    protected abstract int getTabCount();
    protected abstract void addTab(ActionBar.Tab tab);
    protected abstract void removeAllTabs();
}
