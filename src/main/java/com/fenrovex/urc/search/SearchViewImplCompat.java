/*
 * Stands in for a search widget as a row holding a search icon. A click anywhere on the row shows
 * a dialog fragment with a text field, and pressing its search button hands the entered text to
 * the listener set through setOnQueryTextListener. Most other ISearchView methods are empty and
 * the getters return null or false, so no query, hint or adapter is kept. The click path needs the
 * current activity to be a FragmentActivity and the listener to be set before the search button is
 * pressed.
 */
package com.fenrovex.urc.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.BaseDialogFragment;
import com.fenrovex.misc.ActionClickView;
import com.fenrovex.urc.R;

public class SearchViewImplCompat extends LinearLayout implements ActionClickView, ISearchView {
    public SearchViewImplCompat(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed to the superclass.
        super(context, attrs);
        init();
    }

    public SearchViewImplCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchViewImplCompat(Context context) {
        super(context);
        init();
    }
    
    /**
     * Adds the icon stretched to the row's height and makes this view its own click listener, so
     * taps reach onClick.
     */
    public void init() {
        ImageView searchIcon = new ImageView(getContext());
        
        searchIcon.setImageResource(R.drawable.icn_search);
        addView(searchIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }
    

    @Override
    public void onClick(View v) {
        SearchDialog dialog = new SearchDialog();
        // The cast throws unless ApplicationBase.getCurrentActivity returns a FragmentActivity; a
        // new dialog is created on every click and shown under the tag dialogFragment.
        dialog.show(((FragmentActivity) ApplicationBase.getCurrentActivity()).getSupportFragmentManager(), "dialogFragment");
    }

    @Override
    public void setQueryHint(CharSequence hint) {
    }

    @Override
    public void setIconifiedByDefault(boolean iconified) {
    }

    @Override
    public void setOnSuggestionListener(OnSuggestionListener listener) {        
    }

    @Override
    public void setIconified(boolean iconify) {
    }

    @Override
    public void setMaxWidth(int maxpixels) {
    }

    @Override
    public void setSearchableInfo(SearchableInfo searchable) {
    }

    @Override
    public void setOnSearchClickListener(View.OnClickListener listener) {        
    }

    /**
     * Set by setOnQueryTextListener and read by the dialog's search button; it is the only state
     * this class keeps from the ISearchView setters.
     */
    protected ISearchView.OnQueryTextListener queryTextListener_;
    
    @Override
    public void setOnQueryTextFocusChangeListener(View.OnFocusChangeListener listener) {
    }

    @Override
    public void setOnCloseListener(OnCloseListener listener) {
    }

    @Override
    public void setQuery(CharSequence query, boolean submit) {
    }

    @Override
    public CharSequence getQuery() {
        // No query is stored, so callers always get null.
        return null;
    }

    @Override
    public void setSubmitButtonEnabled(boolean submitButtonEnabled) {        
    }

    @Override
    public void setSuggestionsAdapter(CursorAdapter adapter) {
    }

    @Override
    public CursorAdapter getSuggestionsAdapter() {
        return null;
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener_ = listener;
    }

    @Override
    public boolean isIconified() {
        return false;
    }

    @Override
    public boolean isQueryRefinementEnabled() {
        return false;
    }

    @Override
    public void setQueryRefinementEnabled(boolean enabled) {        
    }

    @Override
    public boolean isIconfiedByDefault() {
        return false;
    }

    @Override
    public boolean isSubmitButtonEnabled() {
        return false;
    }
    
    
    /**
     * Inner rather than static, so it reaches the enclosing view's context and queryTextListener_.
     */
    protected class SearchDialog extends BaseDialogFragment {
        public SearchDialog() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
                Context context = SearchViewImplCompat.this.getContext();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                // Inflated with no parent because AlertDialog.Builder.setView attaches it.
                final View layout = inflater.inflate(R.layout.epg_search_dialog, null);
                final EditText searchQuery = (EditText) layout.findViewById(R.id.search_query);
                    
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                
                builder.setTitle(R.string.epg_search_instructions);
                builder.setView(layout);
                
                builder.setPositiveButton(R.string.alert_dialog_search,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The text is read before dismissing and passed on as a plain String,
                            // even when empty.
                            String query = searchQuery.getText().toString();
                            dialog.dismiss();
                            queryTextListener_.onQueryTextSubmit(query);                            
                         }
                        }
                );

                builder.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel only closes the dialog; the listener is not called.
                            dialog.dismiss();
                         }
                        }
                );
                
                return builder.create();
        }
        
        @Override
        public void onStart() {
            // getDialog is available here because onCreateDialog has already run; the input mode
            // keeps the keyboard shown while the dialog is up.
            super.onStart();
            
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);        
        }
    }
}
