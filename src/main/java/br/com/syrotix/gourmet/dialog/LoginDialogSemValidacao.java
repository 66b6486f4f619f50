/*
 * Lists by name the users linked to the given module and logs in the one tapped, without asking a
 * password. The query fills the id and name lists row by row, so the position tapped in the dialog
 * is also the position of that user's id, which LoginDialogGourmet.carregar loads for
 * ControleAcesso.login.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import futura.android.basedados.br.BaseDados;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModuloAcesso;

import java.util.ArrayList;
import java.util.List;

/**
 * The login without validation: the active users who have the module are listed and the one picked
 * is logged in, with no password.
 */
public class LoginDialogSemValidacao {

    public void ShowLogin(Activity activity, ModuloAcesso modulo) {
        final List<Integer> ids = new ArrayList<>();
        List<String> nomes = new ArrayList<>();
        // The exists subquery keeps a user only when a sys_usuario_modulo row ties them to the
        // module; LoginDialogGourmet.USUARIO_ATIVO is appended as a further condition.
        Cursor cursor = BaseDados.getInstance().select("select u._id, u.nome from sys_usuario u where exists (select 1 from sys_usuario_modulo m"
                + " where m.fk_sys_usuario = u._id and m.fk_sys_modulo = ?)" + LoginDialogGourmet.USUARIO_ATIVO + " order by u.nome",
                new String[]{String.valueOf(modulo.getId())});
        if (cursor != null) {
            // The do/while reads the current row before moving, so it takes the cursor as already
            // standing on its first row; a null cursor leaves both lists empty.
            do {
                ids.add(cursor.getInt(0));
                nomes.add(cursor.getString(1));
            } while (cursor.moveToNext());
            cursor.close();
        }
        // Not cancelable and with no buttons, the dialog closes only by picking a user.
        new AlertDialog.Builder(activity)
                .setTitle("Usuário")
                .setCancelable(false)
                .setItems(nomes.toArray(new String[0]), (dialog, which) -> ControleAcesso.getInstance().login(LoginDialogGourmet.carregar(ids.get(which))))
                .show();
    }
}
