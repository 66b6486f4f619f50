/*
 * Lets a caller pick a Bluetooth device by name through the system device picker. execute
 * registers two receivers on the caller's activity, one for the picker's selection broadcast and
 * one for this activity's own cancel broadcast, then starts this activity, which opens the picker
 * and, on its result, sends the cancel broadcast and finishes. A selection unregisters both
 * receivers, attempts bonding and reports the device name; a cancel that arrives first unregisters
 * both and reports null. The listener is thus told one outcome per call, with the nulled receiver
 * fields marking that a selection was handled.
 */
package melbeTec.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Method;

public class BluetoothPrinterActivity extends AppCompatActivity {

	public interface Listener {
		void onSelectNome(String pDevice);
	}

	private static final int REQUEST_DEVICE_PICKER = 0;

	private static final String INTENT_FILTER_ACTIVITY_RESULT = "action.cancel";
	private static final String INTENT_FILTER_DEVICE_PICKER = "android.bluetooth.devicepicker.action.DEVICE_SELECTED";

	/**
	 * Calls createBond by reflection; any failure, including a null device, is caught and ignored.
	 */
	private static void pairDevice(BluetoothDevice pDevice) {
		try {
			Method method = pDevice.getClass().getMethod("createBond", (Class[]) null);
			method.invoke(pDevice, (Object[]) null);
		} catch (Exception pEx) { }
	}

	public static void execute(final Activity pActivity, final Listener pListener) {

		// A local holder lets each anonymous receiver reach the other, since captured locals must
		// be final.
		class BroadcastHolder {
			private BroadcastReceiver mBroadcastDeviceSelected;
			private BroadcastReceiver mBroadcastDeviceCancelled;
		}

		final BroadcastHolder broadcastHolder = new BroadcastHolder();

		broadcastHolder.mBroadcastDeviceSelected = new BroadcastReceiver() {
			@Override
			public void onReceive(Context pContext, final Intent pIntent) {

				pActivity.unregisterReceiver(broadcastHolder.mBroadcastDeviceSelected);
				pActivity.unregisterReceiver(broadcastHolder.mBroadcastDeviceCancelled);

				// Nulled so the cancel receiver can tell the selection was already handled and
				// returns early.
				broadcastHolder.mBroadcastDeviceSelected = null;
				broadcastHolder.mBroadcastDeviceCancelled = null;

				// Without the device extra the name is null, and pairDevice then fails quietly
				// inside its try.
				String nome = pIntent.hasExtra(BluetoothDevice.EXTRA_DEVICE) ? ((BluetoothDevice)pIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getName(): null;
				pairDevice((BluetoothDevice)pIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));

				pListener.onSelectNome(nome);
			}
		};

		broadcastHolder.mBroadcastDeviceCancelled = new BroadcastReceiver() {

			@Override
			public void onReceive(Context pContext, Intent pIntent) {
				// Prevents a second unregister and a second listener call once a selection has
				// been processed.
				if (broadcastHolder.mBroadcastDeviceSelected == null) {
					return;
				}
				pActivity.unregisterReceiver(broadcastHolder.mBroadcastDeviceSelected);
				pActivity.unregisterReceiver(broadcastHolder.mBroadcastDeviceCancelled);

				pListener.onSelectNome(null);
			}
		};

		pActivity.registerReceiver(broadcastHolder.mBroadcastDeviceSelected, new IntentFilter(INTENT_FILTER_DEVICE_PICKER));
		pActivity.registerReceiver(broadcastHolder.mBroadcastDeviceCancelled, new IntentFilter(INTENT_FILTER_ACTIVITY_RESULT));
		pActivity.startActivity(new Intent(pActivity, BluetoothPrinterActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// On re-creation after a state restore the picker is not relaunched, so only one picker is
		// open at a time.
		if (savedInstanceState != null) {
			return;
		}

		Intent intent = new Intent("android.bluetooth.devicepicker.action.LAUNCH");
		intent.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", false);
		intent.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		startActivityForResult(intent, REQUEST_DEVICE_PICKER);
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {

		switch (pRequestCode) {
			case REQUEST_DEVICE_PICKER: {
				// Sent whatever the result code is; it acts as a cancel only if no selection
				// broadcast arrived first.
				sendBroadcast(new Intent(INTENT_FILTER_ACTIVITY_RESULT));
				finish();
				break;
			}

			default: break;
		}
	}
}
