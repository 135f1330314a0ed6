package com.fenrovex.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * An ArrayAdapter whose rows are made from the builder's layout and bound by its bindView.
 */
public class ItemAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Says how a row looks: its layout resource, and how an item is bound to it.
	 */
	public static class Builder {
		protected final Context context_;
		protected int layoutResource_;

		public Builder(Context context) {
			context_ = context;
		}

		public void setLayoutResource(int layoutResource) {
			layoutResource_ = layoutResource;
		}

		public int getLayoutResource() {
			return layoutResource_;
		}

		/**
		 * Binds the item to the row view and returns the view to show.
		 */
		public View bindView(Object item, View reusedView) {
			return reusedView;
		}
	}

	protected final Builder builder_;

	public ItemAdapter(Context context, Builder builder) {
		super(context, builder.getLayoutResource());
		builder_ = builder;
	}

	@Override
	public View getView(int position, View reusedView, ViewGroup parent) {
		View view = reusedView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(builder_.getLayoutResource(), parent, false);
		}
		return builder_.bindView(getItem(position), view);
	}

	/**
	 * Drop-down rows use the builder's layout too.
	 */
	public void setDropDownEnabled() {
		setDropDownViewResource(builder_.getLayoutResource());
	}
}
