/*
 * Shows a modal keypad dialog that collects one text, integer or three-decimal value, with
 * on-screen digit buttons and hardware keys appending to the entry through addText. ShowDialog
 * must run first: it resets the stored values, builds the dialog and wires the buttons to this
 * object. Confirm parses the entry into the field for the input type, calls the caller's listener
 * and closes. The caller then reads the result through the getters. Cancel clears a filled entry
 * and closes an empty one without calling the listener.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;

import futura.android.application.br.MobileApp;
import futura.android.util.br.FuncoesUteis;

import java.math.BigInteger;

public class InputDialog implements android.view.View.OnClickListener, android.content.DialogInterface.OnKeyListener {

	public enum InputDialogType { TEXTO, NUMERO, DECIMAL }
						
	private Activity 	  	activityPrincipal;
	/**
	 * Caller's listener, invoked with a null view after the value has been stored.
	 */
	private View.OnClickListener   Confirmacao = null;
	private InputDialogType Input 			   = InputDialogType.NUMERO;	
	/**
	 * Limit on the displayed text length, comma included; zero removes the limit.
	 */
	private Integer		  	MaxCaracteres	   = 9;
	
	/**
	 * On confirm only the field matching the input type is set; the others stay null from
	 * ShowDialog's reset.
	 */
	private String  	StringValor;
	private Float   	DecimalValor;
	private Integer 	IntegerValor;
	private Dialog  	DInput;
				
	/**
	 * Each call replaces the previous dialog, type and listener held by this instance.
	 */
	public void ShowDialog (Activity pActivity, String pTitulo, InputDialogType pInput, View.OnClickListener pConfirmacao) {
		
		activityPrincipal = pActivity;
		Confirmacao		  = pConfirmacao;
		Input 	  		  = pInput;
		
		IntegerValor = null;			
		DecimalValor = null;
		StringValor  = null;
		
		DInput = new Dialog (activityPrincipal, MobileApp.getInstance().getThemes());
		
		DInput.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DInput.setContentView(R.layout.dialog_input);
		DInput.setCanceledOnTouchOutside(false);
		
		
		ColorDrawable colorDrawable = new ColorDrawable (Color.BLACK);
			colorDrawable.setAlpha(150);
		  
		DInput.getWindow().setBackgroundDrawable(colorDrawable);
		DInput.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
			
		DInput.setTitle(pTitulo);
		
		((TextView)DInput.findViewById(R.id.DialogInput_tvTitulo)).setText(pTitulo);
			DInput.setOnKeyListener (this);
		
		final TextView vInput = (TextView) DInput.findViewById(R.id.DialogInput_tvDados);	
			
		// A decimal entry starts as the formatted zero "0,000", which the cancel handler also
		// treats as empty.
		if (Input == InputDialogType.DECIMAL)
			addText ("0");
		
		DInput.findViewById(R.id.DialogInput_btnConfirmar)
					   .setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													
													String valorDigitado = vInput.getText().toString();
													
													if (!valorDigitado.trim().equalsIgnoreCase(""))
														switch (Input) {
															case NUMERO:
																// With the default limit of nine characters, the
																// largest entry, 999999999, fits in an int.
																IntegerValor = Integer.parseInt(valorDigitado);
																break;
																
															case DECIMAL:
																// The display uses a comma as separator, while
																// Float.parseFloat needs a dot.
																DecimalValor  = Float.parseFloat (valorDigitado.replace(",", "."));	
																break;											
																
															case TEXTO:
																StringValor   = valorDigitado;
																break;
														}
													
													if (Confirmacao != null)
														Confirmacao.onClick(null);
													
													DInput.dismiss();
												}
											});
			
		DInput.findViewById(R.id.DialogInput_btnCancel)
					   .setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
	
													String valorDigitado = vInput.getText().toString().trim();
													
													if (Input == InputDialogType.DECIMAL) {
													    
														// On decimal cancel, a zero entry closes the dialog;
														// anything else resets to "0,000" rather than to an
														// empty field.
														if (valorDigitado.equals("0,000"))
															DInput.dismiss();
														else {															
															vInput.setText("");
															addText ("0");
														}
													} 												
													else 
													    if (valorDigitado.equalsIgnoreCase(""))
													    	DInput.dismiss();
													    else
													    	vInput.setText("");
													
												}
											});
			
		DInput.findViewById(R.id.DialogInput_btn0).setOnClickListener(this);
		DInput.findViewById(R.id.DialogInput_btn1).setOnClickListener(this);
		DInput.findViewById(R.id.DialogInput_btn2).setOnClickListener(this);
		DInput.findViewById(R.id.DialogInput_btn3).setOnClickListener(this);
		DInput.findViewById(R.id.DialogInput_btn4).setOnClickListener(this);
		DInput.findViewById(R.id.DialogInput_btn5).setOnClickListener(this);
		DInput.findViewById(R.id.DialogInput_btn6).setOnClickListener(this);
		DInput.findViewById(R.id.DialogInput_btn7).setOnClickListener(this);
		DInput.findViewById(R.id.DialogInput_btn8).setOnClickListener(this);
		DInput.findViewById(R.id.DialogInput_btn9).setOnClickListener(this);
		
		DInput.show();
	}

	public String getValueString () {					
		// For NUMERO the stored integer is turned into text; the other types return the stored
		// text.
		return 	(Input == InputDialogType.NUMERO?String.valueOf(IntegerValor):StringValor);
	}
	
	public Integer getValueInt () {
		// Returns the parsed integer for NUMERO; for the other types it converts the stored text.
		return (Input == InputDialogType.NUMERO?IntegerValor:Integer.valueOf(StringValor));
	}
	
	public Float getValueDecimal () {
		// Returns the parsed decimal for DECIMAL; for the other types it converts the stored text.
		return (Input == InputDialogType.DECIMAL?DecimalValor:Float.valueOf(StringValor));
	}
	
	@Override
	public void onClick(View view) {
		// Keypad buttons append their own label.
		addText(((Button)view).getText().toString()); 
	}
	
	/**
	 * Same mapping as the delivery keypad. Delete clears the whole entry. Back is consumed, so it
	 * only does what cancel does; other keys return false and go on to the dialog's default
	 * handling.
	 */
	@Override
	public boolean onKey(DialogInterface pDialog, int pKeyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN)												
			switch (pKeyCode) {
				case KeyEvent.KEYCODE_BACK:
					DInput.findViewById(R.id.DialogInput_btnCancel).performClick();
					break;
				case KeyEvent.KEYCODE_ENTER:
					DInput.findViewById(R.id.DialogInput_btnConfirmar).performClick();
					break;
				case KeyEvent.KEYCODE_DEL:
					DInput.findViewById(R.id.DialogInput_btnCancel).performClick();
					break;
				default:
					
					// Outside TEXTO only digits are taken, so a letter cannot reach the number parse.
					if (event.getUnicodeChar() != 0 && (Input == InputDialogType.TEXTO || (event.getUnicodeChar() >= '0' && event.getUnicodeChar() <= '9')))
						addText(new String(new char[]{(char)event.getUnicodeChar()}).toUpperCase(FuncoesUteis.getLocale()));
					break;
			}											
		return pKeyCode == KeyEvent.KEYCODE_BACK;
	}
	
	private void addText (String pText) {
		
		TextView vInput = (TextView) DInput.findViewById(R.id.DialogInput_tvDados);	
		String   xLabel = vInput.getText().toString();
		
		// Once the entry reaches the limit, keys are dropped. In DECIMAL, "1234,567" (8
		// characters) still takes one more digit and becomes "12345,678". After that, input stops
		// at the default limit.
		if (MaxCaracteres == 0 || xLabel.length() < MaxCaracteres)
			switch (Input) {
				
				case TEXTO:
					vInput.setText (xLabel + pText);
					break;
					
				case NUMERO: 
					vInput.setText(xLabel + pText);
					break;
					
				case DECIMAL:
					vInput.setText(getDecimalText(xLabel, pText));			
					break;
			}
	}
	
	// Desloca os dígitos para a esquerda mantendo três casas decimais
	private String getDecimalText (String pValorAtual, String pDigito) {
		
		// Strips the comma and leading zeros, then appends the digit, so each digit shifts the
		// value one decimal place left. Example: "0,005" plus "2" gives "52".
		String xCampo = pValorAtual.replace(",", "").replaceFirst("^0+", "") + pDigito; 
		// Zero-padding to ten digits guarantees three decimal digits and a non-empty integer part,
		// so "52" becomes "0000000052".
		String xValor = String.format("%010d", new BigInteger(xCampo));
				
		// Splits before the last three digits into "0000000.052", parses that to 0.052 and
		// reformats it as "0,052", replacing any dot with a comma.
		return String.format("%.3f", Double.valueOf(xValor.substring(0, xValor.length()-3) + "." + xValor.substring(xValor.length() - 3, xValor.length()))).replace(".", ",");		
	}
	
	public Integer getMaxCaracteres() {
		return MaxCaracteres;
	}
	/**
	 * Zero disables the length limit; a new value affects only later keystrokes.
	 */
	public void setMaxCaracteres(Integer pMaxCaracteres) {
		this.MaxCaracteres = pMaxCaracteres;
	}
}
