/*
 * Keeps the phone layout's tabs in its own list instead of action bar tab navigation, and calls
 * each tab's TabFragmentListener itself when the selection changes. An image in a custom action
 * bar view flips between the first two tabs, and its drawable level is set to the selected index.
 * The base class builds tabs through addTab and removeAllTabs and selects through selectTabAt, so
 * phoneTabs and selectedTabIndex hold all the tab state here.
 */
package com.fenrovex.urc.activity;

import android.os.Bundle;
import android.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrovex.urc.R;

import java.util.ArrayList;

public class URCPhoneActivity extends URCPortraitActivity {
    protected final ArrayList<ActionBar.Tab> phoneTabs = new ArrayList<ActionBar.Tab>();
    /**
     * -1 means no tab is selected; removeAllTabs resets to it, and out-of-range values select
     * nothing.
     */
    protected int selectedTabIndex = -1;
    
    
    /**
     * Created in onCreate after super.onCreate returns, so it is null for any call that arrives
     * before that.
     */
    protected ImageView toggleView;
    
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        
        LinearLayout actionBarView = new LinearLayout(this);
        // Must exist before showSplashOrMain runs, because selectTabAt sets its image level
        // without a null check.
        toggleView = new ImageView(this);
        toggleView.setImageResource(R.drawable.btn_togglemode);
        actionBarView.addView(toggleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        actionBarView.setGravity(Gravity.LEFT);
        actionBar.setCustomView(actionBarView);
        
        setupTabs();
        
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only indices 0 and 1 toggle; any other index, including -1, ignores the tap.
                if (selectedTabIndex == 0) {
                    selectTabAt(1);
                }
                else if (selectedTabIndex == 1) {
                    selectTabAt(0);
                }
            }
        });

        showSplashOrMain();
    }
    
    @Override
    public final void showMainContent() {
        super.showMainContent();
        
        // Hidden when location is ready, because setupTabs then builds only the devices tab and
        // there is nothing to switch to.
        if (!optionsMenuEnabled || isLocationReady()) {
            toggleView.setVisibility(View.INVISIBLE);
        }
        else {
            toggleView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected final void disableOptionsMenus() {
        super.disableOptionsMenus();
        
        if (toggleView != null) {
            toggleView.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected final void enableOptionsMenus() {
        super.enableOptionsMenus();
        
        if (toggleView != null) {
            // If no location, show toggle
            if (!isLocationReady()) {
                toggleView.setVisibility(View.VISIBLE);
            }
        }
    }

    
    @Override
    protected final ActionBar.Tab getTab(int position) {
        return phoneTabs.get(position);
    }

    @Override
    protected final void selectTab(ActionBar.Tab tab) {
        // indexOf gives -1 for a tab not in the list, which unselects the current tab and selects
        // none.
        selectTabAt(phoneTabs.indexOf(tab));
    }

    @Override
    protected final int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    @Override
    protected final void selectTabAt(final int index) {
        // Selecting the index that is already selected only calls onTabReselected, which builds
        // the fragment if the tab has none, and returns without unselecting anything.
        if (selectedTabIndex == index && selectedTabIndex >= 0 && selectedTabIndex < phoneTabs.size()) {
            ActionBar.Tab reselectTab = phoneTabs.get(selectedTabIndex);
            if (reselectTab != null) {
                ((ActionBar.TabListener) reselectTab.getTag()).onTabReselected(reselectTab, null);
                return;
            }
        }

        final int oldIndex = selectedTabIndex;
        selectedTabIndex = index;

        toggleView.setImageLevel(selectedTabIndex);

        // The old tab's fragment is detached before the new one is attached; each listener gets a
        // null transaction and commits its own.
        if (oldIndex >= 0 && oldIndex < phoneTabs.size()) {
            ActionBar.Tab unselectTab = phoneTabs.get(oldIndex);
            if (unselectTab != null) {
                ((ActionBar.TabListener) unselectTab.getTag()).onTabUnselected(unselectTab, null);
            }
        }

        if (selectedTabIndex >= 0 && selectedTabIndex < phoneTabs.size()) {
            ActionBar.Tab selectTab = phoneTabs.get(selectedTabIndex);
            if (selectTab != null) {
                ((ActionBar.TabListener) selectTab.getTag()).onTabSelected(selectTab, null);
            }
        }
    }
    
    @Override
    protected final int getTabCount() {
        return phoneTabs.size();
    }
    
    @Override
    protected final void addTab(ActionBar.Tab tab) {
        // New tabs go at the end and are not selected; selection stays with selectTabAt.
        phoneTabs.add(tab);
    }
    
    @Override
    protected final void removeAllTabs() {
        ActionBar.Tab oldTab = null;
        // The current tab is unselected first, so its fragment is detached before the list drops
        // the tab.
        if (selectedTabIndex >= 0 && selectedTabIndex < phoneTabs.size()) {
            oldTab = phoneTabs.get(selectedTabIndex);
        }
        
        if (oldTab != null) {
            ((ActionBar.TabListener) oldTab.getTag()).onTabUnselected(oldTab, null);
        }
        
        phoneTabs.clear();
        selectedTabIndex = -1;
    }
}
