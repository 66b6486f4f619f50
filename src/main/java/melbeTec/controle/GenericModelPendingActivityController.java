package melbeTec.controle;

import android.app.Activity;
import android.content.Intent;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModuloAcesso;

/**
 * Opens the screen the home screen was asked for before the login: its starting intent names it
 * under EXTRA_PENDING_ACTIVITY (class name); it opens, with the intent's extras, once the logged
 * user has the module the listener gives for it.
 */
public class GenericModelPendingActivityController {
    public static final String EXTRA_PENDING_ACTIVITY = "pending_activity";

    public interface Listener {
        /** The module that grants the screen; null when the screen needs none. */
        ModuloAcesso onGetModuloAcesso(Class pClass);
    }

    public static void startPendingActivity(Activity activity, Intent startingIntent, Listener listener) throws Exception {
        if (startingIntent == null || !startingIntent.hasExtra(EXTRA_PENDING_ACTIVITY)) return;
        Class<?> classe = Class.forName(startingIntent.getStringExtra(EXTRA_PENDING_ACTIVITY));
        // Taken once: a later login or resume does not open it again.
        startingIntent.removeExtra(EXTRA_PENDING_ACTIVITY);
        ModuloAcesso modulo = listener.onGetModuloAcesso(classe);
        if (modulo != null && !ControleAcesso.getInstance().permicao(modulo))
            throw new Exception("Usuário sem permissão para acessar " + modulo.getDescricao() + "!");
        activity.startActivity(new Intent(activity, classe).putExtras(startingIntent));
    }
}
