/*
 * Portrait tablet variant that stores tabs in the action bar's own tab navigation, so the
 * TabFragmentListener callbacks come from the action bar rather than from this class.
 */
package com.fenrovex.urc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.app.ActionBar;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.urc.R;

public class URCPortraitTabletActivity extends URCPortraitActivity {
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        setupTabs();
        
        showSplashOrMain();
    }
    
    @Override
    protected final ActionBar.Tab getTab(int position) {
        return getSupportActionBar().getTabAt(position);
    }

    @Override
    protected final void selectTab(ActionBar.Tab tab) {
        getSupportActionBar().selectTab(tab);
    }

    @Override
    protected final int getSelectedTabIndex() {
        return getSupportActionBar().getSelectedNavigationIndex();
    }

    @Override
    protected final void selectTabAt(final int index) {
        getSupportActionBar().setSelectedNavigationItem(index);
    }
    
    @Override
    protected final int getTabCount() {
        return getSupportActionBar().getNavigationItemCount();
    }
    
    @Override
    protected final void addTab(ActionBar.Tab tab) {
        // Adds without selecting, leaving selection to selectTabAt and selectTab in the base
        // class.
        getSupportActionBar().addTab(tab, false);
    }
    
    @Override
    protected final void removeAllTabs() {
        getSupportActionBar().removeAllTabs();
    }

    @Override
    public final void onContentRefreshed() {
        // Puts the splash image back on main_frame; showMainContent clears it again.
        findViewById(R.id.main_frame).setBackgroundResource(R.drawable.splash);
    }
    
    @Override
    public final void reloadContent() {
        // Flippable tablets start URCFlippableTabletActivity and finish this one; other tablets
        // just rebuild the main content.
        if (ApplicationBase.isFlippableTablet()) {
            startActivity(new Intent(this, URCFlippableTabletActivity.class));
            finish();
        }
        else {
            showMainContent();
        }
    }
}
