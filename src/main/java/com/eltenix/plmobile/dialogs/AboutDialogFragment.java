package com.eltenix.plmobile.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.application.PLApplication;

/**
 * Dialog que mostra a tela de "Sobre"
 */
public class AboutDialogFragment extends DialogFragment
		implements View.OnClickListener {

	private static final String ARG_USERNAME = "username";

	/**
	 * The framework needs an empty public constructor to re-create the fragment, so any data must
	 * go through the arguments instead.
	 */
	public AboutDialogFragment() {
	}

	/**
	 * The user name goes into the arguments so it survives re-creation after a configuration
	 * change.
	 */
	public  static AboutDialogFragment newInstance(String userName) {
		AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_USERNAME, userName);
		aboutDialogFragment.setArguments(args);
		return aboutDialogFragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Google Analytics
		if (savedInstanceState == null) {
			// The screen hit is sent only on first creation, not on re-creation. Any failure,
			// including a null tracker, is logged and ignored.
			try {
				Tracker t = PLApplication.getTracker();
				t.setScreenName("Sobre");
				t.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "Tracker", e);
			}
		}

		// super builds a plain Dialog whose content comes from onCreateView. Cancelable lets back
		// or an outside tap close it even without the button.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.app_name);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * The system calls this to get the DialogFragment's layout, regardless
	 * of whether it's being displayed as a dialog or an embedded fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout to use as dialog or embedded fragment
		View view = inflater.inflate(R.layout.about_dialog, container, false);

		Bundle args = getArguments();
		// Without arguments, the user and version texts keep their layout values and the button
		// gets no listener.
		if (args != null) {
			String userName = args.getString(ARG_USERNAME);

			// User Name
			TextView textViewUserName = (TextView) view.findViewById(R.id.about_dialog_text_user_name);
			TextView textViewVersion = (TextView) view.findViewById(R.id.about_dialog_text_version);
			// A null user name shows as "Usuário: null".
			textViewUserName.setText("Usuário: " + userName);
			textViewVersion.setText("Versão: " + PLApplication.getAppVersionString());

			Button bt = (Button) view.findViewById(R.id.about_dialog_button);
			bt.setOnClickListener(this);
		}

		// Developed By Text View
		TextView developedByTextView = (TextView) view.findViewById(R.id.about_dialog_developed_by_text);
		developedByTextView.setText(Html.fromHtml("Desenvolvido por <a href=\"http://www.nimbusapps.example\">Nimbus Apps</a>"));
		// Without LinkMovementMethod, the link in the HTML text would render but not respond to
		// taps.
		developedByTextView.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

	// Faz o hookup dos botoes no dialog
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.about_dialog_button:
				// Dismiss the dialog when the user clicks the button.
				dismiss();
				break;
			default:
				break;
		}
	}
}
