package futura.android.mensage.br;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.com.syrotix.gourmet.R;

/**
 * A message box with an OK button, titled and marked by the kind of message.
 */
public class MensagemView
{
  public enum MensageTipo
  {
    ERRO(R.string.mensagem_erro, android.R.drawable.ic_dialog_alert),
    AVISO(R.string.mensagem_aviso, android.R.drawable.ic_dialog_info);

    private final int mTitulo;
    private final int mIcone;

    MensageTipo(int titulo, int icone)
    {
      mTitulo = titulo;
      mIcone = icone;
    }
  }

  /** Told when the user presses OK. */
  public interface OnMensageClickOK
  {
    void OnClickOK();
  }

  public static void show(Context context, String mensagem, MensageTipo tipo) { show(context, mensagem, tipo, null); }

  public static void show(Context context, int mensagem, MensageTipo tipo) { show(context, context.getString(mensagem), tipo, null); }

  /** The box closes only through OK, so onOK always runs once it is shown. */
  public static void show(Context context, String mensagem, MensageTipo tipo, final OnMensageClickOK onOK)
  {
    new AlertDialog.Builder(context)
        .setTitle(tipo.mTitulo)
        .setIcon(tipo.mIcone)
        .setMessage(mensagem)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
            if (onOK != null)
              onOK.OnClickOK();
          }
        })
        .show();
  }
}
