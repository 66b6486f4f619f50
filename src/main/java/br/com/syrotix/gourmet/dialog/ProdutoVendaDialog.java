/*
 * Asks for a product's sale quantity in a modal dialog. A two-way binding links the quantity field
 * to an EditText. The value is passed to the listener on OK, or on Enter with non-empty text.
 * Cancel passes nothing. The constructor builds and shows the dialog itself, and show keeps at
 * most one open dialog per activity.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import bindroid.BindingMode;
import bindroid.trackable.TrackableField;
import bindroid.ui.EditTextTextPropertyFloat;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;

import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;

public class ProdutoVendaDialog
{
	private final Activity mActivity;
	/**
	 * Remembers the last instance, so show can tell whether a dialog for the same activity is
	 * still on screen.
	 */
	private static ProdutoVendaDialog sIntance;
	private final Dialog mDialog;
	private final ProdutoVendaDialogListener mListener;
	private final TrackableField<Float> Quantidade;

	public interface ProdutoVendaDialogListener
	{
		void onSetQuantidade(Float pQuantidade);
	}
	
	public static void show(final Activity pActivity, final String pNome, final float pQuantidade, final ProdutoVendaDialogListener pListener) throws Exception
	{
		// A new dialog is built unless the stored one is still showing and its owner activity is
		// the caller's activity. Otherwise the call does nothing.
		if(sIntance == null || sIntance.mDialog == null || !sIntance.mDialog.isShowing() || pActivity == null || pActivity != sIntance.mDialog.getOwnerActivity())
			sIntance = new ProdutoVendaDialog(pActivity, pNome, pQuantidade, pListener);
	}
	
	private ProdutoVendaDialog(final Activity pActivity, final String pNome, final float pQuantidade, final ProdutoVendaDialogListener pListener)
	{
		mActivity = pActivity;
		
		mListener = pListener;
		
		Quantidade = new TrackableField<>();
		
		// The value is set before the binding below is made, so the EditText starts out showing
		// it.
		setQuantidade(pQuantidade);
		
		LayoutInflater layoutInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View innerView = layoutInflater.inflate(R.layout.dialog_produto_venda, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(pNome);
		// The two listener fields are instance initializers, which run before this constructor
		// body, so they are already non-null here.
		builder.setPositiveButton(R.string.Ok, mOnClickOk);
		builder.setNegativeButton(R.string.Cancelar, mOnClickCancelar);
		builder.setView(innerView);

		final EditText tvQuantidade = (EditText) innerView.findViewById(R.id.DialogProdutoVenda_edQuantidade);
		tvQuantidade.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only a key-down Enter on non-empty text confirms. Returning true consumes the
				// key, so the EditText does not also handle it.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && !((EditText)v).getText().toString().equalsIgnoreCase("") && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					mOnClickOk.onClick(null, 0);
					return true;
				}

				return false;
			}
		});
		
		// Binds by the property name "Quantidade" in both directions. The number of decimal places
		// shown comes from the quantity setting in Parametros.
		UiBinder.bind(new EditTextTextPropertyFloat(tvQuantidade, Parametros.getInstace().getCasasDecimaisQuantidade().intValue()), this, "Quantidade", BindingMode.TWO_WAY);
	
		mDialog = builder.create();
		
		mDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				EditText  tvQuantidade = (EditText) innerView.findViewById(R.id.DialogProdutoVenda_edQuantidade);
				FuncoesUteis.exibirTeclado(mActivity, tvQuantidade);
				// A zero quantity is shown as empty text, so the user types a value without first
				// deleting "0". Selecting all lets typing replace an existing value.
				if(getQuantidade() == 0)
					tvQuantidade.setText("");
				if(tvQuantidade.hasFocus())
					tvQuantidade.selectAll();
				else
				{
					tvQuantidade.requestFocus();
					tvQuantidade.selectAll(); 
				}
			}
		});
		
		mDialog.show();
	}
	
	public float getQuantidade()
	{
		return Quantidade.get();
	}
	
	public void setQuantidade(Float pQuantidade)
	{
		Quantidade.set(pQuantidade);
	}

	final DialogInterface.OnClickListener mOnClickOk = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int whichButton)
		{
			// Focus is cleared before the bound quantity is read and handed to the listener.
			if(mDialog.getCurrentFocus() != null)
				mDialog.getCurrentFocus().clearFocus();
			
			mListener.onSetQuantidade(getQuantidade());
			mDialog.dismiss();
		}
	};
	
	final DialogInterface.OnClickListener mOnClickCancelar = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			mDialog.dismiss();
		}
	};
}
