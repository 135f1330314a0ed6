/*
 * Subclasses the platform SearchView and accepts ISearchView listeners. It wraps each one in the
 * matching platform listener, which forwards every callback and returns its result. SearchView's
 * own public methods of the same signatures meet the other ISearchView methods.
 */
package com.fenrovex.urc.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;

public class SearchViewImplHoneycomb extends SearchView implements ISearchView {
    public SearchViewImplHoneycomb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchViewImplHoneycomb(Context context) {
        super(context);
    }
    
    @Override
    public void setOnCloseListener(final ISearchView.OnCloseListener listener) {
        // Each call installs a new adapter, replacing whatever close listener the platform view
        // held.
        super.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return listener.onClose();
            }
            
        });
    }
    
    @Override
    public void setOnQueryTextListener(final ISearchView.OnQueryTextListener listener) {
        // Both callbacks go to the one listener, and its return values reach the platform view
        // unchanged.
        super.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }
            
            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }
    
    @Override
    public void setOnSuggestionListener(final ISearchView.OnSuggestionListener listener) {
        // Suggestion positions are forwarded as given.
        super.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return listener.onSuggestionSelect(position);
            }
            
            @Override
            public boolean onSuggestionClick(int position) {
                return listener.onSuggestionClick(position);
            }
            
        });
    }
}
