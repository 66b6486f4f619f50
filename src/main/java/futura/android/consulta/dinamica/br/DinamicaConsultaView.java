package futura.android.consulta.dinamica.br;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import java.util.ArrayList;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;

/**
 * Lookup list: shows the rows of a query (its _id and one text column) and hands the chosen
 * _id back, tagged with the id of the view that asked.
 */
public class DinamicaConsultaView
{
  public interface DinamicaConsultaResult
  {
    void OnResult(Object ReturnValue, Integer idTag);
  }

  /** sql selects _id and one text column, which the list shows. */
  public static void Show(Activity activity, String titulo, String sql, final Integer idTag, final DinamicaConsultaResult result)
  {
    final ArrayList<Integer> ids = new ArrayList<>();
    ArrayList<String> descricoes = new ArrayList<>();
    Cursor c = BaseDados.getInstance().select(sql, new String[0]);
    if (c != null)
    {
      do
      {
        ids.add(c.getInt(c.getColumnIndexOrThrow("_id")));
        descricoes.add(c.getString(c.getColumnIndexOrThrow("_id") == 0 ? 1 : 0));
      }
      while (c.moveToNext());
      c.close();
    }
    if (ids.isEmpty())
    {
      MensagemView.show(activity, titulo + ": nenhum registro encontrado", MensagemView.MensageTipo.AVISO);
      return;
    }
    new AlertDialog.Builder(activity)
        .setTitle(titulo)
        .setItems(descricoes.toArray(new String[0]), new DialogInterface.OnClickListener()
        {
          @Override public void onClick(DialogInterface dialog, int which)
          {
            result.OnResult(ids.get(which), idTag);
          }
        })
        .show();
  }
}
