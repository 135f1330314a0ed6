/*
 * show copies the resource ids and the listener into a new AlertFragment and shows it through the
 * current activity's support fragment manager under the tag alertDialog. onCreateDialog then
 * builds a platform AlertDialog from those ids, with the fragment as the click listener of both
 * buttons, and onClick maps the pressed button to an AlertButton.
 */
package com.fenrovex.urc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.BaseDialogFragment;

/**
 * A two-button alert on the current activity; the listener is told which button was pressed.
 */
public class AlertDialog2 {

	public enum AlertButton {
		POSITIVE, NEGATIVE
	}

	public interface AlertDialogListener {
		public void onButtonClicked(AlertButton button);
	}

	public static void show(int title, int message, int positive, int negative, AlertDialogListener listener) {
		AlertFragment dialog = new AlertFragment();
		dialog.title_ = title;
		dialog.message_ = message;
		dialog.positive_ = positive;
		dialog.negative_ = negative;
		dialog.listener_ = listener;
		// The current activity must be a FragmentActivity, or this cast throws.
		dialog.show(((FragmentActivity) ApplicationBase.getCurrentActivity()).getSupportFragmentManager(), "alertDialog");
	}

	public static class AlertFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {
		protected int title_;
		protected int message_;
		protected int positive_;
		protected int negative_;
		protected AlertDialogListener listener_;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setTitle(title_)
					.setMessage(message_)
					.setPositiveButton(positive_, this)
					.setNegativeButton(negative_, this)
					.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Any button other than the positive one, here only the negative button, maps to
			// NEGATIVE.
			listener_.onButtonClicked(which == DialogInterface.BUTTON_POSITIVE ? AlertButton.POSITIVE : AlertButton.NEGATIVE);
		}
	}
}
