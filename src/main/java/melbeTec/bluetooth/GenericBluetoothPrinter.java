/*
 * Buffers printer output as a list of byte arrays and sends it over a Bluetooth RFCOMM socket.
 * writeText, writeByte, reset and feedLine only append to mStringBuffer. Nothing from them reaches
 * the printer until printContent writes the arrays in order to mOutputStream, so openConnection
 * must succeed first. Text is cut or space-padded to a fixed width and stripped of accents, while
 * QR codes and CODE_128 barcodes are rendered to bitmaps with encodeAsBitmap and handed to
 * printImage. openConnection also starts a worker thread that reads newline-ended replies from the
 * socket. closeConnection stops that thread and releases the adapter-state receiver registered by
 * the full constructor.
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

import com.google.zxing.BarcodeFormat;

import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bluetooth.layout.LayoutItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class GenericBluetoothPrinter extends BluetoothPrinter {

    /**
     * Pending output in queue order. Entries are held by reference until printContent writes every
     * one and swaps in a fresh list.
     */
    ArrayList<byte[]> mStringBuffer = new ArrayList<>();
    // Where the constructor registered the receiver, until closeConnection releases it.
    private Activity mReceiverContext;

    /**
     * Registers no receiver, so mReceiverContext stays null and closeConnection has nothing to
     * unregister.
     */
    public GenericBluetoothPrinter() {
        super();
    }

    /**
     * Registers mBroadcastReceiverBluetooth on the given Activity for adapter state changes;
     * closeConnection unregisters it through mReceiverContext.
     */
    public GenericBluetoothPrinter(Activity context, BluetoothPrinterListener listener, String address) {
        super(context, listener, address);
        context.registerReceiver(mBroadcastReceiverBluetooth, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mReceiverContext = context;
    }

    /**
     * Queues one text field: a printer reset, the font arrays, then the text fitted to a fixed
     * width. Any exception, including unboxing a null padding or maxChar, is logged and passed to
     * callBluetoothPrinterError rather than thrown. Whatever was queued before it stays in the
     * buffer.
     */
    @Override
    public BluetoothPrinter writeText(String text, Integer padding, Integer fontAlign, Integer maxChar,
                                      boolean negrito, byte[]... fontes) {
        try {

            // Each call starts with ESC @, and the fonts added next come after it.
            byte[] bAcentos = new byte[]{ESCParams.ESC.get(), ESCParams.ARROBA.get()};
            mStringBuffer.add(bAcentos);

            String paddingStr = "";

            // With negrito set, the prefix starts with a newline, ahead of the padding spaces.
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


            // A null text returns here with the reset and font arrays already queued but no text.
            if (text == null) {
                return this;
            }


            // The text is cut to maxChar characters or filled with spaces up to it, and the
            // padding prefix is added afterwards, outside that width. Example: "ABC" with padding
            // 2 and maxChar 5 ends as "  ABC  " (seven characters), and "ABCDEFG" becomes "
            // ABCDE".
            if (text.length() > maxChar)
                text = text.substring(0, maxChar);

            while (text.length() != maxChar) {
                if (text.length() > maxChar)
                    break;

                text += " ";
            }

            // Accents are removed from the whole line, prefix included, and getBytes encodes with
            // the platform default charset.
            text = FuncoesUteis.getStrSemAcento(paddingStr + text);
            mStringBuffer.add(text.getBytes());


        } catch (Exception ex) {

            debugLog("Erro writeText : " + ex.getMessage());
            callBluetoothPrinterError(ex.getMessage());
        }
        return this;
    }

    /**
     * Chooses the string to print from the layout field, then delegates to the other writeText. A
     * null text is treated as "". Without an item the raw value is always printed.
     */
    @Override
    public BluetoothPrinter writeText(String text, LayoutItem item, Integer padding, Integer fontAlign, Integer maxChar,
                                      boolean negrito, byte[]... fontes) {
        String valorString = text == null ? "" : text;

        String valorImpresso = "";


        // With an item, the value is first run through the date formatter; the result replaces the
        // raw value only if it is not empty.
        if (item != null)
            valorImpresso = Formatadores.getInstance().formataDataSqliteStringToDate(valorString);

        // The literals are upper-cased, so the field name must contain "VALOR" or "QUANTIDADE" in
        // capitals. Example: field "VALOR_TOTAL" with "12.5" prints formataMoeda(12.5f). With
        // "abc" the parse fails and the date-formatted result is kept.
        if (item != null && (item.getCampo().contains("valor".toUpperCase()) || item.getCampo().contains("quantidade".toUpperCase()))) {


            Float f = 0.0F;
            try {
                f = Float.valueOf(valorString);
                valorImpresso = Formatadores.getInstance().formataMoeda(f);
            } catch (Exception exx) {

            }
        }

        // An empty formatted result falls back to the raw value.
        if (!valorImpresso.equalsIgnoreCase(""))
            writeText(valorImpresso, padding, fontAlign, maxChar, negrito, fontes);
        else
            writeText(valorString, padding, fontAlign, maxChar, negrito, fontes);

        return this;
    }

    /**
     * Sends the queue in order, empties it by replacing the list, then flushes. The trailing reset
     * lands in the new list, so the next job starts with ESC @. A failed write throws before the
     * list is replaced, so a later call would send the whole queue again, including entries
     * already sent.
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
     * Does nothing when IsConnected reports a connection. Otherwise it creates an RFCOMM socket to
     * getDevice with the UUID from getUUID, connects, takes both streams and starts the reader.
     * Failures are logged and reported through callBluetoothPrinterError instead of thrown.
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

            // Must follow the stream assignment, since the worker reads mInputStream.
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
     * Connection state set by openConnection and closed by closeConnection.
     */
    private BluetoothDevice mDevice;
    private BluetoothSocket mSocket;
    private OutputStream mBaseOutputStream;
    private InputStream mInputStream;
    private Thread mWorkerThread;

    /**
     * Line accumulator for the reader thread. mReadBufferPosition counts the bytes gathered since
     * the last '\n', at most the 1024 of mReadBuffer.
     */
    private byte[] mReadBuffer;
    private int mReadBufferPosition;
    /**
     * Volatile because closeConnection sets it on the caller's thread while the worker reads it in
     * its loop condition.
     */
    private volatile boolean mStopWorker;

    private int mWidth;
    private int mHeight;

    private String mStatus;


    /**
     * Each call resets the line buffer and starts a new thread that polls available(), reads
     * whatever is there and splits it into lines on '\n'. The loop ends on interrupt, when
     * mStopWorker is set, or when the stream throws IOException.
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

                                    // A '\n' closes the line: the gathered bytes are decoded with
                                    // getCharSet and the position returns to zero. The '\n' itself
                                    // is not stored.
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
                            // An IOException ends the loop instead of retrying.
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
     * Only logs the new adapter state under a fixed tag and does not touch the socket or the
     * queue. Any state other than the four listed, including the ERROR default used when the extra
     * is absent, is ignored.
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
     * Unregisters the receiver first, so that happens even when no socket was ever opened, and
     * clears the reference so a second call does not unregister again. With a socket, it flags the
     * worker to stop, then closes the socket and both streams. An exception at any step is
     * reported and the remaining steps are skipped.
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
     * Queues a reset and two line feeds, then renders text as a 500 by 500 bitmap and passes it to
     * printImage. Exceptions go to mListener.onBluetoothFail instead of out of the method, and are
     * dropped when mListener is null.
     */
    @Override
    public BluetoothPrinter createQRCode(String text, QRCodeSize size) throws Exception {
        try {


            reset();

            feedLine(2);

            int BmpQrCode = 500;

            int[] bmp = encodeAsBitmap(text, BmpQrCode);

            printImage(bmp, BmpQrCode, BmpQrCode, 1, true, false);


        } catch (Exception ex) {
            // exception handler
            if (mListener != null) {
                mListener.onBluetoothFail(ex.getMessage());
            }
        }
        return this;
    }

    /**
     * Follows the same path as createQRCode, with a 350 by 350 bitmap and no line feeds.
     */
    @Override
    public BluetoothPrinter createQRCodeMini(String text, QRCodeSize size) throws Exception {
        try {
            reset();

            int BmpQrCode = 350;

            int[] bmp = encodeAsBitmap(text, BmpQrCode);

            printImage(bmp, BmpQrCode, BmpQrCode, 1, true, false);

        } catch (Exception ex) {
            // exception handler
            if (mListener != null) {
                mListener.onBluetoothFail(ex.getMessage());
            }
        }
        return this;
    }

    /**
     * After queueing a reset, renders value as a 500 by 100 CODE_128 bitmap; type and size do not
     * change the format or dimensions. If onBluetoothFail itself throws, that second exception is
     * passed to onBluetoothFail in turn.
     */
    @Override
    public BluetoothPrinter createBarCode(BarcodeType type, BarcodeSize size, String value) {
        try {

            reset();
            // WRITE THE BARCODE
            int barcode_width = 500;
            int barcode_height = 100;

            int[] bmp = encodeAsBitmap(value, barcode_width, barcode_height, BarcodeFormat.CODE_128);

            printImage(bmp, barcode_width, barcode_height, 1, true, false);

        } catch (Exception ex) {
            // exception handler
            try {
                if (mListener != null) {
                    mListener.onBluetoothFail(ex.getMessage());
                }
            } catch (Exception e) {
                if (mListener != null) {
                    mListener.onBluetoothFail(e.getMessage());
                }
            }
        }
        return this;
    }

    /**
     * Matches createBarCode, with a bitmap 400 pixels wide.
     */
    @Override
    public BluetoothPrinter createBarCodeMini(BarcodeType type, BarcodeSize size, String value) {
        try {

            reset();
            // WRITE THE BARCODE
            int barcode_width = 400;
            int barcode_height = 100;

            int[] bmp = encodeAsBitmap(value, barcode_width, barcode_height, BarcodeFormat.CODE_128);

            printImage(bmp, barcode_width, barcode_height, 1, true, false);

        } catch (Exception ex) {
            // exception handler
            try {
                if (mListener != null) {
                    mListener.onBluetoothFail(ex.getMessage());
                }
            } catch (Exception e) {
                if (mListener != null) {
                    mListener.onBluetoothFail(e.getMessage());
                }
            }
        }
        return this;
    }

    /**
     * Queues n single-byte LF entries that share one array; a zero or negative n queues nothing.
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
     * Queues ESC @ on its own; writeText and printContent queue the same pair.
     */
    @Override
    public BluetoothPrinter reset() throws Exception {
        byte[] bAcentos = new byte[]{ESCParams.ESC.get(), ESCParams.ARROBA.get()};
        writeByte(bAcentos);
        return this;
    }


    /**
     * Appends the array itself, not a copy, so changing it before printContent changes what is
     * sent.
     */
    @Override
    public BluetoothPrinter writeByte(byte[] b) throws Exception {
        mStringBuffer.add(b);
        return this;
    }

}
