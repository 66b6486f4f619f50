package melbeTec.controleterminal

import android.os.Build
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import br.com.syrotix.genericmodel.R

import futura.android.application.br.ApplicationContext
import futura.android.application.br.MobileApp

import melbeTec.controleterminal.ui.TerminalControleDialogFragment
import melbeTec.controleterminal.ui.TerminalControleViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

/**
 * Asks the licence API whether this terminal (SerialNumberManager.serial) may use the system of the
 * client servidorIdCliente: login, validarsistema, then registraterminal. When the client has no
 * free terminal left, the licensed terminals are shown in TerminalControleDialogFragment so the
 * user can set some INATIVO (or quit the app); any other refusal is said in a message.
 */
class ControleUsoTerminal(
    private val fragmentManager: FragmentManager,
    private val servidorIdCliente: String?,
    private val isDev: Boolean,
) {
    private val endpoint: Endpoint by lazy {
        TerminalControleViewModel().also { it.isDevBuild = isDev }.endpoint
    }

    fun validaUsoTerminal() {
        CoroutineScope(Dispatchers.IO).launch {
            val recusa = try {
                validar()
            } catch (e: Exception) {
                e.message ?: e.toString()
            }
            if (recusa != null) {
                withContext(Dispatchers.Main) {
                    val context = ApplicationContext.get()
                    Toast.makeText(context, "${context.getString(R.string.terminal_nao_liberado)} $recusa", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /** Null when the terminal may use the system or the terminal list is shown; else the refusal. */
    private suspend fun validar(): String? {
        val cliente = servidorIdCliente ?: ""
        val sistema = MobileApp.getInstance().sistemaID.toString()
        val serial = SerialNumberManager().serial

        val login = endpoint.setDadosLogin(cliente, serial).execute()
        val token = login.body()?.access_token ?: return recusa(login, null)
        val bearer = "Bearer $token"

        val dadosSistema = endpoint.getDadosSistema(cliente, sistema, bearer).execute()
        if (dadosSistema.body()?.liberado != true) {
            return recusa(dadosSistema, dadosSistema.body()?.mensagem)
        }

        val registro = endpoint.setDadosTerminal(TerminalControle(cliente, sistema, Build.MODEL, serial), bearer).execute()
        if (registro.body()?.sucesso == true) {
            return null
        }

        // No free licence: the user chooses which terminals leave so this one can enter.
        val terminais = endpoint.getListaTerminais(cliente, sistema, bearer).execute().body()?.terminais
        if (terminais.isNullOrEmpty()) {
            return recusa(registro, registro.body()?.mensagem)
        }
        withContext(Dispatchers.Main) {
            TerminalControleDialogFragment.newInstance(terminais, bearer, isDev)
                .show(fragmentManager, TerminalControleDialogFragment::class.java.simpleName)
        }
        return null
    }

    private fun recusa(resposta: Response<*>, mensagem: String?): String =
        mensagem ?: resposta.errorBody()?.string() ?: resposta.code().toString()
}
