package melbeTec.bluetooth.layout;

/**
 * One field of a print layout: the name of the data column (campo) whose value is printed.
 * The printers format the value by this name (VALOR / QUANTIDADE fields as currency).
 */
public class LayoutItem
{
	private final String mCampo;

	public LayoutItem(String pCampo)
	{
		this.mCampo = pCampo;
	}

	public String getCampo()
	{
		return mCampo;
	}
}
