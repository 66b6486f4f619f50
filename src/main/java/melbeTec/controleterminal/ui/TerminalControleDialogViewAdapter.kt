/*
 * Lists terminals with name, serial number and status, and lets a tap on a row flip its status
 * between ATIVO and INATIVO. Each holder owns a LiveData of the status. bindView seeds it from the
 * terminal's int status, and a click updates both the LiveData and the terminal. The observer
 * attached when the holder is created redraws the text and colour.
 */
package melbeTec.controleterminal.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import br.com.syrotix.genericmodel.R

import melbeTec.controleterminal.Terminais

class TerminalControleDialogViewAdapter(var dataSet: List<Terminais>) : RecyclerView.Adapter<TerminalControleDialogViewAdapter.TerminalControleDialogViewHolder>() {
    class TerminalControleDialogViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvMaquinaNome: TextView = view.findViewById(R.id.tv_maquina_nome)
        val tvNroSerie: TextView = view.findViewById(R.id.tv_nro_serie)
        val tvStatus: TextView = view.findViewById(R.id.tv_status)
        val status = MutableLiveData<TerminalStatus>()

        fun bindView(terminal: Terminais){
            tvMaquinaNome.text = terminal.maquina_nome
            tvNroSerie.text = terminal.nro_serie
            // The int is an index into TerminalStatus.values(), and a value outside the enum's
            // range throws. postValue delivers the value later, on the main thread.
            status.postValue(TerminalStatus.values()[terminal.status])

            itemView.setOnClickListener {
                // Any value other than ATIVO, including null before the first posted value
                // arrives, switches to ATIVO.
                if(status.value == TerminalStatus.ATIVO){
                    status.postValue(TerminalStatus.INATIVO)
                    terminal.status = TerminalStatus.INATIVO.ordinal
                }else{
                    status.postValue(TerminalStatus.ATIVO)
                    terminal.status = TerminalStatus.ATIVO.ordinal
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TerminalControleDialogViewHolder {
        val view =  LayoutInflater.from(parent.context).inflate(R.layout.item_inativar_terminais,parent,false)
        val holder = TerminalControleDialogViewHolder(view)

        holder.status.observeForever{status ->
            holder.tvStatus.text = status.value
            if(status == TerminalStatus.INATIVO){
                holder.tvStatus.setTextColor(Color.parseColor("#d32f2f"))
            }else{
                // Holders are reused, so resetting to the serial's default colour turns a row that
                // was red for INATIVO back to normal.
                holder.tvStatus.setTextColor(holder.tvNroSerie.textColors.defaultColor)
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        return  dataSet.size
    }

    override fun onBindViewHolder(holder: TerminalControleDialogViewHolder, position: Int) {
        holder.bindView(dataSet[position])
    }
}
