/*
 * Opens the platform date dialog on the given day and passes the day the user confirms to the
 * listener as a Date.
 */
package futura.android.consulta.dinamica.br;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker: opens on the given day (month 0-based) and hands back the chosen date.
 */
public class DataConsultaView
{
  public interface onResultDate
  {
    void OnSetDate(Date value);
  }

  public void Show(Activity activity, int ano, int mes, int dia, final onResultDate listener)
  {
    new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener()
    {
      @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
      {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time that getInstance filled in, so the Date is midnight of the
        // chosen day and equal picks give equal Dates.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        listener.OnSetDate(calendar.getTime());
      }
    }, ano, mes, dia).show();
  }
}
