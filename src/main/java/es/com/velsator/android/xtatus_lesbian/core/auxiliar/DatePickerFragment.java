package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import es.com.velsator.android.xtatus_lesbian.core.activities.NewAccount;

import java.util.Calendar;

/**
 * Birth date picker of NewAccount. Opens at today's date; the chosen date (month 0-based) goes
 * back to NewAccount.date.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		((NewAccount) getActivity()).date(year, month, day);
	}
}
