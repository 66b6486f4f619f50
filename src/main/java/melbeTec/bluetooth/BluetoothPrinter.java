/*
 * Abstract base for a Bluetooth printer driver: subclasses supply the connection, writeByte, the
 * text, reset and feed methods and the barcode and QR writers, while this class keeps the shared
 * state (output stream, connected flag, adapter, device name, host activity, listener) and the
 * device-independent work. A caller gives a device name, getDevice finds that device among bonded
 * ones, open runs openConnection and marks the printer connected, and output then flows through
 * the write helpers into writeByte. printImage turns an ARGB pixel array into grayscale, can
 * dither and crop it, and packs it into 24-dot raster bands sent in one write. getDeviceByName
 * reports its failures to the optional listener instead of throwing.
 */
package melbeTec.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import br.com.syrotix.genericmodel.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import futura.android.util.br.Formatadores;

import melbeTec.bluetooth.layout.LayoutItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class BluetoothPrinter
{
	private static String	BLUETOOTH_PRINTER_LOG	= "bluetooth_debug_log";

	/**
	 * Used by write(); it must be set, typically by openConnection, before any write or the call
	 * throws a NullPointerException.
	 */
	public OutputStream		mOutputStream;
	private boolean         mIsConnected			= false;
	private BluetoothAdapter mBluetoothAdapter;
	protected String		mDeviceName				= "";

	protected Activity		mActivity;

	protected BluetoothPrinterListener mListener;



	public BluetoothPrinter() {
		// Construtor vazio
	}

	// ============================
	// Listener de eventos
	// ============================
	public interface BluetoothPrinterListener {
		void onBluetoothFail(String mensagem);
		void onSucesso();
	}

	public String getCharSet()
	{
		return "ISO_8859_1";
	}

	/**
	 * The activity is needed later for error strings and for the enable-Bluetooth request in
	 * getDeviceByName.
	 */
	public BluetoothPrinter(Activity mActivity, BluetoothPrinterListener pBluetoothPrinterListener, String pDeviceName)
	{
		this.mActivity = mActivity;
		this.mListener = pBluetoothPrinterListener;
		this.mDeviceName = pDeviceName;
	}

	public String getDeviceName()
	{
		return mDeviceName;
	}

	public void setDeviceName(String pDeviceName)
	{
		this.mDeviceName = pDeviceName;
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public void setBluetoothAdapter(BluetoothAdapter pBluetoothAdapter)
	{
		this.mBluetoothAdapter = pBluetoothAdapter;
	}

	public String getUUID()
	{
		return "00001101-0000-1000-8000-00805F9B34FB";
	}

	public abstract BluetoothPrinter printContent() throws Exception;

	public abstract BluetoothPrinter openConnection();

	public abstract BluetoothPrinter closeConnection();

	/**
	 * The connected flag is set as soon as openConnection returns without throwing; its returned
	 * value is not examined.
	 */
	public void open()
	{
		openConnection();
		setConnected(true);
	}

	/**
	 * Resets the printer first, then calls printContent, so printing starts from the reset state.
	 */
	public BluetoothPrinter resetAndFlush() throws Exception
	{
		this.reset();
		this.printContent();
		return this;
	}

	public void centerText() throws Exception
	{
		this.writeByte(new byte[] { });
	}

	public void aligntLeft() throws Exception
	{
		this.writeByte(new byte[] { });
	}

	public void aligntRight() throws Exception
	{
		this.writeByte(new byte[] { });
	}

	public abstract BluetoothPrinter writeByte(byte[] pBytes) throws Exception;

	public boolean isConnected()
	{
		return mIsConnected;
	}

	public BluetoothPrinter setActivity(final Activity pActivity)
	{
		this.mActivity = pActivity;

		return this;
	}

	public Activity getActivity()
	{
		return mActivity;
	}
	public BluetoothPrinter writeDate(Date pDate, Integer pTamanhoPermitido, Integer pAlignment)
	{
		return writeText(Formatadores.getInstance().formataData(pDate), pTamanhoPermitido, pAlignment);
	}

	public BluetoothPrinter writeFloat(Float pValor, Integer pTamanhoPermitido, Integer pAlignment)
	{
		return writeText(Formatadores.getInstance().formataMoeda(pValor), pTamanhoPermitido, pAlignment);
	}

	private BluetoothPrinter writeDateTime(Date pData, Integer pTamanhoPermitido, Integer pAlignment)
	{
		return writeText(Formatadores.getInstance().formataDataHoraSqlite(pData), pTamanhoPermitido, pAlignment);
	}

	/**
	 * Builds a run of pTamanho dashes, e.g. 5 gives "-----"; pTamanho is unboxed, so it must not
	 * be null. The call goes to the overload that takes a LayoutItem, passing null for it and no
	 * extra parameter bytes.
	 */
	public BluetoothPrinter writeTraco(Integer pAlignment, Integer pTamanho, boolean pNegrito)
	{
		String traco = "";
		for (int i = 0; i < pTamanho; i++)
			traco += "-";

		writeText(traco, null, 0, pAlignment, pTamanho, pNegrito);

		return this;
	}

	public BluetoothPrinter writeText(String pText, Integer pAlignment, Integer pTypeface)
	{
		// Uses the text's own length as the allowed width, forces ASCII, and sends the ESC and '@'
		// bytes as the only parameter pair; a null pText throws here on length().
		return writeText(pText, pAlignment, pTypeface, pText.length(), true, new byte[][] { new byte[] { ESCParams.ESC.get(), ESCParams.ARROBA.get() } });
	}

	public abstract BluetoothPrinter writeText(String pText, Integer pAlignment, Integer pTypeface, Integer pTamanhoFolhaPermitido, boolean pForcarAscii, byte[]... pParametros);

	public abstract BluetoothPrinter writeText(String pText, LayoutItem pLayoutItem, Integer pAlignment, Integer pTypeface, Integer tamanhoFolhaMaxima,
			boolean forcarMostrarAscii, final byte[]... pParametros);

	public abstract BluetoothPrinter reset() throws Exception;

	public abstract BluetoothPrinter feedLine(int i) throws Exception;

	public BluetoothPrinter printText() {
		return this;
	}

	public BluetoothPrinter writeAsc(String texto) {
		return this;
	}

	/**
	 * Returns null instead of throwing when ZXing rejects the format. The pixel array is row-major
	 * with the matrix's own width and height, which may differ from the requested size, so callers
	 * should read dimensions from the matrix rather than the arguments.
	 */
	public int[] encodeAsBitmap(String contents, int width, int height, BarcodeFormat format) throws WriterException
	{
		BitMatrix result;
		try
		{
			result = new MultiFormatWriter().encode(contents, format, width, height);
		}
		catch (IllegalArgumentException e)
		{
			// Unsupported format
			return null;
		}
		int width2 = result.getWidth();
		int height2 = result.getHeight();
		int[] pixels = new int[width2 * height2];
		for (int y = 0; y < height2; y++)
		{
			int offset = y * width2;
			for (int x = 0; x < width2; x++)
			{
				// Preto opaco / branco opaco
				pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		return pixels;
	}

	/**
	 * Square QR code, e.g. imageSize 200 requests a 200x200 matrix.
	 */
	public int[] encodeAsBitmap(String contents, int imageSize) throws WriterException
	{
		return encodeAsBitmap(contents, imageSize, imageSize, BarcodeFormat.QR_CODE);
	}

	public abstract BluetoothPrinter createQRCode(String qrCodeData, QRCodeSize pSize) throws Exception;

	public abstract BluetoothPrinter createQRCodeMini(String data, QRCodeSize pSize) throws Exception;

	public abstract BluetoothPrinter createBarCode(BarcodeType pType, BarcodeSize pSize, String pCodigo);

	public abstract BluetoothPrinter createBarCodeMini(BarcodeType pType, BarcodeSize pSize, String pCodigo);

	public void setConnected(boolean conectado)
	{
		this.mIsConnected = conectado;
	}

	public boolean IsConnected()
	{
		return mIsConnected;
	}

	/**
	 * Does nothing when no listener is set; the same holds for the success callback below.
	 */
	public void callBluetoothPrinterError(String pErro)
	{
		if (mListener != null)
		{
			mListener.onBluetoothFail(pErro);
		}
	}

	public void callBluetoothPrinterSucess()
	{
		if (mListener != null)
		{
			mListener.onSucesso();
		}
	}

	public void debugLog(final String pMensagem)
	{
		Log.d(BLUETOOTH_PRINTER_LOG, pMensagem);
	}

	public void setListener(BluetoothPrinterListener mBluetoothPrinterListener)
	{
		this.mListener = mBluetoothPrinterListener;
	}

	public BluetoothDevice getDevice()
	{
		return getDeviceByName(mDeviceName);
	}

	/**
	 * Returns the first bonded device whose name matches case-insensitively, or null. Discovery is
	 * started and cancelled around the search; if Bluetooth is off, an enable request is started
	 * on mActivity but the lookup continues at once. mActivity must be set, because it supplies
	 * the error text when there is no adapter and starts the request; any exception is logged,
	 * reported to the listener and yields null.
	 */
	public BluetoothDevice getDeviceByName(String pBluetoothDeviceName)
	{
		BluetoothDevice dev = null;

		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				callBluetoothPrinterError(mActivity.getString(R.string.bluetooth_indisponivel));
				return null;
			}

			mBluetoothAdapter.startDiscovery();

			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mActivity.startActivityForResult(enableIntent, 0);
			}

			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					if (device.getName().equalsIgnoreCase(pBluetoothDeviceName)) {
						dev = device;
						break;
					}
				}
			}

			mBluetoothAdapter.cancelDiscovery();

		} catch (Exception pEx) {
			debugLog(pEx.getMessage());
			callBluetoothPrinterError(pEx.getMessage());
		}

		return dev;
	}

	/**
	 * Overwrites each ARGB pixel in place with a 0-255 gray level. The weights 19, 38 and 7 add up
	 * to 64, so the >>6 divides by 64; white (255,255,255) gives 255*64>>6 = 255.
	 */
	public void convertARGBToGrayscale(int[] argb, int width, int height)
	{
		int length = width * height;
		for (int i = 0; i < length; i++)
		{
			int grayscale = ((int) (((argb[i] >> 16) & 0xff) * 19) + //R
					(int) (((argb[i] >> 8) & 0xff) * 38) + //G
					(int) (((argb[i]) & 0xff) * 7)) >> 6; //B
			grayscale = grayscale & 0xff;
			argb[i] = grayscale;
		}
	}

	/**
	 * Counts light pixels (>=128) backwards from the last pixel until the first dark one, then
	 * drops only whole rows. E.g. width 4, height 3 with the last 9 pixels light: crop 9, 9/4 = 2,
	 * returns 1; an all-light image returns 0.
	 */
	public int cropImage(int[] argb, int width, int height)
	{
		int length = width * height;
		int crop = 0;
		for (int i = 0; i < length && argb[length - 1 - i] >= 128; i++, crop++)
		{
		}
		return height - crop / width;
	}

	/**
	 * In-place Floyd-Steinberg dithering on gray values: each pixel becomes 0 or 255, and the
	 * error (value, or value minus 255 when set to white) is spread 7/16 right, and 3/16, 5/16,
	 * 1/16 to the row below, clamped to 0-255. E.g. 200 becomes 255 with error -55, and the right
	 * neighbour gets -55*7/16 = -24 because integer division truncates.
	 */
	public void ditherImageByFloydSteinberg(int[] argb, int width, int height)
	{
		int xM = width - 1;
		int yM = height - 1;

		int index = 0;
		int R = 0;
		int[] RTemplate = { 3, 5, 1 };
		for (int y = 0; y <= yM; ++y)
		{
			for (int x = 0; x <= xM; ++x)
			{
				R = argb[index];

				if (R < 128)
				{
					argb[index] = 0;
				}
				else
				{
					argb[index] = 255;
					R = R - 255;
				}

				if (x != xM)
				{
					int afterIndex = index + 1;
					int afterR = argb[afterIndex] + (R * 7 / 16);
					if (afterR < 0)
					{
						afterR = 0;
					}
					else if (afterR > 255)
					{
						afterR = 255;
					}
					argb[afterIndex] = afterR;
				}

				if (y != yM)
				{
					int nextIndex = index + width;
					for (int xRow = -1; xRow <= 1; ++xRow)
					{
						int tx = x + xRow;
						if (tx >= 0 && tx < width)
						{
							int nowIndex = nextIndex + xRow;
							int NewR = argb[nowIndex] + (RTemplate[xRow + 1] * R / 16);
							if (NewR < 0)
							{
								NewR = 0;
							}
							else if (NewR > 255)
							{
								NewR = 255;
							}
							argb[nowIndex] = NewR;
						}
					}
				}
				++index;
			}
		}
	}

	/**
	 * Works on the caller's array, which ends up holding grayscale and dithered values instead of
	 * ARGB. Alignment must be 0 to 2 and both sizes at least 1; crop may reduce the height before
	 * packing.
	 */
	public void printImage(int[] argb, int width, int height, int pAlign, boolean pDither, boolean pCrop) throws Exception
	{
		Objects.requireNonNull(argb, "The argb is null");
		if (pAlign < 0 || pAlign > 2)
		{
			throw new IllegalArgumentException("The align is illegal");
		}
		if (width < 1 || height < 1)
		{
			throw new IllegalArgumentException("The size of image is illegal");
		}

		//灰阶化
		int[] rgb = argb;
		convertARGBToGrayscale(rgb, width, height);

		//抖动
		if (pDither)
		{
			ditherImageByFloydSteinberg(rgb, width, height);
		}

		//截取
		if (pCrop)
		{
			height = cropImage(rgb, width, height);
		}

		// Band layout: 8 header bytes (align command plus bit-image command with width low and
		// high bytes), 3 bytes per column for 24 vertical dots, and a line feed, e.g. width 100
		// gives 309 bytes.
		int imageSize = width * 3 + 9;
		byte[] printImageByteArray = new byte[imageSize];
		List<Byte> dataSendtoPrinter = null;
		// Shares the instance monitor with the synchronized write(), so a band sequence is not
		// interleaved with other writes through that method.
		synchronized (this)
		{
			printImageByteArray[0] = 0x1D;
			printImageByteArray[1] = 0x38;
			writeByte(new byte[] { printImageByteArray[0], printImageByteArray[1] });

			//设置打印位置
			printImageByteArray[0] = 0x1B;
			printImageByteArray[1] = 0x61;
			printImageByteArray[2] = (byte) pAlign;

			//设置打印位图大小
			printImageByteArray[3] = 0x1B;
			printImageByteArray[4] = 0x2A;
			printImageByteArray[5] = 33;
			printImageByteArray[6] = (byte) (width % 256);
			printImageByteArray[7] = (byte) (width / 256);
			printImageByteArray[imageSize - 1] = 10;
			dataSendtoPrinter = new ArrayList<>();
			for (int pRow = 0, row = 0; pRow < height; pRow++)
			{
				// Every 24 rows the finished band is copied out and only the data bytes are
				// cleared; the header and final line feed stay in place for the next band.
				if (pRow > 0 && pRow % 24 == 0)
				{ //一共可以打印height/24张图
					for (int i = 0; i < imageSize; i++)
					{
						dataSendtoPrinter.add(printImageByteArray[i]);
					}
					for (int i = 8; i < printImageByteArray.length - 1; i++)
					{
						printImageByteArray[i] = 0;
					}
				}
				for (int pColumn = 0; pColumn < width; pColumn++)
				{
					// Dark pixels (<128) set a bit: the byte is chosen by column and which third
					// of the band the row is in, the bit by row within that byte. E.g. row 10 goes
					// to byte 3*col+9, bit 5.
					printImageByteArray[3 * pColumn + 8 + pRow % 24 / 8] |= ((rgb[row + pColumn] < 128) ? 1 : 0) << 7 - pRow % 8;
				}
				row += width;
			}

			// Flushes the last band, which may be partly filled; if cropping left no rows, one
			// blank band is still sent.
			for (int i = 0; i < imageSize; i++)
			{
				dataSendtoPrinter.add(printImageByteArray[i]);
			}

			byte[] dataSendtoPrinterArray = new byte[dataSendtoPrinter.size()];
			for (int i = 0; i < dataSendtoPrinter.size(); i++)
			{
				dataSendtoPrinterArray[i] = dataSendtoPrinter.get(i);
			}

			writeByte(dataSendtoPrinterArray);
		}
	}

	public synchronized void write(final byte[] pData, final int pOffset, final int pSize) throws IOException
	{
		this.mOutputStream.write(pData, pOffset, pSize);
	}

	public List<Byte> getBytesClass(final byte[] pData)
	{
		List<Byte> bytesClass = new ArrayList<>();
		for (byte b : pData)
			bytesClass.add(b);

		return bytesClass;
	}
	public byte[] getByteNative(final List<Byte> pVector)
	{
		byte[] bytesNative = new byte[pVector.size()];
		for (int i = 0; i < pVector.size(); i++)
			bytesNative[i] = pVector.get(i);

		return bytesNative;
	}

	/**
	 * The constructor keeps only the low eight bits of each value, so DC4's 0x1B14 becomes 0x14.
	 */
	public enum ESCParams
	{
		ESC					(0x1B),
		GS					(0x1D),
		SP					(0x20),
		EXCLAMACAO			(0x21),
		NULL				(0x00),
		CHAVE				(0x7B),
		PARENTESES			(0x28),
		LF					(0x0A),
		N_ZERO				(0x0),
		N_UM				(0x1),
		N_DOIS				(0x2),
		N_TRES				(0x3),
		N_QUATRO			(0x4),
		ARROBA				(0x40),
		LOWER_A				(0x61),
		LOWER_C				(0x63),
		LOWER_D				(0x64),
		LOWER_F				(0x66),
		LOWER_G				(0x67),
		LOWER_H				(0x68),
		LOWER_M				(0x30),
		LOWER_P				(0x70),
		LOWER_R				(0x72),
		LOWER_Y				(0x79),
		LOWER_K				(0x6B),
		LOWER_V				(0x76),
		LOWER_W				(0x77),
		UPPER_A				(0x41),
		UPPER_D				(0x44),
		UPPER_E				(0x45),
		UPPER_G				(0x47),
		UPPER_H				(0x48),
		UPPER_I				(0x49),
		UPPER_J				(0x4A),
		UPPER_K				(0x4B),
		UPPER_L				(0x4C),
		UPPER_M				(0x4D),
		UPPER_T				(0x54),
		UPPER_S				(0x53),
		QUARENTA_E_NOVE 	(0x31),
		N_SESSENTA_E_SETE 	(0x43),
		DC4					(0x1B14),
		FF					(0x0C);

		byte mByte;

		ESCParams(final int pParam)
		{
			mByte = (byte) pParam;
		}

		public byte get()
		{
			return mByte;
		}
	}

	/**
	 * The constructor takes height first and width second, e.g. MEDIO has height 50 and width 2;
	 * GIGANTE's 200 is stored as the signed byte -56 with the same bit pattern.
	 */
	public enum BarcodeSize {
		PEQUENO(25, 1),
		MEDIO(50, 2),
		GRANDE(100, 3),
		GIGANTE(200, 4);

		private byte mWidth;
		private byte mHeight;

		BarcodeSize(int mAltura, int mLargura)
		{
			this.mWidth = (byte)mLargura;
			this.mHeight = (byte)mAltura;
		}

		public byte getAltura()
		{
			return mHeight;
		}

		public byte getLargura()
		{
			return mWidth;
		}
	}

	public enum BarcodeType
	{
		UPC_A		(0x41, 12),		//Só numérico, 12 digitos
		UPC_B		(0x42, 12),		//Só numérico, 12 digitos
		EAN_8		(0x44, 8),		//Só numérico, 8 digitos
		EAN_13		(0x43, 13),		//Só numérico, 13 digitos
		CODE_39		(0x45, 0xFF),	//A-Za-z, 0-9, e caracteres especiais (-,+,$,/,espaço, . e %)
		ITF			(0x46, 0xFE),	//número par de caracteres (de 0-9), sem limite, com validação
		CODABAR_NW7	(0x47, 0xFF),	//A-Za-z, 0-9 e caracteres especiais(-, +, $, /, ., e % ), dai só: (-,$,:,/,.,+)
		CODE_93		(0x48, 0xFF),	//ASCII (0-128)
		CODE_128	(0x49, 0xFF),	//ASCII (0-128)
		GS1_128		(0x4A, 0xFF);	//ASCII (0-128)

		private byte mByte;
		private byte mSize;

		/**
		 * Both values are cast to byte, so 0xFF is stored as -1 and 0xFE as -2.
		 */
		BarcodeType(int mCodigo, int mTamanhoMaximo)
		{
			this.mByte = (byte)mCodigo;
			this.mSize = (byte)mTamanhoMaximo;
		}

		byte getType()
		{
			return mByte;
		}

		byte getSize()
		{
			return mSize;
		}
	}

	public enum QRCodeSize
	{
		QR_CODE_SIZE_1		(0x1),
		QR_CODE_SIZE_3		(0x3),
		QR_CODE_SIZE_5		(0x5),
		QR_CODE_SIZE_8		(0x8);

		byte mByte;

		QRCodeSize(int mCodigo)
		{
			this.mByte = (byte)mCodigo;
		}

		byte get()
		{
			return mByte;
		}
	}
}
