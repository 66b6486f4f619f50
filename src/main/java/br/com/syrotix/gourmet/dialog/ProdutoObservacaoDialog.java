/*
 * Lets the user edit an order item's free-text note, either by typing or by picking ingredients to
 * remove from the product or extra items to add. The text itself is the state: each pick appends a
 * line such as "RETIRAR:Cebola." and each list query excludes whatever the text already names.
 * Those marker lines are parsed back by getProdutos. Two panels, for removing and adding, expand
 * and collapse through height animations. Only one is open at a time. The note is written back to
 * the item only when the save button is pressed.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;

import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;

import java.util.Arrays;
import java.util.List;

public class ProdutoObservacaoDialog {
	/**
	 * Holds the most recently built dialog. It is not cleared on dismiss, so callers test
	 * isShowing rather than null.
	 */
	private static Dialog sDialog;
	
	/**
	 * The constant names are written into the note as "ADICIONAR:" and "RETIRAR:" and are also
	 * searched for by getProdutos. Renaming a constant changes both the text produced and what is
	 * parsed back.
	 */
	private enum Operacao {
		ADICIONAR,
		RETIRAR;
	}
	
	public static Dialog getDialog() {
		return sDialog;
	}
	
	public static void showDialog(final Activity pActivity, final PedidoItemGourmet pPedidoItem) throws Exception {
		showDialog(pActivity, pPedidoItem, null);
	}

	public static void showDialog(final Activity pActivity, final PedidoItemGourmet pPedidoItem, final DialogInterface.OnDismissListener pListener) throws Exception {
		// A second call while a dialog is open is silently ignored, so double taps do not stack
		// dialogs.
		if (sDialog != null && sDialog.isShowing()) return;
		new ProdutoObservacaoDialog().show(pActivity, pPedidoItem, pListener);
	}

	private void show(final Activity pActivity, final PedidoItemGourmet pPedidoItem, final DialogInterface.OnDismissListener pListener) throws Exception {
		final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());
		sDialog = dialog;
		sDialog.setOnDismissListener(pListener);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_produto_observacao);
        dialog.setCanceledOnTouchOutside(false);
        
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(150);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        
        final ListView lvRemove = (ListView) dialog.findViewById(R.id.DialogProdutoObservacao_lvRemove);
        final ListView lvAdd = (ListView) dialog.findViewById(R.id.DialogProdutoObservacao_lvAdd);
        final LinearLayout lyRemove = (LinearLayout) dialog.findViewById(R.id.DialogProdutoObservacao_lyRemove);
        final LinearLayout lyAdd = (LinearLayout) dialog.findViewById(R.id.DialogProdutoObservacao_lyAdd);
        final Button btnAdd = (Button) dialog.findViewById(R.id.DialogProdutoObservacao_btnAdd);
        final Button btnRemove = (Button) dialog.findViewById(R.id.DialogProdutoObservacao_btnRemove);
        final EditText edObservacao = (EditText) dialog.findViewById(R.id.DialogProdutoObservacao_edObservacao);
        edObservacao.setText(pPedidoItem.getObservacao());
        edObservacao.requestFocus();
        
        // This must be read before both panels are zeroed below. It is the full height that both
        // panels expand back to when opened.
        final int height = lyRemove.getLayoutParams().height;
        
        btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles its panel. An open panel collapses. A closed one is
				// re-queried from the current text, so items already picked are hidden, and then
				// opened while the other panel collapses.
				if (lyRemove.getLayoutParams().height > 0) fechar(lyRemove);
				else {
					try {
						// Dots are stripped because every appended line ends with "."; without
						// this, getProdutos would return names like "Cebola." and they would never
						// match pro.descricao.
						setAdapterRetirar(lvRemove, pActivity, edObservacao.getText().toString().replace(".", ""), pPedidoItem.getProdutoInteger());

						fechar(lyAdd);
						abrir(lyRemove, height);
					} catch (Exception e) {
						MensagemView.show(pActivity, "Erro: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
					}
				}
			}
        });
        
        btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lyAdd.getLayoutParams().height > 0) fechar(lyAdd);
				else {
					try {
						setAdapterAdicionar(lvAdd, pActivity, edObservacao.getText().toString().replace(".", ""), pPedidoItem.getProdutoInteger());

						fechar(lyRemove);
						abrir(lyAdd, height);
					} catch (Exception e) {
						MensagemView.show(pActivity, "Erro: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
					}
				}
			}
        });
        
        lvRemove.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				try {
					Cursor cursor = ((SimpleCursorAdapter) ((ListView) pParent).getAdapter()).getCursor();
					cursor.moveToPosition(pPosition);
					String produto = cursor.getString(cursor.getColumnIndex("descricao"));
	
					// If the caret sits at the start of a line, the new entry is appended
					// directly. Otherwise a newline is added first so every marker starts its own
					// line. For example, with text "sem sal" and the caret at the end, the result
					// is "sem sal\nRETIRAR:Cebola.\n".
					int index = edObservacao.getSelectionStart();
					int line = edObservacao.getLayout().getLineForOffset(index);
					if (index == edObservacao.getLayout().getLineStart(line))
						edObservacao.setText(edObservacao.getText() + Operacao.RETIRAR.toString() + ":" + produto + ".\n");
					else
						edObservacao.setText(edObservacao.getText() + "\n" + Operacao.RETIRAR.toString() + ":" + produto + ".\n");
	
					// The caret moves to the end so the next pick's line-start test sees the
					// position after the trailing newline.
					edObservacao.setSelection(edObservacao.getText().length());
	
					// The list is re-queried so the product just added to the note drops out of
					// it.
					setCursor(lvRemove, pActivity, getScript(pPedidoItem.getProdutoInteger(), edObservacao.getText().toString().replace(".", ""), Operacao.RETIRAR));
				} catch (Exception e) {
					MensagemView.show(pActivity, "Erro: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
				}
			}
        });
        
        lvAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				try {
					
					Cursor cursor = ((SimpleCursorAdapter) ((ListView) pParent).getAdapter()).getCursor();
					cursor.moveToPosition(pPosition);
					String produto = cursor.getString(cursor.getColumnIndex("descricao"));
					
					int index = edObservacao.getSelectionStart();
					int line = edObservacao.getLayout().getLineForOffset(index);
					if (index == edObservacao.getLayout().getLineStart(line))
						edObservacao.setText(edObservacao.getText() + Operacao.ADICIONAR.toString() + ":" + produto + ".\n");
					else
						edObservacao.setText(edObservacao.getText() + "\n" + Operacao.ADICIONAR.toString() + ":" + produto + ".\n");
	
					edObservacao.setSelection(edObservacao.getText().length());
					
					setCursor(lvAdd, pActivity, getScript(pPedidoItem.getProdutoInteger(), edObservacao.getText().toString().replace(".", ""), Operacao.ADICIONAR));
				} catch (Exception e) {
					MensagemView.show(pActivity, "Erro: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
				}
			}
        });

        dialog.findViewById(R.id.DialogProdutoObservacao_btnSalvar).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
            	  // Only this button copies the text into the item. The close button below
            	  // dismisses and keeps the old note.
            	  pPedidoItem.setObservacao(edObservacao.getText().toString());
                  dialog.dismiss();
              }
        });
        
        dialog.findViewById(R.id.DialogProdutoObservacao_btnFechar).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  dialog.dismiss();
              }
        });
        
        lyRemove.getLayoutParams().height = 0;
        lyRemove.requestLayout();

        lyAdd.getLayoutParams().height = 0;
        lyAdd.requestLayout();

        // A product with at least one ingredient row opens on the remove panel. Otherwise the add
        // panel opens and the whole remove section is hidden, since there is nothing to remove.
        if (produtoTemIngrediente(pPedidoItem.getProdutoInteger())) {
        	abrir(lyRemove, height);
        	setAdapterRetirar(lvRemove, pActivity, edObservacao.getText().toString().replace(".", ""), pPedidoItem.getProdutoInteger());
        }else {
        	abrir(lyAdd, height);
        	setAdapterAdicionar(lvAdd, pActivity, edObservacao.getText().toString().replace(".", ""), pPedidoItem.getProdutoInteger());
        	dialog.findViewById(R.id.DialogProdutoObservacao_lyRemoveMain).setVisibility(View.GONE);
        }
        
        dialog.show();
	}
	
	private boolean produtoTemIngrediente(Integer produto) throws Exception {
		// The lookup returns non-null when a produto_ingredientes_item row has fk_produto equal to
		// this product.
		return BaseDados.getInstance().getLoockup(String.valueOf(produto), "produto_ingredientes_item", "fk_produto", "_id", "") != null;
	}
	
	private void setAdapterAdicionar(ListView lista, Activity pActivity, String pObservacao, int produto) throws Exception {
		setCursor(lista, pActivity, getScript(produto, pObservacao, Operacao.ADICIONAR));
	}
	
	private void setAdapterRetirar(ListView lista, Activity pActivity, String pObservacao, int produto) throws Exception {
		setCursor(lista, pActivity, getScript(produto, pObservacao, Operacao.RETIRAR));
	}
	
	private String getScript(int produto, String pObservacao, Operacao pOperacao) throws Exception {
		String script;
		// The add query lists active products whose type is the ingredient-meal type, compared by
		// enum ordinal. The remove query lists the ingredients linked to this product. Both
		// exclude names already marked for the same operation, and both are ordered by
		// description.
		if (pOperacao == Operacao.ADICIONAR)
			script = "select pro._id, pro.descricao from produto pro where pro.status = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + " and pro.tipo = " + Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal() + " and pro.descricao not in (" + getProdutos(pObservacao, pOperacao.toString()) + ")";
		else
			script = "select pro._id, pro.descricao from produto_ingredientes_item pii inner join produto pro on (pii.fk_produto_ingrediente = pro._id) where pii.fk_produto = " + produto + " and pro.descricao not in (" + getProdutos(pObservacao, pOperacao.toString()) + ")";
		
		script += " order by pro.descricao";
		
		return script;
	}
	
	private void setCursor(ListView lista, Activity pActivity, String script) throws Exception {
		Cursor cursor = BaseDados.getInstance().select(script, new String[] {});
		// The cursor of the list being replaced is closed once the new one is set.
		SimpleCursorAdapter anterior = (SimpleCursorAdapter) lista.getAdapter();
		// An empty result sets a null adapter rather than an adapter over an empty cursor. The
		// empty cursor is closed here because no adapter takes it over.
		if (cursor != null && cursor.moveToFirst())
			lista.setAdapter(new SimpleCursorAdapter(pActivity, R.layout.dialog_produto_observacao_item, cursor, new String[] {"descricao"}, new int[] {R.id.DialogProdutoObservacaoItem_tvDescricao}, 0));
		else {
			if (cursor != null) cursor.close();
			lista.setAdapter(null);
		}
		if (anterior != null) anterior.getCursor().close();
	}
	
	// Builds the quoted SQL list of products already marked with the given operation in the observation text
	private String getProdutos(String pProdutos, String pOperacao) {
		String produtos = "";
		boolean append = false;
		// Lines are split on newlines together with any whitespace around them, so indented or
		// blank-padded lines still yield clean names.
		List<String> items = Arrays.asList(pProdutos.split("\\s*\n\\s*"));
		
		for (int index = 0; index < items.size(); index++) {
			String item = items.get(index);
			// A line counts when it contains the marker anywhere. The name is everything after the
			// first colon, with single quotes doubled for SQL. For example,
			// "RETIRAR:Cebola\nADICIONAR:Bacon" with "RETIRAR" gives "'Cebola'".
			if (item.contains(pOperacao + ":")) {
				produtos += (append ? ", '" : "'") + item.substring(item.indexOf(":") + 1).replace("'", "''") + "'";
				append = true;
			}
		}
		
		// With no matches, "''" keeps the "not in (...)" clause valid SQL instead of producing an
		// empty "()".
		return produtos.equals("") ? "''" : produtos;
	}
	
	private void fechar(final View pView) {
		// The current height is captured once, so the panel shrinks linearly from it. For example,
		// with 300 the height at time 0.5 is 150.
		final int initialHeight = pView.getLayoutParams().height;

		Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // The final frame forces exactly 0, so integer truncation cannot leave the panel a
	            // pixel open.
	            if (interpolatedTime == 1)
	            	pView.getLayoutParams().height = 0;
	            else
	            	pView.getLayoutParams().height = (int)(initialHeight - initialHeight * interpolatedTime);
	            pView.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

        a.setDuration(250);
        pView.startAnimation(a);
	}
	
	public void abrir(final View pView, final int pHeight) {
        Animation a = new Animation()
        {
        	@Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The panel grows linearly from 0. The last frame sets the exact target, because
                // the int cast would otherwise round down.
                pView.getLayoutParams().height = interpolatedTime == 1
                        ? pHeight
                        : (int)(pHeight * interpolatedTime);
                pView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(250);
        pView.startAnimation(a);
    }
}
