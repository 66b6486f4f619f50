/*
 * Buffers printer output as a list of byte arrays and sends it over a Bluetooth RFCOMM socket. QR
 * codes and CODE_128 barcodes are built as raw printer command bytes rather than images.
 * writeText, writeByte, reset, feedLine and the code methods only append to mStringBuffer, and
 * printContent writes the queue in order to mOutputStream, so openConnection must have succeeded
 * first. openConnection starts a worker thread that reads newline-ended replies. closeConnection
 * stops that thread, closes the socket and releases the adapter-state receiver the full
 * constructor registered.
 */
package melbeTec.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bluetooth.layout.LayoutItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class GenericTwoBluetoothPrinter extends BluetoothPrinter {

    /**
     * Pending output in queue order, held by reference until printContent writes every entry and
     * replaces the list.
     */
    ArrayList<byte[]> mStringBuffer = new ArrayList<>();
    // Where the constructor registered the receiver, until closeConnection releases it.
    private Activity mReceiverContext;

    /**
     * No receiver is registered, so closeConnection finds mReceiverContext null and skips
     * unregistering.
     */
    public GenericTwoBluetoothPrinter() {
        super();
    }

    /**
     * Registers mBroadcastReceiverBluetooth on the Activity; closeConnection unregisters it
     * through mReceiverContext.
     */
    public GenericTwoBluetoothPrinter(Activity context, BluetoothPrinterListener listener, String address) {
        super(context, listener, address);
        context.registerReceiver(mBroadcastReceiverBluetooth, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mReceiverContext = context;
    }

    /**
     * Queues the font arrays, then the text fitted to maxChar characters behind a prefix of
     * padding spaces, led by a newline when negrito is set. Unlike GenericBluetoothPrinter, no ESC
     * @ comes first. Any exception, such as unboxing a null padding or maxChar, is logged and sent
     * to callBluetoothPrinterError, and entries queued before it stay queued.
     */
    @Override
    public BluetoothPrinter writeText(String text, Integer padding, Integer fontAlign, Integer maxChar,
                                      boolean negrito, byte[]... fontes) {
        try {

            String paddingStr = "";

            if (negrito) {
                String negritoPrint = "\n";
                paddingStr += negritoPrint;
            }

            for (byte[] fonte : fontes) {
                mStringBuffer.add(fonte);
            }

            for (int i = 0; i < padding; i++) {
                paddingStr += " ";
            }


            // With null text the fonts are already queued and no text follows.
            if (text == null) {
                return this;
            }


            // The padding prefix sits outside the maxChar width. Example: with padding 1 and
            // maxChar 4, "ABCDEFG" becomes " ABCD" and "AB" becomes " AB  ".
            if (text.length() > maxChar)
                text = text.substring(0, maxChar);

            while (text.length() != maxChar) {
                if (text.length() > maxChar)
                    break;

                text += " ";
            }

            // Accent removal covers the prefix too, and getBytes uses the platform default
            // charset.
            text = FuncoesUteis.getStrSemAcento(paddingStr + text);
            mStringBuffer.add(text.getBytes());


        } catch (Exception ex) {

            debugLog("Erro writeText : " + ex.getMessage());
            callBluetoothPrinterError(ex.getMessage());
        }
        return this;
    }

    /**
     * Picks the value to print, then delegates to the other writeText. A null text counts as "".
     * With an item, the value goes through formataDataSqliteStringToDate. A field name containing
     * "VALOR" or "QUANTIDADE" whose value parses as a Float is formatted with formataMoeda
     * instead. When the chosen result is empty the raw value is printed, and without an item the
     * raw value always is.
     */
    @Override
    public BluetoothPrinter writeText(String text, LayoutItem item, Integer padding, Integer fontAlign, Integer maxChar,
                                      boolean negrito, byte[]... fontes) {
        String valorString = text == null ? "" : text;

        String valorImpresso = "";


        if (item != null)
            valorImpresso = Formatadores.getInstance().formataDataSqliteStringToDate(valorString);

        if (item != null && (item.getCampo().contains("valor".toUpperCase()) || item.getCampo().contains("quantidade".toUpperCase()))) {


            Float f = 0.0F;
            try {
                // If parsing fails, valorImpresso keeps the date-formatted result.
                f = Float.valueOf(valorString);
                valorImpresso = Formatadores.getInstance().formataMoeda(f);
            } catch (Exception exx) {

            }
        }

        if (!valorImpresso.equalsIgnoreCase(""))
            writeText(valorImpresso, padding, fontAlign, maxChar, negrito, fontes);
        else
            writeText(valorString, padding, fontAlign, maxChar, negrito, fontes);

        return this;
    }

    /**
     * Writes each queued array in order, swaps in an empty list and flushes. The reset at the end
     * is queued into the new list, ready for the next job. If a write throws, the old list is kept
     * whole, entries already sent included.
     */
    @Override
    public BluetoothPrinter printContent() throws Exception {

        for (int i = 0; i < mStringBuffer.size(); i++) {
            mOutputStream.write(mStringBuffer.get(i), 0, mStringBuffer.get(i).length);

        }
        mStringBuffer = new ArrayList<byte[]>();
        mOutputStream.flush();

        reset();

        return this;
    }

    /**
     * Returns at once if IsConnected says so. Otherwise it connects an RFCOMM socket from
     * getDevice and getUUID, assigns the streams only after connect succeeds, and starts the
     * reader. Failures are reported through callBluetoothPrinterError, not thrown.
     */
    @Override
    public BluetoothPrinter openConnection() {
        if (IsConnected()) {
            return this;
        }

        try {

            mDevice = getDevice();
            mSocket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString(this.getUUID()));
            mSocket.connect();

            mOutputStream = mSocket.getOutputStream();

            mInputStream = mSocket.getInputStream();

            // The worker reads mInputStream, so this must come after that stream is set.
            beginListenForData();

            debugLog("Bluetooth aberto");

        } catch (Exception ex) {
            debugLog("Exception: " + ex.getMessage());
            callBluetoothPrinterError(ex.getMessage());
            // A socket whose connect failed is closed, not left open.
            try { if (mSocket != null) mSocket.close(); } catch (IOException ignored) { }
        }

        return this;
    }

    /**
     * Socket state written by openConnection and released by closeConnection.
     */
    private BluetoothDevice mDevice;
    private BluetoothSocket mSocket;
    private OutputStream mBaseOutputStream;
    private InputStream mInputStream;
    private Thread mWorkerThread;

    /**
     * Reader state: mReadBufferPosition counts bytes gathered since the last '\n', capped by the
     * 1024-byte mReadBuffer.
     */
    private byte[] mReadBuffer;
    private int mReadBufferPosition;
    /**
     * Volatile so the worker's loop sees closeConnection setting it from another thread.
     */
    private volatile boolean mStopWorker;

    private int mWidth;
    private int mHeight;

    private String mStatus;


    /**
     * Starts a new reader thread on each call after clearing the line buffer. The thread polls
     * available(), reads what is there and splits it on '\n'. It stops on interrupt, on
     * mStopWorker, or on an IOException from the stream.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();

            mStopWorker = false;
            mReadBufferPosition = 0;
            mReadBuffer = new byte[1024];

            Runnable workerRunnable = new Runnable() {
                @Override
                public void run() {

                    while (!Thread.currentThread().isInterrupted() && !mStopWorker) {

                        try {

                            int bytesAvailable = mInputStream.available();
                            if (bytesAvailable > 0) {

                                byte[] packetBytes = new byte[bytesAvailable];
                                mInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];

                                    // A '\n' ends the line: the gathered bytes are decoded with
                                    // getCharSet and the position returns to zero without storing
                                    // the '\n'.
                                    if (b == '\n') {

                                        byte[] encodedBytes = new byte[mReadBufferPosition];

                                        System.arraycopy(mReadBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, getCharSet());

                                        mReadBufferPosition = 0;

                                    } else if (mReadBufferPosition < mReadBuffer.length) {
                                        // Bytes past the buffer's end are dropped until the next '\n'.
                                        mReadBuffer[mReadBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            // An IOException ends the loop rather than retrying.
                            mStopWorker = true;
                        }
                    }
                }
            };

            mWorkerThread = new Thread(workerRunnable);
            mWorkerThread.start();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Logs the four adapter states under one tag and does nothing else. Other values, including
     * the ERROR default when the extra is missing, fall through the switch.
     */
    private final BroadcastReceiver mBroadcastReceiverBluetooth = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("RECEIVE_123_123", "IMPRESSORA ESTÁ OFFLINE");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("RECEIVE_123_123", "IMPRESSORA ESTÁ DEIXANDO OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("RECEIVE_123_123", "IMPRESSORA ESTÁ ONLINE");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("RECEIVE_123_123", "IMPRESSORA ESTÁ DEIXANDO ON");
                        break;
                }
            }
        }
    };


    /**
     * Unregisters the receiver before checking the socket, so it is released even if no connection
     * was made, and clears mReceiverContext so it is not unregistered twice. Then it stops the
     * worker and closes the socket and streams. The first exception is reported and the later
     * steps are skipped.
     */
    @Override
    public BluetoothPrinter closeConnection() {
        try {
            if (mReceiverContext != null) {
                mReceiverContext.unregisterReceiver(mBroadcastReceiverBluetooth);
                mReceiverContext = null;
            }

            if (mSocket == null) {
                return this;
            }

            mStopWorker = true;
            mSocket.close();
            mOutputStream.close();
            mInputStream.close();
        } catch (Exception ex) {
            debugLog("closeConnection:" + ex.getMessage());
            callBluetoothPrinterError(ex.getMessage());
        }
        return this;
    }


    /**
     * Queues raw QR commands instead of an image: the module-size, error-correction and storage
     * headers, the text's bytes, then the print command. ESC @ is queued twice before them and
     * once after. Exceptions go to mListener.onBluetoothFail when a listener is set and are not
     * thrown.
     */
    @Override
    public BluetoothPrinter createQRCode(String text, QRCodeSize size) throws Exception {
        try {

            reset();

            // Null text throws here, after the first reset is already queued. n1 is the length of
            // the text's bytes plus 3, split into low and high bytes: 300 bytes give n1 = 303,
            // nL = 47, nH = 1.
            int n1 = text.getBytes().length + 3;

            byte nL = (byte) (n1 % 256);
            byte nH = (byte) (n1 / 256);
            byte[] m0 = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x06};   //Tamanho módulo
            byte[] m1 = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x32};   //Correção de erro
            byte[] m2 = {0x1D, 0x28, 0x6B, nL, nH, 0x31, 0x50, 0x30};       //Armazenamento
            byte[] m3 = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};   //Imprime
            reset();

            writeByte(m0);
            writeByte(m1);
            // The storage header carries nL and nH, so the text bytes must follow it directly.
            writeByte(m2);
            writeByte(text.getBytes());
            // The print command comes last, after the data is stored.
            writeByte(m3);
            this.reset();

        } catch (Exception ex) {
            // exception handler
            if (mListener != null) {
                mListener.onBluetoothFail(ex.getMessage());
            }
        }
        return this;
    }

    /**
     * A null text throws on the first line, before anything is queued. Besides the headers
     * createQRCode uses, this queues the QR code type command first and a module-size value of 4
     * instead of 6, with one ESC @ before and one after. Exceptions go to mListener.
     */
    @Override
    public BluetoothPrinter createQRCodeMini(String text, QRCodeSize size) throws Exception {
        try {

            int n1 = text.getBytes().length + 3;

            byte nL = (byte) (n1 % 256);
            byte nH = (byte) (n1 / 256);
            byte[] m0 = {0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x31, 0x00};  //Tipo QR Code
            byte[] m1 = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x04};   //Tamanho módulo
            byte[] m2 = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x32};   //Correção de erro
            byte[] m3 = {0x1D, 0x28, 0x6B, nL, nH, 0x31, 0x50, 0x30};       //Armazenamento
            byte[] m4 = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};   //Imprime

            reset();

            writeByte(m0);
            writeByte(m1);
            writeByte(m2);
            writeByte(m3);
            writeByte(text.getBytes());
            writeByte(m4);
            this.reset();

        } catch (Exception ex) {
            // exception handler
            if (mListener != null) {
                mListener.onBluetoothFail(ex.getMessage());
            }
        }
        return this;
    }

    /**
     * Queues a raw CODE_128 barcode command, whatever type and size are: the GS LOWER_H entry with
     * 100, the GS UPPER_H entry with 0, the barcode itself, then ESC @. No reset is queued before
     * them, and exceptions go to mListener.onBluetoothFail.
     */
    @Override
    public BluetoothPrinter createBarCode(BarcodeType type, BarcodeSize size, String value) {
        try {

            byte[] bCode = new byte[]{ESCParams.GS.get(), ESCParams.LOWER_K.get(), BarcodeType.CODE_128.getType()};

            // A null value throws here and is reported to mListener before anything for this
            // barcode is queued. CODE128 data starts with its code set, {B.
            byte[] value2 = "{B".concat(value).getBytes();
            // result is bCode, then the data length, then the data: "123" gives 3 + 1 + 5 = 9
            // bytes, the fourth being 5.
            byte[] result = new byte[value2.length + bCode.length + 1];

            System.arraycopy(bCode, 0, result, 0, bCode.length);
            // The cast keeps only the low eight bits, so 300 data bytes would give a length byte
            // of 44.
            result[bCode.length] = (byte) value2.length;
            System.arraycopy(value2, 0, result, bCode.length + 1, value2.length);

            writeByte(new byte[]{ESCParams.GS.get(), ESCParams.LOWER_H.get(), (byte) 100});
            writeByte(new byte[]{ESCParams.GS.get(), ESCParams.UPPER_H.get(), (byte) 0});
            writeByte(result);

            reset();

        } catch (Exception ex) {
            // exception handler
            if (mListener != null) {
                mListener.onBluetoothFail(ex.getMessage());
            }
        }
        return this;
    }

    /**
     * Queues the same bytes as createBarCode, except that the GS LOWER_H entry carries 22 instead
     * of 100.
     */
    @Override
    public BluetoothPrinter createBarCodeMini(BarcodeType type, BarcodeSize size, String value) {
        try {

            byte[] bCode = new byte[]{ESCParams.GS.get(), ESCParams.LOWER_K.get(), BarcodeType.CODE_128.getType()};

            byte[] value2 = "{B".concat(value).getBytes();
            byte[] result = new byte[value2.length + bCode.length + 1];

            System.arraycopy(bCode, 0, result, 0, bCode.length);
            result[bCode.length] = (byte) value2.length;
            System.arraycopy(value2, 0, result, bCode.length + 1, value2.length);

            writeByte(new byte[]{ESCParams.GS.get(), ESCParams.LOWER_H.get(), (byte) 22});
            writeByte(new byte[]{ESCParams.GS.get(), ESCParams.UPPER_H.get(), (byte) 0});
            writeByte(result);

            reset();

        } catch (Exception ex) {
            // exception handler
            if (mListener != null) {
                mListener.onBluetoothFail(ex.getMessage());
            }
        }
        return this;
    }

    /**
     * Queues n one-byte LF entries sharing a single array; n of zero or less queues nothing.
     */
    @Override
    public BluetoothPrinter feedLine(int n) throws Exception {

        byte b[] = new byte[1];
        b[0] = (ESCParams.LF.get());


        for (int i = 0; i < n; i++) {
            writeByte(b);
        }

        return this;
    }


    /**
     * Queues ESC @; printContent and the QR code and barcode methods queue it after their output.
     */
    @Override
    public BluetoothPrinter reset() throws Exception {
        byte[] bAcentos = new byte[]{ESCParams.ESC.get(), ESCParams.ARROBA.get()};
        writeByte(bAcentos);
        return this;
    }


    /**
     * Stores the array reference itself, so changing the array before printContent alters what is
     * sent.
     */
    @Override
    public BluetoothPrinter writeByte(byte[] b) throws Exception {
        mStringBuffer.add(b);
        return this;
    }

}
