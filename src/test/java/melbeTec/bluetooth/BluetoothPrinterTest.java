/*
 * Tests the Bluetooth printer classes against Robolectric's Bluetooth shadows. setUp enables the
 * adapter, creates a named device and gives its RFCOMM socket a piped output stream, so bytes the
 * printer writes can be read back from the pipe. conectar pairs the device and opens a printer,
 * and lido drains what arrived; bytes and raster build the expected command stream. The tests
 * cover the device picker, connecting by name and reading long input, a full receipt from
 * GenericBluetoothPrinter, the code commands of GenericTwoBluetoothPrinter, and failures when
 * unpaired or without Bluetooth.
 */
package melbeTec.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import br.com.syrotix.genericmodel.R;
import futura.android.util.br.Formatadores;
import melbeTec.bluetooth.BluetoothPrinter.BarcodeSize;
import melbeTec.bluetooth.BluetoothPrinter.BarcodeType;
import melbeTec.bluetooth.BluetoothPrinter.QRCodeSize;
import melbeTec.bluetooth.layout.LayoutItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The printer is a device of Robolectric's Bluetooth shadows, paired by name; what the printer
 * receives is read back from its socket's output stream.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {

    /** ESC @, the printer's initialisation. */
    private static final byte[] RESET = {0x1B, 0x40};
    private static final byte[] NEGRITO = {0x1B, 0x45, 1};
    private static final byte[] NORMAL = {0x1B, 0x45, 0};

    /**
     * Every onBluetoothFail message in arrival order; tests assert it stays empty or check its
     * entries by index.
     */
    private final List<String> falhas = new ArrayList<>();
    private final BluetoothPrinter.BluetoothPrinterListener listener = new BluetoothPrinter.BluetoothPrinterListener() {
        @Override public void onBluetoothFail(String mensagem) { falhas.add(mensagem); }
        @Override public void onSucesso() { }
    };
    private Activity activity;
    private BluetoothDevice impressora;
    private BluetoothSocket socket;
    private PipedInputStream recebido;
    private BluetoothPrinter printer;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impressora).setName("MPT-II");
        // This socket's output stream is the one the printer ends up writing to, as
        // connectsToThePairedPrinterByItsName asserts with assertSame.
        socket = impressora.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // A 1 MiB pipe buffer holds a whole receipt, rasters included, so the printer's writes
        // need no reader running at the same time.
        recebido = new PipedInputStream(1 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(recebido));
    }

    @After
    public void tearDown() {
        if (printer != null) printer.closeConnection();
    }

    /**
     * Pairing happens only here, so aPrinterNotPairedOrNoBluetoothGivesTheCodesError opens against
     * an unpaired device.
     */
    private BluetoothPrinter conectar(BluetoothPrinter pPrinter) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impressora));
        printer = pPrinter;
        printer.open();
        assertEquals(Collections.emptyList(), falhas);
        return printer;
    }

    private byte[] lido() throws Exception {
        // Takes only the bytes already in the pipe, so it is called after printContent has written
        // everything.
        return recebido.readNBytes(recebido.available());
    }

    /**
     * Joins strings, encoded with the default charset, and byte arrays in order into one expected
     * sequence.
     */
    private static byte[] bytes(Object... partes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object parte : partes)
            out.writeBytes(parte instanceof String ? ((String) parte).getBytes() : (byte[]) parte);
        return out.toByteArray();
    }

    /** The ESC * 24-dot stripes, centred, that a black-and-white image must become. */
    private static byte[] raster(BitMatrix m) {
        // Each stripe is 8 header bytes, 3 bytes per column and a closing 0x0A, hence 3 * w + 9;
        // the width goes low byte then high, so w = 500 gives 244 and 1.
        int w = m.getWidth();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int topo = 0; topo < m.getHeight(); topo += 24) {
            byte[] faixa = new byte[3 * w + 9];
            System.arraycopy(new byte[]{0x1B, 0x61, 1, 0x1B, 0x2A, 33, (byte) (w % 256), (byte) (w / 256)}, 0, faixa, 0, 8);
            // Row y sets bit 0x80 >> (y % 8) in byte (y - topo) / 8 of its column; since topo is a
            // multiple of 24, y = topo + 10 lands in byte 1 as 0x20. A last stripe shorter than 24
            // rows keeps its unused bits at 0.
            for (int y = topo; y < Math.min(topo + 24, m.getHeight()); y++)
                for (int x = 0; x < w; x++)
                    if (m.get(x, y)) faixa[8 + 3 * x + (y - topo) / 8] |= 0x80 >> (y % 8);
            faixa[faixa.length - 1] = 0x0A;
            out.writeBytes(faixa);
        }
        return out.toByteArray();
    }

    /**
     * Starts the picker through BluetoothPrinterActivity.execute, builds that activity from the
     * intent it started and answers its device-picker request. A chosen device is broadcast before
     * the result arrives. Returns what the callback received, or "nada" if it was never called.
     */
    private String escolher(BluetoothDevice pEscolhido, int pResultado) {
        String[] nome = {"nada"};
        BluetoothPrinterActivity.execute(activity, pNome -> nome[0] = pNome);
        BluetoothPrinterActivity picker = Robolectric.buildActivity(BluetoothPrinterActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent seletor = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("android.bluetooth.devicepicker.action.LAUNCH", seletor.getAction());
        if (pEscolhido != null)
            activity.sendBroadcast(new Intent("android.bluetooth.devicepicker.action.DEVICE_SELECTED")
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, pEscolhido));
        shadowOf(picker).receiveResult(seletor, pResultado, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        return nome[0];
    }

    @Test
    public void pickingAPrinterGivesItsNameAndCancelGivesNull() {
        // With the shadow set to report a created bond, the picked device ends up bonded, as the
        // assert after the pick checks.
        shadowOf(impressora).setCreatedBond(true);
        assertEquals("MPT-II", escolher(impressora, Activity.RESULT_OK));
        assertEquals(BluetoothDevice.BOND_BONDED, impressora.getBondState());
        assertNull(escolher(null, Activity.RESULT_CANCELED));
    }

    /** The printer sends a line longer than the 1024-byte read buffer, then another; the reader reads on. */
    private void linhaLongaDaImpressora() throws Exception {
        byte[] linha = new byte[1500];
        Arrays.fill(linha, (byte) 'x');
        for (byte[] parte : new byte[][]{linha, "\nok\n".getBytes()}) {
            shadowOf(socket).getInputStreamFeeder().write(parte);
            // Gives the printer's reader up to 300 × 10 ms to drain each part; bytes left unread
            // mean the reader stopped after the long line.
            for (int i = 0; i < 300 && socket.getInputStream().available() > 0; i++)
                Thread.sleep(10);
            assertEquals(0, socket.getInputStream().available());
        }
    }

    @Test
    public void connectsToThePairedPrinterByItsName() throws Exception {
        // The lower-case name still finds the paired "MPT-II", so the name match ignores case.
        conectar(new GenericTwoBluetoothPrinter(activity, listener, "mpt-ii"));
        assertTrue(socket.isConnected());
        assertSame(socket.getOutputStream(), printer.mOutputStream);
        linhaLongaDaImpressora();

        // open registers a receiver for adapter state changes and closeConnection removes it.
        Intent estado = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(estado));
        printer.closeConnection();
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(estado));
        assertEquals(Collections.emptyList(), falhas);
    }

    @Test
    public void genericPrinterReadsOnAfterALongLine() throws Exception {
        conectar(new GenericBluetoothPrinter(activity, listener, "MPT-II"));
        linhaLongaDaImpressora();
    }

    @Test
    public void printsAReceiptAsTheEscPosCommandsBuiltForIt() throws Exception {
        conectar(new GenericBluetoothPrinter(activity, listener, "MPT-II"));
        // A fixed instant, so the expected date text is computed from the same value.
        Date data = new Date(1797500000000L);
        printer.writeText("Pedido 12", 0, 0, 12, true, NEGRITO);
        printer.writeText("2 X-Burguer", 2, 0, 14, true, NORMAL);
        printer.writeText("1 Refri", 0, 0);
        printer.writeDate(data, 0, 0);
        printer.writeText("25.5", new LayoutItem("VALOR_TOTAL"), 0, 0, 12, true);
        printer.createQRCode("pedido:12", QRCodeSize.QR_CODE_SIZE_5);
        printer.createBarCode(BarcodeType.CODE_128, BarcodeSize.MEDIO, "0012");
        printer.writeTraco(0, 32, true);
        printer.feedLine(3);
        printer.printContent();

        // writeText with a VALOR_TOTAL LayoutItem prints the value as money, left-justified to the
        // width 12 passed to it.
        String valor = String.format("%-12s", Formatadores.getInstance().formataMoeda(25.5f));
        // Each write opens with RESET and its extra bytes, then a newline and the text padded to
        // the given width; "Pedido 12" at 12 gains three spaces, and offset 2 indents "2
        // X-Burguer" by two spaces. The QR code is rasterised at 500×500 and the barcode at
        // 500×100. writeTraco(0, 32, true) gives 32 dashes and feedLine(3) three newlines.
        assertArrayEquals(bytes(RESET, NEGRITO, "\nPedido 12   ", RESET, NORMAL, "\n  2 X-Burguer   ",
                RESET, RESET, "\n1 Refri", RESET, RESET, "\n" + Formatadores.getInstance().formataData(data),
                RESET, "\n" + valor,
                RESET, "\n\n", new byte[]{0x1D, 0x38}, raster(new MultiFormatWriter().encode("pedido:12", BarcodeFormat.QR_CODE, 500, 500)),
                RESET, new byte[]{0x1D, 0x38}, raster(new MultiFormatWriter().encode("0012", BarcodeFormat.CODE_128, 500, 100)),
                RESET, "\n--------------------------------", "\n\n\n"), lido());
        assertEquals(Collections.emptyList(), falhas);
    }

    @Test
    public void twoPrinterSendsQrCodeAndBarcodeAsPrinterCommands() throws Exception {
        conectar(new GenericTwoBluetoothPrinter(activity, listener, "MPT-II"));
        printer.writeText("Mesa 4", 0, 0);
        printer.createQRCode("pedido:12", QRCodeSize.QR_CODE_SIZE_5);
        printer.createBarCode(BarcodeType.CODE_128, BarcodeSize.MEDIO, "0012");
        printer.createBarCodeMini(BarcodeType.CODE_128, BarcodeSize.PEQUENO, "0012");
        printer.printContent();

        // This printer sends codes as commands with the data inline instead of rasters. The byte
        // 12 before the QR data is its 9 characters plus 3, and the 6 before "{B0012" is that
        // text's length.
        assertArrayEquals(bytes(RESET, "\nMesa 4", RESET, RESET,
                new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 6}, new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x32},
                new byte[]{0x1D, 0x28, 0x6B, 12, 0, 0x31, 0x50, 0x30}, "pedido:12",
                new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30}, RESET,
                new byte[]{0x1D, 0x68, 100, 0x1D, 0x48, 0, 0x1D, 0x6B, 73, 6}, "{B0012", RESET,
                new byte[]{0x1D, 0x68, 22, 0x1D, 0x48, 0, 0x1D, 0x6B, 73, 6}, "{B0012", RESET), lido());
    }

    @Test
    public void aPrinterNotPairedOrNoBluetoothGivesTheCodesError() throws Exception {
        // Without conectar the device is not paired, so open reports exactly one failure, sets no
        // output stream and sends nothing.
        printer = new GenericBluetoothPrinter(activity, listener, "MPT-II");
        printer.open();
        assertEquals(1, falhas.size());
        assertNull(printer.mOutputStream);
        assertEquals(0, recebido.available());

        // With Bluetooth reported unsupported, the second failure message is the
        // bluetooth_indisponivel string.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        new GenericTwoBluetoothPrinter(activity, listener, "MPT-II").open();
        assertEquals(activity.getString(R.string.bluetooth_indisponivel), falhas.get(1));
    }
}
