/*
 * Shows the terminals in a full-screen dialog where the user can switch each one's status, then
 * either confirms through the view model or ends the app. newInstance only stores a closure.
 * onAttach fetches the fragment's view model and runs that closure to fill it with terminals,
 * token and build flag, and this must happen before onViewCreated reads terminais. When the user
 * confirms, the view model is first given a way to dismiss the dialog, then confirmar is called.
 */
package melbeTec.controleterminal.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.syrotix.genericmodel.R

import melbeTec.controleterminal.Terminais

import kotlin.system.exitProcess

public class TerminalControleDialogFragment : DialogFragment(){
    private lateinit var viewModel: TerminalControleViewModel
    var onAttach: (() -> Unit)? = null

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so sizing it here makes the dialog fill the screen.
        dialog?.window?.setLayout(MATCH_PARENT,MATCH_PARENT)
    }

    companion object {
        fun newInstance(terminais:List<Terminais>,tokenBearer: String,isDev:Boolean): TerminalControleDialogFragment =
            TerminalControleDialogFragment().apply {
               // Inside the lambda, this is the fragment, so the closure gets the same view model
               // instance that onAttach stores.
               this.onAttach = {
                   viewModel = ViewModelProvider(this).get(TerminalControleViewModel::class.java)
                   viewModel.isDevBuild = isDev
                   viewModel.terminais = terminais
                   viewModel.tokenBearer = tokenBearer
               }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A fragment re-created by the system (e.g. on rotation) has no closure: it takes the view
        // model kept for it, which still holds the terminals and token of newInstance.
        viewModel = ViewModelProvider(this).get(TerminalControleViewModel::class.java)
        onAttach?.invoke()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_inativar_terminais, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The terminals the onAttach closure set; empty in a view model made anew.
        val data =
            viewModel.terminais!!

        // The adapter writes status on these same Terminais objects, so confirmar sees the user's
        // choices through viewModel.terminais.
        val adapter = TerminalControleDialogViewAdapter(data)
        requireView().findViewById<RecyclerView>(R.id.rv_terminais).apply {
            this.adapter=adapter
            layoutManager = LinearLayoutManager(this@TerminalControleDialogFragment.context)
        }

        requireView().findViewById<AppCompatButton>(R.id.dialog_terminal_config_confirmar_button).setOnClickListener {
            viewModel.closeScreen = { dismiss()}
            viewModel.confirmar(requireContext())
        }

        requireView().findViewById<AppCompatButton>(R.id.dialog_terminal_config_cancelar_button).setOnClickListener {

            // Ends the whole process, not only the dialog, so nothing chosen in the list is sent.
            exitProcess(-1)
        }
    }

}
