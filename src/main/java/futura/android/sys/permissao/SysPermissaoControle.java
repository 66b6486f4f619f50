package futura.android.sys.permissao;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks Android for the permissions a screen needs and tells whether all were granted. The
 * activity hands its onRequestPermissionsResult on to SetResult.
 */
public class SysPermissaoControle
{
  public static final int REQUEST_CODE = 7310;

  public interface OnPermissaoFinish
  {
    void OnSucesso();

    void OnErro();
  }

  private OnPermissaoFinish mListener;

  /** Reports success at once when every permission is already granted. */
  public void SolicitarPermissao(Activity activity, ArrayList<String> permissoes, OnPermissaoFinish listener)
  {
    mListener = listener;
    ArrayList<String> faltando = new ArrayList<>();
    for (String permissao : permissoes)
      if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED)
        faltando.add(permissao);
    if (faltando.isEmpty())
      listener.OnSucesso();
    else
      ActivityCompat.requestPermissions(activity, faltando.toArray(new String[0]), REQUEST_CODE);
  }

  public void SetResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode != REQUEST_CODE || mListener == null)
      return;
    boolean concedidas = grantResults.length > 0;
    for (int resultado : grantResults)
      concedidas &= resultado == PackageManager.PERMISSION_GRANTED;
    if (concedidas)
      mListener.OnSucesso();
    else
      mListener.OnErro();
  }
}
