/*
 * Shows the Logger's kept lines joined by newlines in the shared text layout; the text is a
 * snapshot taken when the view is created and does not change as logging goes on.
 */
package com.fenrovex.urc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrovex.base.BaseScreen;
import com.fenrovex.base.Logger;

/**
 * The recent log lines, oldest first.
 */
public class ConsoleFragment extends BaseScreen {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.text_view, container, false);
		((TextView) view.findViewById(R.id.text)).setText(TextUtils.join("\n", Logger.getRecentLines()));
		return view;
	}
}
