/*
 * Shows a phone-keypad dialog that searches active clients by delivery-address phone as digits are
 * entered, and reports the chosen client to an OnDeliveryDialog callback. showDialog builds one
 * ClienteConsultaDB query and one input field. Every keypad button, hardware key and the cancel
 * button feed that field through addText, which re-runs the query and swaps the list's cursor
 * adapter. Confirm then acts on the list's state: nothing typed, no match (which opens the
 * new-client screen), or exactly one match. Tapping a row selects that client directly.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.ClientesCadastroView;
import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ClienteConsultaDB;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.model.geral.Parametros;

public class DeliveryDialog {

	/**
	 * interface <b>OnDeliveryDialog</b>
	 */
	public interface OnDeliveryDialog {
		/**
		 * Receives the selected client's id, or null when confirm is pressed with nothing typed.
		 */
		void onSelectCliente(Integer pCliente);
		/**
		 * Called only when cancel, back or delete is pressed on an empty entry.
		 */
		void onCancel();
	}
	/**
	 * Request code passed to startActivityForResult when confirm finds no match, so the activity's
	 * onActivityResult can recognise the new-client screen's result.
	 */
	public static final int DELIVERY_NOVO_CLIENTE = 26984; 
	
	/**
	 * Numbers of ten characters or more are returned unchanged; shorter ones get a two-character
	 * prefix. Example: "987654321" with a billing phone yielding "1133334444" gives "11987654321".
	 * If the lookup yields two characters or fewer, the result is "00987654321" instead. Lookup
	 * exceptions propagate to the confirm handler, which shows them.
	 */
	private static String formatarTelefone (String pFone) throws Exception {
		String xRetorno;
		
		if (pFone.length() > 9)
			xRetorno = pFone;
		else {
			// Sem DDD: usa os dois primeiros dígitos do telefone de fatura da empresa
			xRetorno = FuncoesUteis.getNumber(BaseDados.getInstance().getLoockup (Parametros.getInstace().getEmpresaInteger().toString(), "cadastro_endereco", "fk_cadastro", 
																					  "coalesce(fone, '')",
																					  "tipo_endereco = " + CadastroEndereco.CadastroEnderecoTipo.FATURA.ordinal()));
			if (xRetorno.length() > 2)
				xRetorno = xRetorno.substring(0, 2) + pFone;
			else
				xRetorno = "00" + pFone;
		}
		
		return xRetorno;
	}
	
	public void showDialog (final Activity pActivity, final OnDeliveryDialog pOnDeliveryDialog) {
		
		// Shared by every handler below. Its filters are set once here, and addText changes only
		// its phone on each keystroke.
		final ClienteConsultaDB consultaCliente = new ClienteConsultaDB ();
		
			consultaCliente.setEnderecoTipo(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
			consultaCliente.setStatus (TiposCadastro.CadastroStatus.ATIVO);

		final Dialog dialog = new Dialog (pActivity, MobileApp.getInstance().getThemes());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delivery);
		dialog.setCanceledOnTouchOutside(false);
		 
		// Alpha 150 of 255 gives a semi-transparent black backdrop behind the dialog content.
		ColorDrawable colorDrawable = new ColorDrawable (Color.BLACK);
			colorDrawable.setAlpha(150) ;
		  
		  dialog.getWindow().setBackgroundDrawable(colorDrawable);
		  dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

		final TextView input = (TextView) dialog.findViewById(R.id.DialogDelivery_tvDados);
		final ListView lvClientes = (ListView) dialog.findViewById(R.id.DialogDelivery_lvDados);

		// Passes the button's label as the digit. When called with no view it passes null, which
		// only re-runs the search on the current text.
		final View.OnClickListener onClickListener = new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								DeliveryDialog.this.addText (pActivity, lvClientes, consultaCliente, input, (v == null?null:((Button)v).getText().toString()));								
							}
						};

		dialog.findViewById(R.id.DialogDelivery_btnConfirmar)	
				.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						try {
							String xFone = input.getText().toString();
						
							// Three outcomes. With nothing typed, no client is selected. A null
							// adapter means the last search found nothing, so the new-client
							// screen opens with the formatted phone. A single row is read from the
							// adapter's cursor, which addText left on its first row. With several
							// rows nothing is reported.
							if (xFone.length() == 0)
								pOnDeliveryDialog.onSelectCliente(null);
							else if (lvClientes.getAdapter() == null) {
								
								Intent novoCliente = new Intent (pActivity, ClientesCadastroView.class);
									   novoCliente.putExtra("operacao", SubMenuDialog.SubMenuTipo.NOVO.ordinal());
									   novoCliente.putExtra("telefone", formatarTelefone (xFone));
									   
								pActivity.startActivityForResult(novoCliente, DELIVERY_NOVO_CLIENTE);
							}
							else if (lvClientes.getAdapter().getCount() == 1) {
								Cursor xCliente = ((SimpleCursorAdapter)lvClientes.getAdapter()).getCursor();
								pOnDeliveryDialog.onSelectCliente(xCliente.getInt(xCliente.getColumnIndex("_id")));								
							}
							
						} catch (Exception e) {
							MensagemView.show(pActivity, "Erro: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
						}
						// Runs after every branch, including an exception, so the dialog always
						// closes on confirm.
						dialog.dismiss();
					}
				});
			
		dialog.findViewById(R.id.DialogDelivery_btnCancel)
				.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The first press clears the entry and the list, and only a press on an
						// empty entry closes the dialog and tells the caller.
						if (input.getText().toString().trim().equalsIgnoreCase("")) {
							dialog.dismiss();
							pOnDeliveryDialog.onCancel();
						} else {
							input.setText ("");
							// Re-runs addText on the now empty text. This unbinds the list and
							// closes the last search's cursor.
							onClickListener.onClick(null);
						}
							
					}
				});
			
		lvClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
						@Override
						public void onItemClick(AdapterView<?> listView, View layout, int position, long id) {
							// For a cursor adapter the row id is the _id column, so this is the
							// client key, cast to int for the callback.
							pOnDeliveryDialog.onSelectCliente((int)id);
							dialog.dismiss();
						}
			
					});
			
		// Back is consumed, so it only does what cancel does. Every other key returns false, so the
		// dialog's default key handling still runs after these actions.
		dialog.setOnKeyListener (new DialogInterface.OnKeyListener() {
											
						@Override
						public boolean onKey(DialogInterface pDialog, int pKeyCode, KeyEvent event) {
											
							if (event.getAction() == KeyEvent.ACTION_DOWN)												
								switch (pKeyCode) {
									case KeyEvent.KEYCODE_BACK:
										dialog.findViewById(R.id.DialogDelivery_btnCancel).performClick();
										break;
									case KeyEvent.KEYCODE_ENTER:
										dialog.findViewById(R.id.DialogDelivery_btnConfirmar).performClick();
										break;
									case KeyEvent.KEYCODE_DEL:
										dialog.findViewById(R.id.DialogDelivery_btnCancel).performClick();
										break;
									default:
										// Any other key producing a character is upper-cased and
										// appended, so letters from a hardware keyboard also reach
										// the phone search.
										if (event.getUnicodeChar() != 0 )
											DeliveryDialog.this.addText(pActivity, lvClientes, consultaCliente, input, new String(new char[]{(char)event.getUnicodeChar()}).toUpperCase(FuncoesUteis.getLocale()));
										break;
								}											
							return pKeyCode == KeyEvent.KEYCODE_BACK;
						}
					});
		
		dialog.findViewById(R.id.DialogDelivery_btn0).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn1).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn2).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn3).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn4).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn5).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn6).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn7).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn8).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn9).setOnClickListener(onClickListener);

		dialog.show();
		
	}
	
	
	/**
	 * Appends pDigito (null appends nothing), then queries clients whose phone matches the whole
	 * entry and binds the rows. An empty entry or no rows leaves the adapter null, which the
	 * confirm handler reads as a new client.
	 */
	private void addText (Activity pActivity, ListView pLista, ClienteConsultaDB pCliente, TextView pInput, String pDigito) {
		
		try 
		{
			if (pDigito != null)	
				pInput.setText(pInput.getText().toString() + pDigito);
			
			String xLabel = pInput.getText().toString();
			
			// The previous search's cursor, closed once the list has moved on.
			SimpleCursorAdapter xAnterior = (SimpleCursorAdapter) pLista.getAdapter();
			
			if (xLabel.trim().equals("")) 
				pLista.setAdapter(null);
			else {
				pCliente.setFone(xLabel);
				Cursor xCliente = pCliente.Consulta();
				
				// moveToFirst both checks for at least one row and leaves the cursor on row 0 for
				// the confirm handler's single-match read.
				if (xCliente != null && xCliente.moveToFirst()) 
					pLista.setAdapter (new SimpleCursorAdapter(pActivity, 
																R.layout.dialog_clientes_item,
																xCliente,
																new String[] { "_id", "razao_social", "fone", "celular", "fone_outro", "fax" }, // _id é obrigatória para View
																new int[] {R.id.DialogClientesItem_tvID, R.id.DialogClientesItem_tvRazaoSocial, R.id.DialogClientesItem_tvFone, R.id.DialogClientesItem_tvCelular, R.id.DialogClientesItem_tvFoneOutro, R.id.DialogClientesItem_tvFax },
																0));
				else {
					// A cursor with no rows is closed here because no adapter will own it.
					if (xCliente != null)
						xCliente.close();
					pLista.setAdapter(null);
				}
			}
			
			// Closed only after the list holds its new adapter (or none), so the list is never
			// bound to a closed cursor.
			if (xAnterior != null)
				xAnterior.getCursor().close();
		}
		catch (Exception e)
		{
			MensagemView.show(pActivity, "Erro: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
		}	
	}
}
