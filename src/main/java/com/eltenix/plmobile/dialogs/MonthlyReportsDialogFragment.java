/*
 * Shows the periods of a list of monthly reports and passes the chosen index to a listener.
 * Callers supply the periods with setMonthlyReports and a listener with setListener before the
 * dialog is built. onSaveInstanceState writes the periods and the selection to the bundle, so a
 * recreated dialog lists the same items. The listener falls back to a shared no-op object, so the
 * click handlers never call through null.
 */
package com.eltenix.plmobile.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.application.PLApplication;

import java.util.List;

/**
 * Dialog que mostra a tela de Relatorios Mensais
 */
public class MonthlyReportsDialogFragment extends DialogFragment {

	/**
	 * Interface que define os callbacks
	 */
	public interface OnClickOptionsListener {
		void onDialogPositiveClick(DialogFragment dialog, int option);
		void onDialogNegativeClick(DialogFragment dialog);
	}

	/**
	 * Shared no-op listener, used until setListener receives a non-null listener, and again
	 * whenever it receives null.
	 */
	private static OnClickOptionsListener mDummyListener = new OnClickOptionsListener() {

		@Override
		public void onDialogPositiveClick(DialogFragment dialog, int option) {}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {}
	};

	/**
	 * Index of the last period picked; stays 0 until a click, a setter call or a restore changes
	 * it.
	 */
	private int selectedPosition = 0;
	private String[]periods = new String[0];
	private OnClickOptionsListener mListener = mDummyListener;

	public MonthlyReportsDialogFragment() {
	}

	/**
	 * Labels keep list order, so dialog row i matches monthlyReports.get(i). A null period leaves
	 * a null slot: three reports with the middle one null give {p0, null, p2}. A null list gives
	 * an empty dialog.
	 */
	public void setMonthlyReports(List<MonthlyReport> monthlyReports) {
		if (monthlyReports != null) {
			String[] periods = new String[monthlyReports.size()];
			for (int i = 0; i < monthlyReports.size(); i++) {
				MonthlyReport m = monthlyReports.get(i);
				String period = m.getPeriodString();
				if (period != null) {
					periods[i] = period;
				}
			}
			this.periods = periods;
		} else {
			this.periods = new String[]{};
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Google Analytics
		if (savedInstanceState == null) {
			// Logged only on first creation, so recreating after rotation is not counted as a new
			// screen view.
			try {
				Tracker t = PLApplication.getTracker();
				t.setScreenName("Períodos");
				t.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "Tracker", e);
			}
		}

		// Bundle values replace any set through the setters. A missing selectedPosition key keeps
		// the current value.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("periods")) {
				periods = savedInstanceState.getStringArray("periods");
			}
			selectedPosition = savedInstanceState.getInt("selectedPosition", selectedPosition);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.alert_select_period)
				.setItems(periods, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes periods, and therefore the report list given to
						// setMonthlyReports.
						selectedPosition = which;
						mListener.onDialogPositiveClick(MonthlyReportsDialogFragment.this, selectedPosition);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mListener.onDialogNegativeClick(MonthlyReportsDialogFragment.this);
					}
				});
		return builder.create();
	}

	public OnClickOptionsListener getListener() {
		return mListener;
	}

	public void setListener(OnClickOptionsListener listener) {
		if (listener != null) {
			mListener = listener;
		} else {
			mListener = mDummyListener;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match the ones read back in onCreateDialog.
		outState.putStringArray("periods", periods);
		outState.putInt("selectedPosition", selectedPosition);
		super.onSaveInstanceState(outState);
	}
}
