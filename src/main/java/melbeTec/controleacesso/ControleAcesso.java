package melbeTec.controleacesso;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.geral.Usuario;

/**
 * The logged-in user and the access check of each module (sys_usuario_modulo rows).
 */
public class ControleAcesso {
    private static ControleAcesso sInstance;

    private Usuario mUserCurrent;
    private OnLoginListener mOnLogin;

    public interface OnLoginListener {
        void Onlogin(Usuario usuario);
    }

    public static synchronized ControleAcesso getInstance() {
        if (sInstance == null) {
            sInstance = new ControleAcesso();
        }
        return sInstance;
    }

    public void setOnLogin(OnLoginListener listener) {
        mOnLogin = listener;
    }

    /** Makes the user current and tells the login listener. */
    public void login(Usuario usuario) {
        mUserCurrent = usuario;
        if (mOnLogin != null) {
            mOnLogin.Onlogin(usuario);
        }
    }

    public void logout() {
        mUserCurrent = null;
    }

    public Usuario getUser_current() {
        return mUserCurrent;
    }

    /** Whether the parameters ask for user control (login). */
    public boolean isControla_user() {
        Integer controla = Parametros.getInstace().getControla_usuarioInteger();
        return controla != null && controla != ParametrosTipos.ControlaUsuarioTipo.NAO.ordinal();
    }

    /**
     * Without user control every module is allowed; with it, only the modules granted to the
     * current user.
     */
    public boolean permicao(ModuloAcesso modulo) {
        if (!isControla_user()) return true;
        if (mUserCurrent == null || modulo == null) return false;
        try {
            Cursor cursor = BaseDados.getInstance().select("select _id from sys_usuario_modulo where fk_sys_usuario = ? and fk_sys_modulo = ?",
                    new String[]{String.valueOf(mUserCurrent.getId()), String.valueOf(modulo.getId())});
            if (cursor == null) return false;
            cursor.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
