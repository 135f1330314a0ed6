/*
 * Declares the search widget calls the app makes, with its own close, query text and suggestion
 * listener types. The same calling code can then drive either a subclass of the platform
 * SearchView or a layout that opens a search dialog.
 */
package com.fenrovex.urc.search;

import android.app.SearchableInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CursorAdapter;

public interface ISearchView {
    public void setQueryHint(CharSequence hint);
    public void setIconifiedByDefault(boolean iconified);
    public void setOnSuggestionListener(final OnSuggestionListener listener);
    public void setIconified(boolean iconify);
    public void setMaxWidth(int maxpixels);
    public void setSearchableInfo(SearchableInfo searchable);
    public void setOnSearchClickListener(View.OnClickListener listener);
    public void setOnQueryTextFocusChangeListener(View.OnFocusChangeListener listener);
    public void setOnCloseListener(OnCloseListener listener);
    public void setQuery(CharSequence query, boolean submit);
    public CharSequence getQuery();
    public void setSubmitButtonEnabled(boolean submitButtonEnabled);
    public void setSuggestionsAdapter(CursorAdapter adapter);
    public CursorAdapter getSuggestionsAdapter();
    public void setOnQueryTextListener(OnQueryTextListener listener);
    public boolean isIconified();
    public boolean isQueryRefinementEnabled();
    public void setQueryRefinementEnabled(boolean enabled);
    public boolean isIconfiedByDefault();
    public boolean isSubmitButtonEnabled();
    /**
     * Has no public modifier, yet interface methods are implicitly public; View.onKeyDown
     * satisfies it in both implementing classes.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
    
    public interface OnCloseListener {
        public boolean onClose();
    }
    
    /**
     * SearchViewImplCompat calls only onQueryTextSubmit, passing the dialog's text.
     */
    public interface OnQueryTextListener {
        public boolean onQueryTextSubmit(String query);
        public boolean onQueryTextChange(String newText);
    }
    
    /**
     * SearchViewImplHoneycomb forwards positions unchanged from the platform widget.
     */
    public interface OnSuggestionListener {
        public boolean onSuggestionSelect(int position);
        public boolean onSuggestionClick(int position);
    }
}
