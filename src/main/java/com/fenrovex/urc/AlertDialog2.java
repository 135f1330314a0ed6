package com.fenrovex.urc;

/**
 * TODO
 */
public class AlertDialog2 {

	public enum AlertButton {
		POSITIVE, NEGATIVE
	}

	public interface AlertDialogListener {
		public void onButtonClicked(AlertButton button);
	}

	public static void show(int title, int message, int positive, int negative, AlertDialogListener listener) {
	}
}
