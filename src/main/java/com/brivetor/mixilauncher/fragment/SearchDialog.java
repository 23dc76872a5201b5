/*
 * Shows a titleless dialog with a keyword field and a search button; a click on the button passes
 * the field's text to the listener, if one is set, and then closes the dialog.
 */
package com.brivetor.mixilauncher.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.brivetor.mixilauncher.R;

/**
 * Asks for a keyword and hands it to the OnSearchListener when the search button is clicked.
 */
public class SearchDialog extends DialogFragment implements View.OnClickListener {

	private OnSearchListener listener = null;
	/**
	 * Set in onCreateView; onClick can rely on it because the button exists only once that view is
	 * made.
	 */
	private EditText keywordText = null;

	public interface OnSearchListener {
		public void onSearch(String keyword);
	}

	public void setOnSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_search, container, false);
		keywordText = (EditText) view.findViewById(R.id.keywordText);
		view.findViewById(R.id.searchBtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// An empty field is still passed on, as an empty string.
		if (listener != null) {
			listener.onSearch(keywordText.getText().toString());
		}
		// Closes the dialog whether or not a listener was set.
		dismiss();
	}
}
