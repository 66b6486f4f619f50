/*
 * Sends the terminal list to a remote API after the user confirms, then closes the screen or
 * reports why it could not. confirmar runs on the main thread and shows a confirmation dialog only
 * when at least one terminal has the INATIVO status. Accepting the dialog starts desativarInativos
 * on the IO dispatcher, which posts the whole list with the bearer token. It then switches back to
 * the main thread to call closeScreen or show a toast. The API URL is read only when
 * retrofitClient is first used, so isDevBuild and the URL preference must be set before endpoint
 * is first accessed.
 */
package melbeTec.controleterminal.ui

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

import androidx.lifecycle.ViewModel

import br.com.syrotix.genericmodel.R

import futura.android.application.br.ApplicationContext

import melbeTec.controleterminal.Endpoint
import melbeTec.controleterminal.NetworkUtils
import melbeTec.controleterminal.Terminais

import futura.android.util.br.FuncoesUteis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TerminalControleViewModel : ViewModel() {

    var closeScreen: (() -> Unit)? = null

    var tokenBearer = ""
    var isDevBuild: Boolean = false

    var terminais: List<Terminais>? = arrayListOf()

    /**
     * Rereads the preference on every access; an empty value falls back to the dev or production
     * URL depending on isDevBuild.
     */
    private val urlApiUtil
        get() = FuncoesUteis.getStringSharedpreferences(NetworkUtils.PREF_URL_API_UTIL).ifEmpty {
            if (isDevBuild)
                "http://dev-api.example"
            else
                "https://util-api.example"
        }

    /**
     * Lazy, so the URL seen on first use stays fixed for this ViewModel's lifetime.
     */
    private val retrofitClient by lazy { NetworkUtils.getRetrofitInstance(urlApiUtil)  }

    internal val endpoint : Endpoint by lazy { retrofitClient.create(Endpoint::class.java) }

    fun confirmar(context : Context) {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                var inativo = false
                var qtdInativos = 0
                terminais!!.forEach {
                    // Compares the raw status with the enum ordinal, so stored status codes must
                    // follow TerminalStatus declaration order.
                    if (it.status == TerminalStatus.INATIVO.ordinal) {
                        inativo = true
                        qtdInativos = 1
                    }
                }

                if(inativo) {
                    FuncoesUteis.Confirmacao(R.string.confirmar, R.string.terminal_confirmacao,
                        context, DialogInterface.OnClickListener { _, _ ->
                            CoroutineScope(Dispatchers.IO).launch {
                                desativarInativos()
                            }
                        }, null)
                }
            }
        }
    }

    /**
     * Saves the list with the terminals the user set INATIVO; once the API accepts it the screen
     * closes, otherwise it stays and says why.
     */
    private suspend fun desativarInativos() {
        val mensagem = try {
            // execute() blocks the calling thread, which is why this runs on the IO dispatcher.
            val resposta = endpoint.setDadosTerminais(terminais!!, tokenBearer).execute()
            // A null message means success; on failure it falls back from the body message to the
            // error body text to an empty string, so it is never null.
            if (resposta.body()?.sucesso == true) null
            else resposta.body()?.mensagem ?: resposta.errorBody()?.string() ?: ""
        } catch (e: Exception) {
            // Network or parsing errors take the same toast path as a refused save.
            e.message ?: ""
        }
        withContext(Dispatchers.Main) {
            if (mensagem == null) {
                closeScreen?.invoke()
            } else {
                val context = ApplicationContext.get()
                Toast.makeText(context, "${context.getString(R.string.terminais_nao_salvos)} $mensagem", Toast.LENGTH_LONG).show()
            }
        }
    }
}
