/*
 * Shows a non-cancelable login dialog whose body switches between two inflated layouts. It checks
 * the typed values against the local sys_usuario and sys_usuario_modulo tables and hands the
 * loaded Usuario to ControleAcesso. mCodigoAcesso, flipped by the neutral button, chooses which
 * check the positive button runs. Every check reports failure by throwing, and the click handler
 * turns the exception into an error message while the dialog stays open.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModuloAcesso;
import melbeTec.model.geral.Usuario;

/**
 * The login with validation: user and password, or the user's access code (the second layout).
 * It closes only on a valid login of an active user who has the module; then ControleAcesso logs
 * the user in.
 */
public class LoginDialogGourmet {
    /**
     * Appended to each user lookup. A null status counts as 0, so only users whose status is 0 or
     * null can log in.
     */
    static final String USUARIO_ATIVO = " and coalesce(status, 0) = 0";

    /**
     * Starts false, so the dialog opens on the user-and-password layout. It lives on the instance,
     * so one LoginDialogGourmet keeps its mode between showings.
     */
    private boolean mCodigoAcesso;

    public void ShowLogin(final Activity activity, final int layoutLogin, final int layoutCodigoAcesso, final ModuloAcesso modulo) {
        final FrameLayout corpo = new FrameLayout(activity);
        LayoutInflater.from(activity).inflate(layoutLogin, corpo, true);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Login")
                .setView(corpo)
                .setCancelable(false)
                .setPositiveButton("Entrar", null)
                .setNeutralButton("Código de acesso", null)
                .show();
        // Buttons exist only after show(), so their listeners are set here. Setting them on the
        // button views, instead of through the builder, keeps a click from closing the dialog by
        // itself.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between user + password and the access code.
                mCodigoAcesso = !mCodigoAcesso;
                corpo.removeAllViews();
                LayoutInflater.from(activity).inflate(mCodigoAcesso ? layoutCodigoAcesso : layoutLogin, corpo, true);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setText(mCodigoAcesso ? "Usuário e senha" : "Código de acesso");
            }
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Fields are looked up on the dialog at each click because switching modes
                    // replaces the inflated views. A field absent from the current layout reads as
                    // empty text.
                    Usuario usuario = mCodigoAcesso
                            ? validarCodigo(texto(dialog, R.id.LoginDialog_etCodigoAcesso))
                            : validar(texto(dialog, R.id.LoginDialog_etUsuario), texto(dialog, R.id.LoginDialog_etSenha));
                    validarModulo(usuario, modulo);
                    // The dialog closes only after both the user check and the module check pass.
                    // If login itself throws, the error is still shown, but the dialog is already
                    // gone.
                    dialog.dismiss();
                    ControleAcesso.getInstance().login(usuario);
                } catch (Exception ex) {
                    MensagemView.show(activity, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                }
            }
        });
    }

    private static String texto(AlertDialog dialog, int id) {
        EditText campo = dialog.findViewById(id);
        return campo == null ? "" : campo.getText().toString().trim();
    }

    private static Usuario validar(String login, String senha) throws Exception {
        // The login matches whatever its case, while the password must match exactly. A stored
        // null password equals an empty typed one.
        Integer id = buscar("select _id from sys_usuario where upper(login) = upper(?) and coalesce(senha, '') = ?" + USUARIO_ATIVO, login, senha);
        if (id == null) throw new Exception("Usuário ou senha inválidos!");
        return carregar(id);
    }

    private static Usuario validarCodigo(String codigo) throws Exception {
        // An empty code is refused before any query runs.
        Integer id = codigo.isEmpty() ? null : buscar("select _id from sys_usuario where codigo_acesso = ?" + USUARIO_ATIVO, codigo);
        if (id == null) throw new Exception("Código de acesso inválido!");
        return carregar(id);
    }

    /** Refuses a user without the module (sys_usuario_modulo). */
    static void validarModulo(Usuario usuario, ModuloAcesso modulo) throws Exception {
        // Ids are bound as text. Any row pairing the user with the module's id grants access; none
        // throws with the module's description.
        if (buscar("select _id from sys_usuario_modulo where fk_sys_usuario = ? and fk_sys_modulo = ?",
                String.valueOf(usuario.getId()), String.valueOf(modulo.getId())) == null)
            throw new Exception("Usuário sem permissão de acesso ao " + modulo.getDescricao() + "!");
    }

    static Usuario carregar(Integer id) {
        Usuario usuario = new Usuario();
        usuario.LoadDB(id);
        return usuario;
    }

    private static Integer buscar(String sql, String... args) {
        Cursor cursor = BaseDados.getInstance().select(sql, args);
        if (cursor == null) return null;
        // Column 0 is read from the row the cursor is on, so when several users match, the first
        // row returned decides. A null cursor means no match.
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }
}
