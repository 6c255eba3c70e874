/*
 * Runs a repeating background cycle that scans for Bluetooth LE smart devices and exchanges a
 * device whitelist and pending commands with a server. It then connects to each qualifying device
 * to run remote commands, download events or images, erase them and set the clock, and finally
 * uploads the stored data, images, factory setup rows and GPS locations. Control moves through the
 * processStep values: nextStep picks the following step and executeCurrentStep starts its work,
 * whose asynchronous callback (scanner, SmartDeviceManager, AsyncTask or HttpTask) posts nextStep
 * again when it finishes. Work is posted to one Handler on the main looper, so fields such as
 * currentStep, currentDeviceIndex, activeDevice and the command ids carry state from one callback
 * to the next, and the AsyncTask background methods also read them. Inside the per-device stage,
 * cancelConnection and cancelCommand act as timeouts, and a second enum-driven loop reads the
 * device configuration back after remote commands have run.
 */
package com.melretia.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.NotificationCompat;

import com.melretia.common.preferences;
import com.melretia.main.AppReceiver;
import com.melretia.main.Common;
import com.melretia.main.Constants;
import com.melretia.main.VirtualHubUpdateData;
import com.melretia.main.VirtualHubUpdateType;
import com.google.gson.Gson;
import com.jalnoria.main.R;
import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.DeviceDataBinaryUploadTask;
import com.zendeto.androidlelibrary.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.HttpTask;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.LocalImageModel;
import com.zendeto.androidlelibrary.model.SqLiteAssetModel;
import com.zendeto.androidlelibrary.model.SqLiteDeviceAssetModel;
import com.zendeto.androidlelibrary.model.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.model.SqLiteDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteFactorySetupModel;
import com.zendeto.androidlelibrary.model.SqLiteSmartDevicePingModel;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;
import com.zendeto.androidlelibrary.model.UserGpsLocation;
import com.zendeto.configuration.Commands;

import galvoRix.BluetoothLeDeviceStore;
import galvoRix.BluetoothLeScanner;
import galvoRix.BluetoothUtils;
import galvoRix.ScanType;
import galvoRix.ScannerCallback;
import galvoRix.SmartDevice;
import galvoRix.SmartDeviceCallback;
import galvoRix.SmartDeviceManager;
import galvoRix.SmartDeviceType;
import galvoRix.SmartDeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONObject;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * Receives scanner results through ScannerCallback and connection, command, data and image events
 * through SmartDeviceCallback, and each of these callbacks advances the per-device or cycle state
 * machine.
 */
public class UploadDataService extends Service implements ScannerCallback, SmartDeviceCallback
{
	private static final String TAG = UploadDataService.class.getName();
	private FinalStatus finalStatus;
	/**
	 * Declaration order is not run order; nextStep defines the sequence idle, scanDevices,
	 * updateDeviceList, downloadDeviceData, uploadDeviceData, uploadImages,
	 * uploadFactorySetupData, the optional uploadUserLocation, checkForUpdate, reschedule.
	 */
	private enum processStep 
	{idle, updateDeviceList, scanDevices, downloadDeviceData, uploadDeviceData, uploadImages, uploadFactorySetupData, uploadUserLocation, checkForUpdate, reschedule };
	/**
	 * Steps of the configuration read that follows remote commands; nextStepForDeviceConfiguration
	 * decides the order and may skip the camera2, gyroscope and Eddystone steps.
	 */
	private enum processStepForDeviceConfiguration 
	{ start, eventCount, readConfigurationParameter, readCameraSettings, readCamera2Settings, readGyroscopeData, readDeviceTime, readGlobalTxPower, readEddystoneFrameType, readEddystoneIbeaconUUID, 
		readEddystoneIbeaconMajorMinor, readEddystoneIbeaconBrodcast, readEddystoneUid, readEddystoneUidBrodcast, readEddystoneUrl, readEddystoneUrlBrodcast, readEddystoneTlmBrodcast, idle };
		
		/**
		 * Outcome shown for a device by updateFinalStatus; it is set to the failure of a stage
		 * before that stage starts, so a timeout or disconnect reports the stage that did not
		 * finish.
		 */
		private enum FinalStatus
		{
			EraseDataFailed, DataDownloadedAndClockSet, RemoteCommandExecutionFailed, DataDownloaded, DataDownloadFailed, ConnectionFailed, 
			SkippedDueToDistance, SkippedNoData, DataDownloadedImageFailed, ImageDownloadFailed
		};
	private processStep currentStep = processStep.idle;
	private Handler mHandler;
	private BluetoothUtils mBluetoothUtils;
	private BluetoothLeScanner mScanner;
	private List<BluetoothLeDevice> scannedDevices = new ArrayList<BluetoothLeDevice>();
	
	private List<SmartDevice> validDevices = new ArrayList<SmartDevice>();
	private int currentDeviceIndex = 0;
	private SmartDeviceManager connectionManager = null;
	/**
	 * Refreshed by each step and progress callback; startThread treats a non-idle step as stuck
	 * once ten minutes pass without a refresh.
	 */
	private Calendar lastActivity = null;
	/**
	 * Timeouts in milliseconds; most are delays for cancelConnection or cancelCommand, while
	 * dataUploadTimeout is the HttpTask connection timeout.
	 */
	private int connectionTimeoutDuration = 20000;
	private int imageDownloadTimeout = 5000;
	private int fetchDataTimeout = 5000;
	private int eraseDataTimeout = 2000;
	private int webCommandTimeout = 2000;
	private int defaultCommandTimeout = 1000;
	private int dataUploadTimeout = 120000;
	/**
	 * Set by onStartCommand and cleared in onDestroy; nextStep, onDisconnect and the scanner
	 * callbacks do nothing while it is false.
	 */
	private Boolean running = false;
	private Location location;
	private NotificationCompat.Builder mNotificationBuilder = null;
	private int notificationCount = 0;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
	private final Logger logger = Logger.getLogger(UploadDataService.class);
	private static preferences sharedPref = null;

	/**
	 * Command code the next onCommandData response is matched against; 0 means no command is
	 * awaited, and updateCommandStatus writes nothing in that case.
	 */
	private int commandId = 0;
	/**
	 * Server id of the command being run (0 for locally queued commands) and the local row id,
	 * written into the result row and reset after each update.
	 */
	private int smartDeviceCommandId = 0;
	private int deviceCommandId = 0;
	private SmartDevice activeDevice = null;
	private String hubMacAddress = null;
	private byte[] hubMacAddressHex;
	private List<SqLiteDeviceCommand> remoteCommands = null;

	private String dfuFilePath = null;
	private boolean isInAutoDfu = false;
	private String version = null;
	private boolean allowUnsecureSync = true;
	/**
	 * Counts cycles in continuous mode; while it is 0 the download step runs even when the scan
	 * found no devices.
	 */
	private int runCount = 0;
	private boolean isDfuInProgress = false;
	/**
	 * Server time in milliseconds from the last Time response that matched the phone clock, or 0
	 * when the clock is unverified.
	 */
	private long androidDeviceTimeVerifiedOn = 0;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private long lastPingDataSaveTime = 0;
	/**
	 * Seconds since the epoch at the last SavePingData call; SaveLoadDeviceList uploads only ping
	 * rows seen at or after it.
	 */
	private long lastScanTime = System.currentTimeMillis()/1000L;
	private boolean isDeviceConfigurationRunning = false;
	private boolean isConfigurationChanged = false;
	/**
	 * Standby and take-picture flags and values gathered from web commands and their responses;
	 * the configuration read stores them as results and then resets them.
	 */
	private boolean standByCommandExecuted = false;
	private boolean takePictureCommandExecuted = false;
	private String latestStandByValue = "";
	private String latestTakePictureValue = "";

	/**
	 * STM firmware upload state: sequence 0 means the header packet is next, and STMOffsetPosition
	 * counts file bytes already sent.
	 */
	private float STMFirmwareNumber = 0.0f;
	private int STMDfuPacketSequence = 0;
	private File STMDfuFile = null;
	private int STMOffsetPosition = 0;
	private boolean isRemoteCommandExecutedSuccessfully = false;

	int imagePacketCount = 0;
	Boolean downloadingImages = true;

	/**
	 * Section type bytes that ParseDeviceList expects at the start of each section of a server
	 * response.
	 */
	private class HarborResponseTypes
	{
		public static final byte WhitelistDevices = 1;
		public static final byte Commands = 2;
		public static final byte Time = 5;
		public static final byte AndroidVersion = 6;
	}

	/**
	 * Section type bytes written after the hub MAC address to mark each part of an upload request.
	 */
	private class HarborRequestTypes
	{
		public static final byte Data = 1; 
		public static final byte Image = 2;
		public static final byte CommandResponse = 3;
		public static final byte WhitelistDevices = 4;
		public static final byte SmartDevicePing = 6;
		public static final byte DeviceAssetData = 7;
		public static final byte ListRemoteCommands = 11;
		public static final byte HubInfo = 12;
		public static final byte UserGpsLocation = 17;
		public static final byte GetAndroidVersion = 18;
	}

	/**
	 * Maps each command data type to the integer code returned by getCommandDataType.
	 */
	public enum CommandDataType
	{
		Byte(1),
		Short(2),
		DateTime(3),
		Integer(4),
		String(5),
		Float(6);

		private final int dataTypeCode;   

		private CommandDataType(int dataTypeCode) 
		{
			this.dataTypeCode = dataTypeCode;
		}

		public int getCommandDataType() 
		{
			return this.dataTypeCode;
		}
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		logger.debug("Application Version: 1.3.52: onCreate()");
		AppReceiver.initConfig(this);
		// Unhandled exceptions are logged and then passed to the previous default handler, or the
		// process exits with status 2 when there was none.
		final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() 
		{
			public void uncaughtException(Thread paramThread, Throwable paramThrowable) 
			{
				logger.error("Unhandled excpetion in UploadDataService", paramThrowable);
				if (oldHandler != null)
					oldHandler.uncaughtException(paramThread, paramThrowable);
				else
					System.exit(2);
			}
		});
		sharedPref = new preferences();
		// Bound to the main looper, so every posted step, timeout and status update runs one at a
		// time on the main thread.
		mHandler = new Handler(getApplicationContext().getMainLooper());
		mBluetoothUtils = new BluetoothUtils(this);
		mScanner = new BluetoothLeScanner(this, mBluetoothUtils, getApplicationContext());
		connectionManager = new SmartDeviceManager(getApplicationContext(), this);

		lastActivity = Calendar.getInstance();
		currentStep = processStep.idle;
		getSystemService(Context.NOTIFICATION_SERVICE);
		hubMacAddress = Common.getVHMacAddress();
		// Converted once; these bytes open every binary upload so the server can tell which hub
		// sent it.
		hubMacAddressHex = Utils.hexToBytes(hubMacAddress);
		try
		{
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			MyBugfender.Log.e(TAG, "Version name not found");
		}
		sendUpdate("Service initialized");
		
		// Keeps the CPU running while the service works in the background
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		 wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The passive provider only delivers fixes that other requests produce, checked at most
		// every 5000 ms with no minimum distance.
		lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 5000, 0, locationListener);
	}

	private Integer getServiceFrequency()
	{
		// The preference is in minutes; a value of 15 gives 15 * 60 * 1000 = 900000 ms.
		return preferences.getServiceFrequency(getApplicationContext()) * 1 * 60 * 1000;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{   
		// A cycle starts only when the run-as-service preference is on and no cycle is running;
		// the wake lock is held until the next start command that does not start a cycle, or until
		// onDestroy.
		if (preferences.getRunAsService(getApplicationContext()) && !running)
		{
			wakeLock.acquire();
			running = true;
			sendUpdate("Service scheduled");
			startThread.run();
		}
		else
		{
			try
			{
				// Releasing a wake lock that is not held throws, so the error is swallowed.
				wakeLock.release(); 
			} catch (Throwable th)
			{

			}
		}
		// 1 is Service.START_STICKY, so the system recreates the service after killing it.
		return 1;
	}

	@Override
	public void onDestroy() {
		// Stops location updates, scanning and the device connection, and clears all pending
		// handler callbacks so no step or timeout runs after destruction.
		try {
			logger.debug("Application Version: 1.3.52: onDestroy()");
			try
			{
				wakeLock.release(); 
			} catch (Throwable th)
			{

			}
			running = false;
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(locationListener);
			if (mScanner != null) {
				mScanner.stopScan();
			}
			if (connectionManager != null) {
				disconnect();
				connectionManager.close();
			}
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
			}
			sendUpdate("Service stopped");
			stopForeground(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Runnable startThread = new Runnable() 
	{
		public void run() 
		{
			// A step that has shown no activity for 10 minutes is treated as stuck
			Calendar timeoutDate = (Calendar)lastActivity.clone();
			timeoutDate.add(Calendar.MINUTE, 10);
			// Example: with the last activity at 10:00 and a non-idle step, a check at 10:05 just
			// re-posts itself after the service frequency, while a check at 10:11 resets to idle
			// and starts a new cycle.
			if (currentStep != processStep.idle && !timeoutDate.before(Calendar.getInstance()))
				mHandler.postDelayed(this, getServiceFrequency());
			else
			{
				currentStep = processStep.idle;
				mHandler.post(executeCurrentStep);
			}
		}
	};

	/**
	 * Only chooses the following step from currentStep and posts executeCurrentStep; all the work
	 * of a step starts there.
	 */
	private Runnable nextStep = new Runnable() 
	{
		public void run() 
		{
			if (running) 
			{
				switch (currentStep)
				{
				case idle:
					currentStep = processStep.scanDevices;
					break;
				case scanDevices:
					currentStep = processStep.updateDeviceList;
					break;

				case updateDeviceList:
					// An empty scan still goes through the download step on the first run
					// (runCount 0), but later continuous runs go straight to reschedule.
					if (scannedDevices.size() != 0 || runCount == 0)
						currentStep = processStep.downloadDeviceData;
					else
						currentStep = processStep.reschedule;
					break;

				case downloadDeviceData:
					// Clearing activeDevice stops sendUpdate from prefixing messages with the last
					// device's serial number.
					activeDevice = null;
					currentStep = processStep.uploadDeviceData;
					break;

				case uploadDeviceData:
					currentStep = processStep.uploadImages;
					break;

				case uploadImages:
					currentStep = processStep.uploadFactorySetupData;
					break;

				case uploadFactorySetupData:
					if (preferences.getUseGPSService(getApplicationContext()))
						currentStep = processStep.uploadUserLocation;
					else
						currentStep = processStep.checkForUpdate;
					break;

				case uploadUserLocation:
					currentStep = processStep.checkForUpdate;
					break;

				case checkForUpdate:
					currentStep = processStep.reschedule;
					// Continuous mode counts runs; otherwise the counter is reset so the next
					// scheduled cycle is again treated as a first run.
					if (preferences.getRunContinuously(getApplicationContext()))
						runCount++;
					else
						runCount = 0;
					break;
				case reschedule:
					currentStep = processStep.idle;
				break;
				}

				mHandler.post(executeCurrentStep);
			}
		}
	};

	private Runnable executeCurrentStep = new Runnable() {
		public void run() {
			// Stamping the time here keeps startThread from treating a freshly started step as
			// stuck.
			lastActivity = Calendar.getInstance();
			sendUpdate("Moving to step: " + currentStep.toString());

			switch (currentStep) {
			case idle:
				// A new manager is created each cycle because reschedule closes and drops the
				// previous one.
				connectionManager = new SmartDeviceManager(UploadDataService.this, UploadDataService.this);
				mHandler.post(nextStep);
				break;

			case scanDevices:
				Common.clearVirtualHubList();
				if (isBluetoothOn()) {
					// Scans for 10000 ms; the result arrives in onScanFinished, which stores
					// scannedDevices and posts nextStep.
					mScanner.scanLeDevice(10000, true, ScanType.SmartDevices);
				} else {
					sendUpdate("Skipping "+ currentStep + ": Bluetooth not available");
					mHandler.post(nextStep);
				}
				break;

			case updateDeviceList:
				if (scannedDevices.size() == 0)
				{
					// Without scanned devices only the hub itself is pinged, hourly when running continuously
					if (sharedPref.getRunContinuously(getApplicationContext()) &&
							((lastPingDataSaveTime == 0) || Math.abs(System.currentTimeMillis() - lastPingDataSaveTime) > 3600000))
					{	
						lastPingDataSaveTime = System.currentTimeMillis();
						uploadVHPing();	
					}
					else if (lastPingDataSaveTime != 0 && Math.abs(System.currentTimeMillis() - lastPingDataSaveTime) < 86400000)
					{
						sendUpdate("Skipping "+ currentStep + ": No device found in scanning.");
						mHandler.post(nextStep);
					}
					else
					{
						lastPingDataSaveTime = System.currentTimeMillis();
						uploadVHPing();	
					}
				}
				else
				{
					// With devices found, ping rows are saved and sent with hub info, and the
					// reply supplies the whitelist, commands and server time.
					callSaveLoadDeviceList();	
				}
				break;

			case downloadDeviceData:
				if (isBluetoothOn()) {
					// Starts the per-device loop at the first entry of validDevices, which
					// startDownloadDeviceData rebuilds.
					currentDeviceIndex = 0;
					startDownloadDeviceData();
				} else {
					sendUpdate("Skipping "+ currentStep + ": Bluetooth not available");
					mHandler.post(nextStep);
				}
				break;

			case uploadDeviceData:
				callUploadDeviceData();	
				break;

			case uploadImages:
				uploadImages();	
				break;

			case uploadFactorySetupData:
				uploadFactorySetupData();	
				break;

			case uploadUserLocation:
				SaveUserLocation();
				uploadUserLocation();
				break;

			case checkForUpdate:
				mHandler.post(nextStep);	
				break;

			case reschedule:
				// Close the manager to prevent memory leaks
				if (connectionManager != null){
					connectionManager.close();
					connectionManager = null;
				}

				// In continuous mode with Bluetooth on, the next cycle starts at once through
				// nextStep (reschedule goes to idle), or after 120000 ms while a DFU is in
				// progress; otherwise the cycle waits for the service frequency.
				if (sharedPref.getRunContinuously(getApplicationContext())&& isBluetoothOn())
				{
					if (isDfuInProgress)
						mHandler.postDelayed(startThread, 120000);
					else
						mHandler.post(nextStep);
				}
				else
				{
					currentStep = processStep.idle;
					mHandler.postDelayed(startThread, getServiceFrequency());
				}
				sendUpdate("Waiting for next execution");
				break;
			}
		}
	};

	/**
	 * Sets the device clock only when the phone time was verified within the last 2 days;
	 * finalStatus stays EraseDataFailed until the SET_REAL_TIME_CLOCK response moves it to
	 * DataDownloadedAndClockSet, and an unverified clock ends the device at DataDownloaded.
	 */
	private void setDeviceTime()
	{
		// The clock is only set when the phone time was verified by the server within the last two days
		if (androidDeviceTimeVerifiedOn != 0 && System.currentTimeMillis() - androidDeviceTimeVerifiedOn < 60000 * 60 * 24 * 2)
		{
			finalStatus = FinalStatus.EraseDataFailed;
			
			Calendar cal = Calendar.getInstance();
			// Offset in minutes including daylight saving; for UTC+5:30 it is 330, written below
			// as the bytes 0x4A, 0x01.
			int timeZoneOffsetValue = (int)((cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (60 * 1000));

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try
			{
				outputStream.write(SmartDeviceUtils.getCurrentTimeUtc());
				// Only second generation tags receive the extra two offset bytes after the UTC
				// time.
				if (activeDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartTag)
					outputStream.write(new byte[] { (byte) (timeZoneOffsetValue & 0xFF), (byte) (timeZoneOffsetValue >> 8 & 0xFF) }); // time zone offset in minutes, little endian
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			executeCommand(Commands.SET_REAL_TIME_CLOCK, outputStream.toByteArray(), defaultCommandTimeout);
			sendUpdate("Setting clock");
		}
		else
		{
			sendUpdate("Clock not set - time not verified");
			finalStatus = FinalStatus.DataDownloaded;
			disconnect();
		}
	}

	private Integer deviceIndex = 0;

	/**
	 * Fires connectionTimeoutDuration after a connect unless disconnect, onDisconnect or a
	 * password validation response removes it; it reports the device status and moves the loop to
	 * the next device.
	 */
	private Runnable cancelConnection = new Runnable() {
		public void run() {
			// A mismatch with the connected index is only logged; the loop still advances.
			if (currentDeviceIndex != deviceIndex) {
				MyBugfender.Log.e(TAG, "Invalid cancel connection request");
			}

			sendUpdate("Device connection timed out");
			updateFinalStatus(activeDevice);
			activeDevice = null;
			currentDeviceIndex++;
			mHandler.post(downloadDeviceData);
		}
	};

	/**
	 * Handles validDevices at currentDeviceIndex: it either connects and waits for callbacks,
	 * skips the device and re-posts itself, or posts nextStep once the list is exhausted.
	 */
	private Runnable downloadDeviceData = new Runnable() {
		public void run() {
			try
			{
				// Closes any connection left from the previous device before the next one is used.
				if (connectionManager.getConnectionState() != BluetoothProfile.STATE_DISCONNECTED) {
					connectionManager.close();
				}
				int coolerCount = validDevices.size();
				if(coolerCount > currentDeviceIndex)
				{
					lastActivity = Calendar.getInstance();
					SmartDevice item = validDevices.get(currentDeviceIndex);
					activeDevice = item;
					if (activeDevice != null) {
						sendUpdate("Connecting");
						deviceIndex = currentDeviceIndex;
						finalStatus = FinalStatus.ConnectionFailed;
						// Pending commands are the rows for this MAC, stored without colons, that
						// have not been executed yet.
						remoteCommands = new SqLiteDeviceCommand().load(getApplicationContext(), "ExecutedAt = 0 and macAddress = ?", new String[] { item.getAddress().replace(":", "") });
						// Connect only when there is a pending command or something to download
						if (remoteCommands.size() > 0 || item.getIsHealthEventAvailable() || item.getIsMotionEventAvailable()||item.getIsPictureAvailable())
						{
							// The timeout is armed before connecting so a connect that never calls
							// back still advances the loop.
							mHandler.postDelayed(cancelConnection, connectionTimeoutDuration);
							connectionManager.connect(item);
							return;
						}
						finalStatus = FinalStatus.SkippedNoData;

						sendUpdate("Skipping due to no relevant data");

						updateFinalStatus(item);
						currentDeviceIndex++;
						mHandler.post(downloadDeviceData);
						return;
					}
				}
				if (currentStep != processStep.downloadDeviceData) {
					MyBugfender.Log.e(TAG, "Invalid step");
				}
				mHandler.post(nextStep);
			}
			catch(Exception e) {
				e.printStackTrace();			
			}
		}
	};

	/**
	 * Builds validDevices from the scan results and then starts the per-device loop; devices
	 * weaker than the RSSI preference are reported and dropped, e.g. -90 against a range of -80.
	 */
	private void startDownloadDeviceData()
	{
		SqLiteAssetModel model = new SqLiteAssetModel();
		List<SqLiteAssetModel> validAssets = model.list(this);
		validDevices = new ArrayList<SmartDevice>();
		for (BluetoothLeDevice device : scannedDevices)
		{
			SmartDevice validDevice = (SmartDevice) device;
			if ((validDevice.getRssi() < preferences.getRSSIRange(this)))
			{
				finalStatus = FinalStatus.SkippedDueToDistance;
				sendUpdate("Skipping due to distance");
				updateFinalStatus(validDevice);
				continue;
			}
			// Unsecured sync uses the default password for every device
			if (allowUnsecureSync)  
			{
				validDevice.setPassword("DEVICE_PASSWORD_PLACEHOLDER");
				validDevices.add(validDevice);
				continue; 
			}
			// When unsecured sync is off, only devices whose MAC matches a stored asset with a
			// non-zero id and a non-empty password are kept; the rest are dropped without a status
			// update.
			for (int i = 0; i < validAssets.size(); i++)
			{
				SqLiteAssetModel item = validAssets.get(i);
				// Stored MACs may be written with or without colons, so both forms are compared.
				if (item.getId() != 0 && (item.getMacAddress().equals(device.getAddress()) || item.getMacAddress().equals(device.getAddress().replace(":", "")))
						&& item.getPassword() != null && item.getPassword().length() > 0)
				{
					validDevice.setPassword(item.getPassword());
					validDevices.add(validDevice);
					break;
				}
			}
		}
		mHandler.post(downloadDeviceData);
	}

	/**
	 * Removes both timeouts so they cannot fire after the disconnect; with no manager it calls
	 * onDisconnect directly so the per-device flow still continues.
	 */
	private void disconnect() {
		try {
			mHandler.removeCallbacks(cancelCommand);
			mHandler.removeCallbacks(cancelConnection);
			sendUpdate("Disconnecting..");
			if (connectionManager != null) {
				connectionManager.disconnect();
			} else {
				onDisconnect(null);
			}} catch (Exception e) {e.printStackTrace();}
	}

	private Boolean isBluetoothOn() {
		return mBluetoothUtils.isBluetoothLeSupported() && mBluetoothUtils.isBluetoothOn();
	}

	/**
	 * Callable from any thread because the work is posted to the handler; it logs
	 * "serial:message", refreshes the foreground notification, the message list and the hub
	 * status, and resets that status when idle.
	 */
	private void sendUpdate(final String message) {
		mHandler.post(new Runnable()
		{
			public void run() 
			{
				try
				{
					String text = (activeDevice == null ? "" : activeDevice.getSerialNumber()) + ":" + message;
					logger.debug("Application Version: 1.3.52: " +text);
					MyBugfender.Log.d(TAG, text);
					if (mNotificationBuilder == null)
					{
						mNotificationBuilder = new NotificationCompat.Builder(UploadDataService.this)
								.setContentTitle("VirtualHub Service")
								.setSmallIcon(R.drawable.ic_foreground);
					}
					Date time = Calendar.getInstance().getTime();
					if (preferences.getEnableNotification(getApplicationContext())){
						mNotificationBuilder.setContentText(dateFormatter.format(time) + " " + text)
						.setNumber(++notificationCount);
					}
					else{
						mNotificationBuilder.setContentText("Running......");
					}
					// The notification badge count wraps back to 0 after 10000.
					if (notificationCount > 10000){
						notificationCount = 0;
					}
					// Calling startForeground again with the same id 1 replaces the notification's
					// content.
					startForeground(1, mNotificationBuilder.build());
					Common.addToMessageList(TAG, time, text);
					Common.updateVirtualHubStatus(dateFormatter.format(time) + " " + text); 
					
					if (activeDevice != null)
						updateVirtualHubStatus(activeDevice, message);
					if (currentStep == processStep.idle)
						Common.resetVirtualHubStatus();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});	
	}

	/**
	 * The AsyncTask is created and started from the handler, and from API 11 on it runs on the
	 * thread pool rather than the serial default executor.
	 */
	private void callSaveLoadDeviceList()
	{
		mHandler.post(new Runnable() {
			public void run() {
				SaveLoadDeviceList saveLoadDeviceListThread = new SaveLoadDeviceList();
				if (Build.VERSION.SDK_INT >= 11)
					saveLoadDeviceListThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SaveLoadDeviceList");
				else
					saveLoadDeviceListThread.execute("SaveLoadDeviceList");
			}
		});	
	}

	private void callParseDeviceList(final byte[] outputResponse)
	{
		mHandler.post(new Runnable() {
			public void run() {
				ParseDeviceList parseDeviceList = new ParseDeviceList(outputResponse);
				if (Build.VERSION.SDK_INT >= 11)
					parseDeviceList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Parsing device list");
				else
					parseDeviceList.execute("Parsing device list");
			}
		});	
	}

	/**
	 * Stores one record of latitude, longitude and Unix time, and only when a location is known
	 * and both coordinates are non-zero.
	 */
	private void SaveUserLocation()
	{
		double longitude = location == null ? 0 : location.getLongitude();
		double latitude = location == null ? 0 : location.getLatitude();

		if (location != null && longitude != 0 && latitude != 0)
		{
			longitude = location.getLongitude();
			latitude = location.getLatitude();

			ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
			try	{
				BinaryReader.writeDouble(toUpload, latitude);
				BinaryReader.writeDouble(toUpload, longitude);
				BinaryReader.writeUInt32(toUpload, Utils.getUnixTime());
				UserGpsLocation data = new UserGpsLocation();	
				data.setData(toUpload.toByteArray());
				data.save(this);
			}
			catch (Exception e)	{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends all stored locations in one request (hub MAC, one type byte, then the records back to
	 * back) and deletes them on success; every outcome, including no network, posts nextStep.
	 */
	private void uploadUserLocation()
	{
		if (isNetworkAvailable())
		{
			try
			{
				final List<UserGpsLocation> userLocationList = new UserGpsLocation().list(getApplicationContext());
				if (userLocationList.size() > 0)
				{
					HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(this) {
						@Override
						protected void onSuccess(byte[] output) {
							try {
								sendUpdate("Deleting location data");
								for (UserGpsLocation userLocationData : userLocationList)
									userLocationData.delete(UploadDataService.this.getApplicationContext());
							} catch (Exception e) {
								logger.error(e);
							}
							mHandler.post(nextStep);
						}

						@Override
						protected void onFailure(Exception e) {
							logger.error(e);
							MyBugfender.Log.e(TAG, "Upload user location data failed" + e.toString());
							sendUpdate("Upload user location data failed");
							if (currentStep != processStep.uploadUserLocation) {
								MyBugfender.Log.e(TAG, "Invalid step");
							}
							mHandler.post(nextStep);
						}
					});
					task.setConnectionTimeout(dataUploadTimeout);
					ByteArrayOutputStream toUploadLocationData = new ByteArrayOutputStream();
					toUploadLocationData.write(hubMacAddressHex);
					if (userLocationList.size() > 0)
					{
						toUploadLocationData.write(HarborRequestTypes.UserGpsLocation);
						for (UserGpsLocation data : userLocationList)
							toUploadLocationData.write(data.getData());
					}
					String url = Utils.getBaseURL() + "Controllers/DataUpload2.ashx";
					task.executeFromThreadPool(url, toUploadLocationData.toByteArray(), "application/octet-stream");
					lastActivity = Calendar.getInstance();
					return;
				}
			}
			catch (Exception e)
			{
				logger.error(e);
				MyBugfender.Log.e(TAG, "Error uploading user location data" + e.toString());
				sendUpdate("Error uploading user location data " + e.toString());
			}
			if (currentStep != processStep.uploadUserLocation) {
				MyBugfender.Log.e(TAG, "Invalid step");
			}
			mHandler.post(nextStep);
		}
		else
		{
			sendUpdate("Skipping "+ currentStep + ": Internet not available");
			mHandler.post(nextStep);
		}
	}

	/**
	 * Keeps the latest fix and saves it as a record only when its accuracy is better than 50
	 * metres and the GPS preference is on.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location loc){
			location = loc;
			
			if(location.getAccuracy() < 50 && preferences.getUseGPSService(getApplicationContext())){
				SaveUserLocation();
			}
		} 

		public void onProviderDisabled(String provider){
		} 
		public void onProviderEnabled(String provider){
		}
		public void onStatusChanged(String provider, int status, Bundle extras){
		}
	};

	private Commands mCurrentCommand = null;

	/**
	 * On a command timeout during a web command or configuration read, a failure row is written,
	 * which continues with the next web command; during configuration the data download also
	 * starts and the read ends, and in other cases the device is disconnected.
	 */
	private Runnable cancelCommand = new Runnable()
	{
		public void run()
		{
			sendUpdate(mCurrentCommand.toString() + ": Timed out");
			if ((smartDeviceCommandId > 0 && commandId > 0) || isDeviceConfigurationRunning)
			{
				updateCommandStatus(null, 0, true, "FAIL : " + mCurrentCommand.toString() + ": Timed out");
				if (isDeviceConfigurationRunning)
				{
					getDeviceData();
					isDeviceConfigurationRunning = false;
				}
			}
			else
				disconnect();
		}
	};

	private processStepForDeviceConfiguration currentStepForDeviceConfiguration = processStepForDeviceConfiguration.start;

	/**
	 * Advances the configuration read one step; on reaching idle it saves the standby and
	 * take-picture status as two result rows with the current command ids, clears those values and
	 * starts the data download.
	 */
	private Runnable nextStepForDeviceConfiguration = new Runnable()
	{
		public void run()
		{
			switch (currentStepForDeviceConfiguration)
			{
			case start:
				isDeviceConfigurationRunning = true;
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.eventCount;
				break;
			case eventCount:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readConfigurationParameter;
				break;
			case readConfigurationParameter:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readCameraSettings;
				break;
			case readCameraSettings:
				// Only devices whose name contains "SV" get the camera2 and gyroscope reads.
				if (connectionManager.getDevice().getName().indexOf("SV") > -1)
					currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readCamera2Settings;
				else
					currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readDeviceTime;
				break;
			case readCamera2Settings:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readGyroscopeData;
				break;
			case readGyroscopeData:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readDeviceTime;
				break;
			case readDeviceTime:
			{
				// Eddystone settings are read only from non-beacon devices whose firmware supports them
				SmartDeviceType deviceType = connectionManager.getDevice().getDeviceType();
				float eddyStoneSupportableFirmware = 0.0f;
				// Example: a SmartTag on firmware 2.60 is below 2.65 and ends at idle; types not
				// listed keep the threshold 0.0, so any non-beacon of those types goes on to the
				// Eddystone reads.
				if (deviceType == SmartDeviceType.SmartTag)
					eddyStoneSupportableFirmware = 2.65f;
				else if (deviceType == SmartDeviceType.SmartVision)
					eddyStoneSupportableFirmware = 1.77f;
				else if (deviceType == SmartDeviceType.SecondGenerationSmartTag)
					eddyStoneSupportableFirmware = 0.01f;
				boolean isBeacon = deviceType == SmartDeviceType.SmartBeacon
						|| deviceType == SmartDeviceType.SecondGenerationSmartBeacon
						|| deviceType == SmartDeviceType.ThirdPartyBeacon;
				if (connectionManager.getFirmwareNumber() >= eddyStoneSupportableFirmware && !isBeacon)
					currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readGlobalTxPower;
				else
					currentStepForDeviceConfiguration = processStepForDeviceConfiguration.idle;
				break;
			}
			case readGlobalTxPower:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readEddystoneFrameType;
				break;
			case readEddystoneFrameType:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readEddystoneIbeaconUUID;
				break;
			case readEddystoneIbeaconUUID:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readEddystoneIbeaconMajorMinor;
				break;
			case readEddystoneIbeaconMajorMinor:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readEddystoneIbeaconBrodcast;
				break;
			case readEddystoneIbeaconBrodcast:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readEddystoneUid;
				break;
			case readEddystoneUid:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readEddystoneUidBrodcast;
				break;
			case readEddystoneUidBrodcast:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readEddystoneUrl;
				break;
			case readEddystoneUrl:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readEddystoneUrlBrodcast;
				break;
			case readEddystoneUrlBrodcast:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.readEddystoneTlmBrodcast;
				break;
			case readEddystoneTlmBrodcast:
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.idle;
				break;
			default:
				break;
			}

			if (currentStepForDeviceConfiguration == processStepForDeviceConfiguration.idle)
			{
				// Removes a queued configuration step so it cannot send another read after the
				// sequence ends.
				mHandler.removeCallbacks(executeCurrentStepForDeviceConfiguration);
				isDeviceConfigurationRunning = false;

				// Store the stand by and take picture status as command results
				Gson gsonDataListForStandBy = new Gson();
				SqLiteDeviceCommand commandResponseForStandBy = new SqLiteDeviceCommand();
				commandResponseForStandBy.setId(deviceCommandId);
				commandResponseForStandBy.setSmartDeviceCommandId(smartDeviceCommandId);
				commandResponseForStandBy.setIsSuccess(true);
				commandResponseForStandBy.setResult(gsonDataListForStandBy.toJson(Common.getStandByAndTakePictureStatusData(connectionManager.getDevice(),
						true, standByCommandExecuted, latestStandByValue, takePictureCommandExecuted, latestTakePictureValue)));
				commandResponseForStandBy.setExecutedAt(Utils.getUnixTime());
				commandResponseForStandBy.setMacAddress(connectionManager.getDevice().getAddress());
				commandResponseForStandBy.setModifiedByUserId(0);
				commandResponseForStandBy.save(getApplicationContext());

				Gson gsonList = new Gson();
				SqLiteDeviceCommand commandResponseForTakePicture = new SqLiteDeviceCommand();
				commandResponseForTakePicture.setId(deviceCommandId);
				commandResponseForTakePicture.setSmartDeviceCommandId(smartDeviceCommandId);
				commandResponseForTakePicture.setIsSuccess(true);
				commandResponseForTakePicture.setResult(gsonList.toJson(Common.getStandByAndTakePictureStatusData(connectionManager.getDevice(),
						false, standByCommandExecuted, latestStandByValue, takePictureCommandExecuted, latestTakePictureValue)));
				commandResponseForTakePicture.setExecutedAt(Utils.getUnixTime());
				commandResponseForTakePicture.setMacAddress(connectionManager.getDevice().getAddress());
				commandResponseForTakePicture.setModifiedByUserId(0);
				commandResponseForTakePicture.save(getApplicationContext());

				standByCommandExecuted = false;
				takePictureCommandExecuted = false;
				latestStandByValue = "";
				latestTakePictureValue = "";
				getDeviceData();
			}
			else
				mHandler.post(executeCurrentStepForDeviceConfiguration);
		}
	};

	/**
	 * Sends the read for the current configuration step and sets commandId to the code
	 * onCommandData must see in the reply; a timeout of 0 arms no cancelCommand timer.
	 */
	private Runnable executeCurrentStepForDeviceConfiguration = new Runnable()
	{
		public void run()
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] input;
			switch (currentStepForDeviceConfiguration)
			{
			case eventCount:
				commandId = 134;
				executeCommand(Commands.EVENT_COUNT, null, 0);
				break;
			case readConfigurationParameter:
				commandId = 139;
				executeCommand(Commands.READ_CONFIGURATION_PARAMETER, null, 0);
				break;
			case readCameraSettings:
				commandId = 145;
				executeCommand(Commands.READ_CAMERA_SETTING, null, 0);
				break;
			case readCamera2Settings:
				commandId = 150;
				executeCommand(Commands.READ_CAMERA2_SETTING, null, 0);
				break;
			case readGyroscopeData:
				commandId = 144;
				executeCommand(Commands.READ_GYROSCOPE_DATA, null, 0);
				break;
			case readDeviceTime:
				commandId = 130;
				executeCommand(Commands.CURRENT_TIME, null, 0);
				break;
			case readGlobalTxPower:
				commandId = 158;
				// Only this read is guarded, with a 200 ms timeout that fires cancelCommand when
				// no reply arrives.
				executeCommand(Commands.READ_GLOBAL_TX_POWER, new byte[] { 1, 1 }, 200);
				break;
			case readEddystoneFrameType:
				commandId = 157;
				// Each Eddystone read sends two bytes whose values are passed on to READ_EDDYSTONE
				// as they stand, and the order of the steps follows
				// nextStepForDeviceConfiguration.
				outputStream.write(1);
				outputStream.write(1);
				input = outputStream.toByteArray();
				executeCommand(Commands.READ_EDDYSTONE, input, 0);
				break;
			case readEddystoneIbeaconUUID:
			{
				commandId = 157;
				outputStream.write(2);
				outputStream.write(1);
				final byte[] inputForUUID = outputStream.toByteArray();
				// This read is sent 2000 ms later, and the configuration loop waits for its
				// response as it does for the others.
				mHandler.postDelayed(new Runnable()
				{
					public void run()
					{
						executeCommand(Commands.READ_EDDYSTONE, inputForUUID, 0);
					}
				}, 2000);
				break;
			}
			case readEddystoneIbeaconMajorMinor:
				commandId = 157;
				outputStream.write(2);
				outputStream.write(2);
				input = outputStream.toByteArray();
				executeCommand(Commands.READ_EDDYSTONE, input, 0);
				break;
			case readEddystoneIbeaconBrodcast:
				commandId = 157;
				outputStream.write(2);
				outputStream.write(3);
				input = outputStream.toByteArray();
				executeCommand(Commands.READ_EDDYSTONE, input, 0);
				break;
			case readEddystoneUid:
				commandId = 157;
				outputStream.write(3);
				outputStream.write(1);
				input = outputStream.toByteArray();
				executeCommand(Commands.READ_EDDYSTONE, input, 0);
				break;
			case readEddystoneUidBrodcast:
				commandId = 157;
				outputStream.write(3);
				outputStream.write(3);
				input = outputStream.toByteArray();
				executeCommand(Commands.READ_EDDYSTONE, input, 0);
				break;
			case readEddystoneUrl:
				commandId = 157;
				outputStream.write(4);
				outputStream.write(1);
				input = outputStream.toByteArray();
				executeCommand(Commands.READ_EDDYSTONE, input, 0);
				break;
			case readEddystoneUrlBrodcast:
				commandId = 157;
				outputStream.write(4);
				outputStream.write(3);
				input = outputStream.toByteArray();
				executeCommand(Commands.READ_EDDYSTONE, input, 0);
				break;
			case readEddystoneTlmBrodcast:
				commandId = 157;
				outputStream.write(5);
				outputStream.write(3);
				input = outputStream.toByteArray();
				executeCommand(Commands.READ_EDDYSTONE, input, 0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Upserts one ping row per scanned device keyed by MAC, reusing an existing row; RSSI is
	 * stored negated (-70 becomes 70) and first and last seen in seconds.
	 */
	private void SavePingData()
	{
		lastScanTime = System.currentTimeMillis()/1000L;
		double longitude = location == null ? 0 : location.getLongitude();
		double latitude = location == null ? 0 : location.getLatitude();
	for (BluetoothLeDevice device : scannedDevices)
		{
			ByteArrayOutputStream toUpload = new ByteArrayOutputStream();

			SmartDevice smartDevice = (SmartDevice) device; 
			String deviceAddress = smartDevice.getAddress();

			SqLiteSmartDevicePingModel data = new SqLiteSmartDevicePingModel();

			String where = "DeviceMacAddress = ?";

			List<SqLiteSmartDevicePingModel> pingList = new SqLiteSmartDevicePingModel().load(getApplicationContext(), where, new String[] { deviceAddress });
			if (pingList.size() > 0)
				data = pingList.get(0);

			data.setRSSI(-smartDevice.getRssi());
			data.setAdvertisementInfo(smartDevice.getAdvertisementInfo());
			data.setFirstSeen(smartDevice.getFirstTimestamp() / 1000);
			data.setLastSeen(System.currentTimeMillis() / 1000);

			// toUpload is never written in this loop, so each row's data is empty.
			data.setData(toUpload.toByteArray());
			data.setLatitude(latitude);
			data.setLongitude(longitude);
			data.setDeviceMacAddress(deviceAddress);
			data.save(this);
		}
	}

	/**
	 * Posted to the handler so the AsyncTask is created on the main thread; onSuccess calls it
	 * again to send the next batch.
	 */
	private void callUploadDeviceData()
	{
		mHandler.post(new Runnable() { 
			public void run() {

				UploadDeviceData uploadDeviceDataThread = new UploadDeviceData();
				if (Build.VERSION.SDK_INT >= 11)
					uploadDeviceDataThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "uploadDeviceData");
				else
					uploadDeviceDataThread.execute("uploadDeviceData");
			}
		});	
	}

	/**
	 * doInBackground builds one binary request from stored device data, command results and
	 * installation records; onPostExecute sends it and, on success, deletes those rows and repeats
	 * until nothing is left, then posts nextStep.
	 */
	private class UploadDeviceData extends AsyncTask<String, String, Boolean>
	{ 
		private ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
		private List<SqLiteDeviceData> list = new ArrayList<SqLiteDeviceData>();
		private List<SqLiteDeviceCommand> commandResponse = new ArrayList<SqLiteDeviceCommand>();
		private List<SqLiteDeviceAssetModel> deviceAsset = new ArrayList<SqLiteDeviceAssetModel>();

		private Context context = UploadDataService.this;

		@Override
		protected Boolean doInBackground(String... params)
		{
			if (isNetworkAvailable())
			{
				try
				{
					// Command rows with a non-zero ExecutedAt are results waiting to be reported.
					list = new SqLiteDeviceData().list(context, 1);
					commandResponse = new SqLiteDeviceCommand().load(context, "ExecutedAt > 0");
					deviceAsset = new SqLiteDeviceAssetModel().list(getApplicationContext());
					toUpload.write(hubMacAddressHex);

					// Device Installation Asset Data
					int installationData = deviceAsset.size();
					if (installationData > 0)
					{
						sendUpdate("Uploading installation data");
						toUpload.write(HarborRequestTypes.DeviceAssetData);
						BinaryReader.writeUInt16(toUpload, installationData);
						for (int i = 0; i < installationData; i++)
						{
							SqLiteDeviceAssetModel installationInfo = (SqLiteDeviceAssetModel) deviceAsset.get(i);
							BinaryReader.writeString(toUpload, installationInfo.getAssetSerialNo());
							// The smart device serial must parse as an integer; otherwise the
							// exception aborts this batch and the step moves on.
							BinaryReader.writeUInt32(toUpload, Integer.parseInt(installationInfo.getSmartDeviceSerialNo()));
						}
					}

					// Hub information is sent when no device was scanned
					if (scannedDevices.size() == 0)
					{
						double longitude = location == null ? 0 : location.getLongitude();
						double latitude = location == null ? 0 : location.getLatitude();
						String phoneModel = Build.MODEL;
						String osVersion = Build.VERSION.RELEASE;
						String userName = preferences.getUserName(context);
						toUpload.write(HarborRequestTypes.HubInfo);
						BinaryReader.writeString(toUpload, version);
						BinaryReader.writeDouble(toUpload, latitude);
						BinaryReader.writeDouble(toUpload, longitude);
						BinaryReader.writeString(toUpload, userName);
						BinaryReader.writeString(toUpload, phoneModel);
						BinaryReader.writeString(toUpload, osVersion); //os version
						toUpload.write(Common.getBatteryLevel(context));
						toUpload.write(Common.isChargerConnected(context));
					}					
					
					if (commandResponse.size() > 0)
					{	
						sendUpdate("Uploading command execution data");
						toUpload.write(HarborRequestTypes.CommandResponse);
						BinaryReader.writeUInt16(toUpload, commandResponse.size());
						for (SqLiteDeviceCommand cmd : commandResponse)
						{
							String macAddress = cmd.getMacAddress();
							// Commands stored without a MAC are sent with an all-zero address so
							// each record keeps the same length.
							if (macAddress == null || macAddress.length() == 0)
								macAddress = "00:00:00:00:00:00";
							toUpload.write(Utils.hexToBytes(macAddress));
							BinaryReader.writeUInt32(toUpload, cmd.getSmartDeviceCommandId());
							BinaryReader.writeUInt32(toUpload, cmd.getSmartDeviceTypeCommandId());
							toUpload.write((byte)(cmd.getIsSuccess() ? 1 : 0));
							BinaryReader.writeUInt32(toUpload, cmd.getExecutedAt());
							// The command value is sent only for rows without a server command id.
							BinaryReader.writeString(toUpload, (cmd.getSmartDeviceCommandId() > 0 ? null : cmd.getValue()));
							BinaryReader.writeString(toUpload, cmd.getResult());
							BinaryReader.writeUInt32(toUpload, cmd.getModifiedByUserId());
						}
					}
					// Device Data
					if (list.size() > 0)
					{
						sendUpdate("Uploading data " + list.get(0).getId());
						toUpload.write(HarborRequestTypes.Data);
						for (SqLiteDeviceData data : list)
							toUpload.write(data.getData());
					}
				}
				catch (Exception e) 
				{
					logger.error(e);
					sendUpdate("Error uploading data " + e.toString());
					return false;
				}
			}
			else
				return false;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				try
				{
					// Hub info alone does not trigger a request; with no rows of the three kinds
					// the step moves on.
					if (list.size() > 0 || commandResponse.size() > 0 || deviceAsset.size() > 0)	
					{
						HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(UploadDataService.this) {
							@Override
							protected void onSuccess(byte[] output) {
								try {
									sendUpdate("Deleting data");
									for (SqLiteDeviceData data : list)
										data.delete(context);
									for (SqLiteDeviceCommand cmdResponse : commandResponse)
										cmdResponse.delete(context);
									for (SqLiteDeviceAssetModel deviceAssetData : deviceAsset)
										deviceAssetData.delete(context);
								} catch (Exception e) {
									logger.error(e);
								}

								// Continue with the next batch
								callUploadDeviceData();
							}

							@Override
							protected void onFailure(Exception e) {
								logger.error(e);
								MyBugfender.Log.e(TAG, "Upload data failed",e);
								sendUpdate("Upload data failed");
								if (currentStep != processStep.uploadDeviceData) {
									MyBugfender.Log.e(TAG, "Invalid step");
								}
								mHandler.post(nextStep);
							}
						});
						task.setConnectionTimeout(dataUploadTimeout);
						String url = Utils.getBaseURL() + "Controllers/DataUpload2.ashx";
						task.executeFromThreadPool(url, toUpload.toByteArray(), "application/octet-stream");
						
						lastActivity = Calendar.getInstance();
						return;
					}
				}
				catch (Exception e)
				{
					logger.error(e);
					sendUpdate("Error uploading data " + e.toString());
				}	 
				mHandler.post(nextStep);
			}
			else
			{
				if (currentStep != processStep.uploadDeviceData) {
					MyBugfender.Log.e(TAG, "Invalid step");
				}
				mHandler.post(nextStep);
			}
		}
	}

	/**
	 * Sends all factory setup rows as JSON in one form post and deletes them only when the reply's
	 * "success" is true, then calls itself for more; a false reply or a failure moves to the next
	 * step.
	 */
	private void uploadFactorySetupData()
	{
		if(isNetworkAvailable()) 
		{
			try
			{
				final List<SqLiteFactorySetupModel> list = new SqLiteFactorySetupModel().list(this);
				if(list != null && list.size()  != 0)	
				{
					final UploadDataService service = this;
					HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataUploadTask(this) 
					{
						@Override
						protected void onSuccess(JSONObject output) 
						{
							try 
							{
								if (output.getBoolean("success"))
								{
									sendUpdate("Deleting Factory Setup data");
									for (SqLiteFactorySetupModel data:list)
										data.delete(service);
								}
								else
								{
									mHandler.post(nextStep);
									return;
								}
							} catch (Exception e) {
								logger.error(e);
							}

							uploadFactorySetupData();
						}

						@Override
						protected void onFailure(Exception e) 
						{
							logger.error(e);
							MyBugfender.Log.e(TAG, "Upload data failed" + e.toString());
							sendUpdate("Upload data failed");
							if (currentStep != processStep.uploadFactorySetupData) 
							{
								MyBugfender.Log.e(TAG, "Invalid step");
							}
							mHandler.post(nextStep);
						}
					});
					task.setConnectionTimeout(dataUploadTimeout);
					sendUpdate("Uploading Factory Setup Data " + list.get(0).getId());
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("macAddress", hubMacAddress));
					nameValuePairs.add(new BasicNameValuePair("FactorySetupData", new Gson().toJson(list)));
					if (version != null)
						nameValuePairs.add(new BasicNameValuePair("version", version));
					String url = Utils.getBaseURL() + "Controllers/DeviceRawData.ashx";
					task.executeFromThreadPool(url, nameValuePairs,"uploadFactorySetupData");
					lastActivity = Calendar.getInstance();
				}
				else
					mHandler.post(nextStep);
			} catch (Exception e) {
				e.printStackTrace();
				sendUpdate("Upload FactorySetupData failed");
				if (currentStep != processStep.uploadFactorySetupData)
				{
					MyBugfender.Log.e(TAG, "Invalid step");
				}
				mHandler.post(nextStep);
			}
		}
		else
		{
			sendUpdate("Skipping "+ currentStep + ": Internet not available");
			mHandler.post(nextStep);
		}
	}

	/**
	 * Uploads one image per request (hub MAC, type byte, JPEG bytes) and calls itself after
	 * deleting it, so images go one at a time until none remain or an upload fails.
	 */
	private void uploadImages() {
		if (isNetworkAvailable()) 
		{
			sendUpdate("Uploading images");
			final List<LocalImageModel> list = new LocalImageModel().list(this, 1);

			if (list != null && list.size() > 0) 
			{
				final LocalImageModel imageInfo = list.get(0);

				final UploadDataService service = this;
				HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(this) {
					@Override
					protected void onSuccess(byte[] output) {
						try {
							sendUpdate("Image uploaded");
							imageInfo.delete(service);
						} catch (Exception e) {
							e.printStackTrace();
						}
						uploadImages();
					}

					@Override
					protected void onFailure(Exception e) {
						logger.error(e);
						sendUpdate("Upload Image failed");
						if (currentStep != processStep.uploadImages) {
							MyBugfender.Log.e(TAG, "Invalid step");
						}
						mHandler.post(nextStep);
					}
				});
				task.setConnectionTimeout(dataUploadTimeout);
				String urlTarget = Utils.getBaseURL() + "Controllers/DataUpload2.ashx";
				try {
					ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
					toUpload.write(hubMacAddressHex);
					toUpload.write(HarborRequestTypes.Image);
					toUpload.write(imageInfo.getImage());
					task.executeFromThreadPool(urlTarget, toUpload.toByteArray(), "image/jpeg");
					 return;
				} catch (Exception e) {
					logger.error("Error sending image data", e);
					sendUpdate("Error sending image. Skipping");
					mHandler.post(nextStep);
					return;
				}
			}
		}
		if (currentStep != processStep.uploadImages) {
			MyBugfender.Log.e(TAG, "Invalid step");
		}
		mHandler.post(nextStep);
	}

	/**
	 * Returns false when there is no active network or when the lookup throws.
	 */
	private boolean isNetworkAvailable() 
	{
		boolean connected = false;
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return connected;
	}

	/**
	 * Saves the scan as ping rows, then sends hub info with the latest pings and asks for the
	 * whitelist and remote commands; the reply goes to ParseDeviceList.
	 */
	private class SaveLoadDeviceList extends AsyncTask<String, String, Boolean>
	{
		private ByteArrayOutputStream toUpload = new ByteArrayOutputStream();

		@Override
		protected Boolean doInBackground(String... params)
		{
			{
				if (isNetworkAvailable())
				{
					try
					{ 
						double longitude = location == null ? 0 : location.getLongitude();
						double latitude = location == null ? 0 : location.getLatitude();
						String phoneModel = Build.MODEL;
						String osVersion = Build.VERSION.RELEASE;
						String userName = preferences.getUserName(UploadDataService.this);
						// Runs on both paths, so pings are kept in the local database even without
						// a network.
						SavePingData();
						// Devices seen in the latest scan
						List<SqLiteSmartDevicePingModel> smartDevicePingList = new SqLiteSmartDevicePingModel().load(getApplicationContext(),
								"LastSeen >= " + lastScanTime);

						toUpload.write(Utils.hexToBytes(hubMacAddress));
						// Request types are listed one after another without data to ask the
						// server for those responses, then the HubInfo section follows.
						toUpload.write(HarborRequestTypes.WhitelistDevices);
						toUpload.write(HarborRequestTypes.ListRemoteCommands);
						toUpload.write(HarborRequestTypes.HubInfo);
						BinaryReader.writeString(toUpload, version);
						BinaryReader.writeDouble(toUpload, latitude);
						BinaryReader.writeDouble(toUpload, longitude);
						BinaryReader.writeString(toUpload, userName);
						BinaryReader.writeString(toUpload, phoneModel);
						BinaryReader.writeString(toUpload, osVersion); //os version
						toUpload.write(Common.getBatteryLevel(UploadDataService.this));
						toUpload.write(Common.isChargerConnected(UploadDataService.this));

						toUpload.write(HarborRequestTypes.SmartDevicePing);

						if (smartDevicePingList.size() > 0)
						{
							for (SqLiteSmartDevicePingModel data : smartDevicePingList)
							{
								toUpload.write(Utils.hexToBytes(data.getDeviceMacAddress()));
								// RSSI and advertisement info are cut to one byte each, so the
								// stored positive RSSI fits in an unsigned byte.
								toUpload.write((byte) data.getRSSI());
								toUpload.write((byte) data.getAdvertisementInfo());
								BinaryReader.writeUInt32(toUpload, data.getLastSeen());
								BinaryReader.writeUInt32(toUpload, data.getFirstSeen());
								BinaryReader.writeDouble(toUpload, data.getLatitude());
								BinaryReader.writeDouble(toUpload, data.getLongitude());
								BinaryReader.writeDouble(toUpload, data.getFirmwareVersion());
							}
						}
					}
					catch (Exception e)
					{
						logger.error(e);
						MyBugfender.Log.e(TAG, "Could Not SaveLoadDeviceList" ,e);
						return false;
					}
				}
				else
				{
					SavePingData();
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				try
				{
					HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(UploadDataService.this)
					{
						@Override
						protected void onSuccess(byte[] output)
						{
							sendUpdate("Parsing device list");
							callParseDeviceList(output);
						}

						@Override
						protected void onFailure(Exception e)
						{
							logger.error(e);
							MyBugfender.Log.e(TAG, "Could not download device list" ,e);
							sendUpdate("Could not download device list");
							if (currentStep != processStep.updateDeviceList) 
							{
								MyBugfender.Log.e(TAG, "Invalid step");
							}
							mHandler.post(nextStep); 
						}
					});
					sendUpdate("Uploading device list");
					task.setConnectionTimeout(dataUploadTimeout);
					String url = Utils.getBaseURL() + "Controllers/DataUpload2.ashx";
					task.executeFromThreadPool(url, toUpload.toByteArray(),	"application/octet-stream");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					mHandler.post(nextStep);
				}
			}
			else
			{
				sendUpdate("Skipping "+ currentStep + ": Internet not available");
				mHandler.post(nextStep);
			}
		}
	}

	/**
	 * Parses the server reply as a series of sections, each opened by a HarborResponseTypes byte,
	 * and stores the whitelist, the pending commands and the clock check; onPostExecute posts
	 * nextStep whether parsing succeeded or not.
	 */
	private class	ParseDeviceList extends AsyncTask<String, String, Boolean>
	{
		private byte[] output = null;

		ParseDeviceList(byte[] outputResponse)
		{
			output = outputResponse;
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			try
			{
				// Passwords are cleared first, so after parsing only devices in this whitelist
				// have one.
				SqLiteAssetModel.clearPasswords(UploadDataService.this);
				BinaryReader stream = new BinaryReader(output);
				while (stream.available() > 0)
				{
					byte sequence = (byte)stream.read();
					// A type byte not listed here is skipped and the next byte is read as a new
					// section type.
					switch (sequence)
					{	
					case HarborResponseTypes.WhitelistDevices:

						// Each whitelist entry is a 6-byte MAC, two 32-bit values that are
						// skipped, a 32-bit asset id and a length-prefixed password.
						int deviceCount = stream.read(); 
						for (int i = 0; i < deviceCount; i++)
						{

							SqLiteAssetModel savableAsset = new SqLiteAssetModel();
							savableAsset.setMacAddress(stream.readHex(6));
							// date effective and date expired are not used
							stream.readInt32BE(); 
							stream.readInt32BE();
							savableAsset.setAssetId(stream.readInt32BE());
							savableAsset.setPassword(stream.readByteSizedString());

							savableAsset.save(UploadDataService.this);
						}
						break;

					case HarborResponseTypes.Commands:
						// Each command entry is a 32-bit server id, a 6-byte MAC, a length byte
						// and that many command bytes.
						int commandCount = stream.readWord();
						for (int i = 0; i < commandCount; i++)
						{
							SqLiteDeviceCommand deviceCommand = new SqLiteDeviceCommand();

							int sDeviceCommandId  = stream.readInt32BE();
							String where = " SmartDeviceCommandId = ?";
							List<SqLiteDeviceCommand> smDeviceCommandList = deviceCommand.load(UploadDataService.this, where,
									new String[] {Integer.toString(sDeviceCommandId)});
							SqLiteDeviceCommand savedDeviceCommand = smDeviceCommandList.size() > 0 ? 
									smDeviceCommandList.get(0) : null;
							// Reusing the local id of a command already stored with the same
							// server id makes save update that row instead of adding a duplicate.
							long id = savedDeviceCommand != null ? savedDeviceCommand.getId() : 0;
							long executedAt = savedDeviceCommand != null ?  savedDeviceCommand.getExecutedAt() : 0;

							deviceCommand.setSmartDeviceCommandId(sDeviceCommandId);
							deviceCommand.setMacAddress(stream.readHex(6));
							byte[] result = new byte[stream.read()];
							stream.read(result);
							deviceCommand.setCommandBytes(result);
							deviceCommand.setModifiedByUserId(0);

							// ExecutedAt is reset to 0 only when the stored copy had not run yet.
							if (executedAt == 0)
								deviceCommand.setExecutedAt(0);
							deviceCommand.setId(id);
							deviceCommand.save(UploadDataService.this);
						}
						break;

					case HarborResponseTypes.Time:  
						long time = stream.readLong();
						// The phone time counts as verified when it is within 10 minutes of the server time
						if (Math.abs(System.currentTimeMillis() - time) < 60000 * 10)
							androidDeviceTimeVerifiedOn = time;
						else
							androidDeviceTimeVerifiedOn = 0;
						break;
					}
				}
			} 
			catch (Exception e)
			{
				logger.error(e);
				return false;

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			lastActivity = Calendar.getInstance();
			if (currentStep != processStep.updateDeviceList) 
			{
				MyBugfender.Log.e(TAG, "Invalid step");
			}
			mHandler.post(nextStep);
		}
	}

	/**
	 * Sends only the hub MAC and the SmartDevicePing type with no device records, which reports
	 * the hub as alive; success and failure both post nextStep.
	 */
	public void uploadVHPing() {

			ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
			try {
			
			byte[] hubMacAddressHex = Utils.hexToBytes(hubMacAddress);
			toUpload.write(hubMacAddressHex);
			toUpload.write(HarborRequestTypes.SmartDevicePing);
			HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(this) {
				@Override
				protected void onSuccess(byte[] output) {
					mHandler.post(nextStep);
				}

				@Override
				protected void onFailure(Exception e) {
					logger.error(e);
					MyBugfender.Log.e(TAG, "Could not save VH ping data" + e.toString());
					sendUpdate("Could not save VH ping data");
					if (currentStep != processStep.updateDeviceList) {
						MyBugfender.Log.e(TAG, "Invalid step");
					}
					mHandler.post(nextStep);
				}
			});

			sendUpdate("Uploading VH ping");
			String url = Utils.getBaseURL() + "Controllers/DataUpload2.ashx";
			task.executeFromThreadPool(url, toUpload.toByteArray(),
					"application/octet-stream");
		} catch (Exception e) {
			logger.error(e);
				MyBugfender.Log.e(TAG, "Could Not Uploading VH ping" + e.toString());
			if (currentStep != processStep.updateDeviceList) {
					MyBugfender.Log.e(TAG, "Invalid step");
			}
			mHandler.post(nextStep);
		}

	}

	/**
	 * Requests the next image from the device; packets arrive in onImageDownload, guarded by
	 * cancelCommand.
	 */
	public void downloadImage()
	{
		downloadingImages = true;
		executeCommand(Commands.READ_IMAGE_DATA, null, imageDownloadTimeout);
	}

	@Override
	public void onUpdate(String message)
	{
		sendUpdate(message);
	}

	/**
	 * Records the firmware version on the device's ping row, then runs pending remote commands
	 * first, otherwise downloads data, except for beacons, which are skipped.
	 */
	@Override
	public void onConnect(SmartDevice device)
	{
		activeDevice = device;
		float firmware = connectionManager.getFirmwareNumber();
		STMFirmwareNumber = connectionManager.getSTMFirmwareNumber();
		sendUpdate("Connected. Firmware:" + firmware);
		String deviceAddress = device.getAddress();
		List<SqLiteSmartDevicePingModel> pingList = new SqLiteSmartDevicePingModel().load(getApplicationContext(), "DeviceMacAddress = ?", new String[] { deviceAddress });
		if (pingList.size() > 0)
		{
			SqLiteSmartDevicePingModel data = pingList.get(0);
			data.setFirmwareVersion((double) firmware);
			data.save(this);
		}
		if (remoteCommands.size() > 0)
		{
			finalStatus = FinalStatus.RemoteCommandExecutionFailed;
			executeWebCommands();
		}
		else if (activeDevice.getDeviceType() != SmartDeviceType.SmartBeacon
				&& activeDevice.getDeviceType() != SmartDeviceType.SecondGenerationSmartBeacon
				&& activeDevice.getDeviceType() != SmartDeviceType.ThirdPartyBeacon)
		{
			finalStatus = FinalStatus.DataDownloadFailed;
			if (!isDeviceConfigurationRunning)
				getDeviceData();
		}
		else
		{
			// Beacons have no data to download
			currentDeviceIndex++;
			mHandler.post(downloadDeviceData);
		}
	}

	/**
	 * Downloads an image first when the device reports one, otherwise reads the unread events;
	 * without a connected device it ends the download phase by forcing the step and posting
	 * nextStep.
	 */
	public void getDeviceData()
	{
		SmartDevice device = connectionManager.getDevice();
		if (device == null)
		{
			currentStep = processStep.downloadDeviceData;
			mHandler.post(nextStep);
		}
		else if (device.getIsPictureAvailable())
		{
			finalStatus = FinalStatus.ImageDownloadFailed;
			downloadImage();
		}
		else
		{
			finalStatus = FinalStatus.DataDownloadFailed;
			executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
		}
	}

	/**
	 * Runs the first pending command per call; every outcome goes through updateCommandStatus with
	 * forWebCommands set, which calls back here, so commands run one at a time until the list is
	 * empty and then data download or the next device follows.
	 */
	public void executeWebCommands()
	{
		if (connectionManager == null)
		{
			currentStep = processStep.downloadDeviceData;
			mHandler.post(nextStep);
			return;
		}
		if (remoteCommands.size() > 0)
		{
			SqLiteDeviceCommand cmd = remoteCommands.get(0);
			sendUpdate("Identifying command");
			// The first byte is the command id, the rest is the command data
			byte[] commandData = cmd.getCommandBytes();
			int firstByte = commandData[0];
			// The byte is read as unsigned, e.g. 0x8C becomes 140, except that 0xFF stays -1.
			commandId = firstByte != -1 ? firstByte & 0xff : firstByte;
			byte[] data;
			if (commandData.length > 1)
				data = Arrays.copyOfRange(commandData, 1, commandData.length);
			else
				data = commandData;
			Commands commandName = null;
			for (Commands command : Commands.values())
			{
				if (command.getValue() == commandId)
				{
					// A known code is used only while the manager is ready; otherwise commandName
					// stays null and the command counts as not available.
					if (connectionManager.isReady())
						commandName = command;
					break;
				}
			}
			deviceCommandId = (int) cmd.getId();
			smartDeviceCommandId = cmd.getSmartDeviceCommandId();
			int dataLen = data.length;
			if (dataLen >= 4)
			{
				// The last three bytes hold the command sequence number
				int sequenceNumber = data[dataLen - 3] & 0xff | (data[dataLen - 2] & 0xff) << 8 | (data[dataLen - 1] & 0xff) << 16;
				remoteCommands.remove(0);
				if (sequenceNumber <= connectionManager.getCurrentCommandSequence())
				{
					updateCommandStatus(null, 1, true, "Success : current command sequnce number " + sequenceNumber
							+ " is less than or equal to sequence set on the device " + connectionManager.getCurrentCommandSequence());
					return;
				}
			}
			else
				remoteCommands.remove(0);
			if (commandName == null)
			{
				sendUpdate("Command not available");
				// A code of 0 is dropped without a result row and the next command is tried.
				if (commandId != 0)
					updateCommandStatus(null, 0, true, "Fail: Command not available " + commandId);
				else
					executeWebCommands();
				return;
			}
			if (commandName == Commands.MODIFY_LAST_READ_EVENT_INDEX)
			{
				sendUpdate("Modifying last read event index");
				// Two bytes little endian as a signed short; a negative value is relative to the
				// current event index, e.g. -50 with index 1000 gives 950, and when that is not
				// past the last read index the command succeeds without being sent; otherwise data
				// is cut to these two bytes.
				int inputValue = (short) ((data[0] & 0xff) | (data[1] & 0xff) << 8);
				if (inputValue < 0)
				{
					int newLastReadEventIndex = connectionManager.getCurrentEventIndex() + inputValue;
					int currentLastReadEventIndex = connectionManager.getLastReadEventIndex();
					if (newLastReadEventIndex <= connectionManager.getLastReadEventIndex())
					{
						updateCommandStatus(null, 1, true, "Success : Dynamic Last Read Event Index " + newLastReadEventIndex
								+ " is less than current Last Read Event Index " + currentLastReadEventIndex);
						return;
					}
					data = new byte[] { (byte) (inputValue & 0xff), (byte) (inputValue >> 8 & 0xff) };
				}
			}
			sendUpdate("Preparing data");
			if (commandName == Commands.DFU)
			{
				// No command is sent for DFU; the flags make onDisconnect start a DFU scan and
				// make reschedule wait 120000 ms.
				isInAutoDfu = true;
				isDfuInProgress = true;
				return;
			}
			if (commandName == Commands.STM_DFU)
			{
				SqLiteSmartDeviceTypeModel smartDeviceType = new SqLiteSmartDeviceTypeModel();
				String where = " SerialNumberPrefix = ?";
				// The first 10 characters of the device name are the serial prefix used to look up
				// the latest STM firmware for this device type.
				String serialNumberPrefix = connectionManager.getDevice().getName().substring(0, 10);
				List<SqLiteSmartDeviceTypeModel> smTypeList = smartDeviceType.load(this, where, new String[] { serialNumberPrefix });
				SqLiteSmartDeviceTypeModel deviceTypeInfo = smTypeList.get(0);
				// A device whose STM firmware differs from the stored latest receives the file in
				// packets if it exists locally; otherwise success is recorded.
				if (deviceTypeInfo.getLatestSTMFirmware() != STMFirmwareNumber)
				{
					String StmDfuFilename = Utils.GetModifiedHexFileName(connectionManager.getHardwareRevisionInfo().getSTMFileName(), false);
					String stmDfuFilePath = Constants.BASE_FOLDER.toString() + "/" + StmDfuFilename + ".bin";
					STMDfuFile = new File(stmDfuFilePath);
					if (STMDfuFile.exists())
					{
						STMDfuPacketSequence = 0;
						executeCommand(Commands.STM_DFU, null, Common.stmDfuCommandTimeout);
						return;
					}
					sendUpdate("Firmware file missing");
					updateCommandStatus(null, 0, true, "Fail: Firmware file missing");
					return;
				}
				sendUpdate("Device already have updated STM");
				updateCommandStatus(null, 1, true, "Success: Device already have updated STM");
				return;
			}
			String commandNameFormatted = commandName.toString().replace("_", " ");
			sendUpdate("Executing command:" + commandNameFormatted);
			// The reply arrives in onCommandData, which matches it against commandId.
			executeCommand(commandName, data, webCommandTimeout);
			if (commandName == Commands.SET_STANDBY_MODE)
				latestStandByValue = data[0] == 1 ? "true" : "false";
			if (commandName == Commands.ENABLE_TAKE_PICTURE)
				latestTakePictureValue = data[0] == 1 ? "true" : "false";
			// After the last command the device configuration is read again
			if (remoteCommands.size() == 0)
			{
				currentStepForDeviceConfiguration = processStepForDeviceConfiguration.start;
				isDeviceConfigurationRunning = true;
				isConfigurationChanged = true;
			}
			return;
		}
		// All pending commands are done, so the device continues with data download unless a
		// configuration read is running, and beacons move on to the next device.
		if (activeDevice.getDeviceType() != SmartDeviceType.SmartBeacon
				&& activeDevice.getDeviceType() != SmartDeviceType.SecondGenerationSmartBeacon
				&& activeDevice.getDeviceType() != SmartDeviceType.ThirdPartyBeacon)
		{
			if (!isDeviceConfigurationRunning)
				getDeviceData();
		}
		else
		{
			currentDeviceIndex++;
			mHandler.post(downloadDeviceData);
		}
	}

	@Override
	public void onConnectStateChange(SmartDevice device, String message, Boolean failure)
	{
		sendUpdate(message);
	}

	/**
	 * Continues the per-device loop after each disconnect: in auto DFU mode it scans for DFU
	 * devices without a time limit, otherwise it keeps events from an interrupted download and
	 * advances to the next device.
	 */
	@Override
	public void onDisconnect(SmartDevice device)
	{
		try
		{
			mHandler.removeCallbacks(cancelConnection);
			mHandler.removeCallbacks(cancelCommand);
			if (device != null)
				sendUpdate("Disconnected");
			activeDevice = null;
			if (running)
			{
				if (isInAutoDfu)
					mScanner.scanLeDevice(-1, true, ScanType.DfuDevices);
				else
				{
					if (connectionManager != null)
						connectionManager.close();
					if (mCurrentCommand == Commands.READ_AVAILABLE_UNREAD_EVENT)
					{
						SmartDeviceManager.CommandData commandData = connectionManager.getLastCommandData();
						if (commandData != null && commandData.getDataList().size() > 0)
						{
							// Save the partly downloaded events and queue a command that moves
							// the last read event index past them, then reconnect
							int totalUnreadEventCount = commandData.getTotalCount();
							ArrayList<BLETagModel> dataList = commandData.getDataList();
							int indexToSet = dataList.get(dataList.size() - 1).getId();
							int remaining = totalUnreadEventCount - dataList.size();
							// Wraps at 65535: with indexToSet 65530 and 10 events remaining,
							// (65530 + 10) % 65535 = 5 is below 65530, so the index is set to 0.
							int currentDeviceEventIndex = (indexToSet + remaining) % 65535;
							if (currentDeviceEventIndex < indexToSet)
								indexToSet = 0;
							saveDataInLocalDb(dataList, commandData.getRawData());
							int modifyIndexCommandId = Commands.MODIFY_LAST_READ_EVENT_INDEX.getValue();
							// Command code, then the index little endian, then three zero bytes
							// where executeWebCommands reads the sequence number.
							byte[] commandBytes = { (byte) modifyIndexCommandId, (byte) (indexToSet & 0xff), (byte) (indexToSet >> 8 & 0xff), 0, 0, 0 };
							String deviceAddress = device.getAddress().replace(":", "");
							SqLiteDeviceCommand commandResponse = new SqLiteDeviceCommand();
							// Any earlier unsent index command for this device is removed so only
							// one is queued.
							commandResponse.delete(this, "MacAddress = ? AND SmartDeviceCommandId = 0 AND SmartDeviceTypeCommandId = ?",
									new String[] { deviceAddress, Integer.toString(modifyIndexCommandId) });
							commandResponse.setMacAddress(deviceAddress);
							commandResponse.setSmartDeviceTypeCommandId(modifyIndexCommandId);
							commandResponse.setCommandBytes(commandBytes);
							commandResponse.save(this);
							remoteCommands = new SqLiteDeviceCommand().load(getApplicationContext(), "ExecutedAt = 0 and macAddress = ?", new String[] { deviceAddress });
							// currentDeviceIndex is not advanced, so the same device is
							// reconnected and the queued index command runs before the download
							// resumes.
							mHandler.postDelayed(downloadDeviceData, 0);
							return;
						}
					}
					if (currentStep == processStep.downloadDeviceData)
					{
						currentDeviceIndex++;
						mHandler.post(downloadDeviceData);
					}
					updateFinalStatus(device);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posted with no delay so it runs after the current handler work; each call replaces the
	 * previous cancelCommand timer and records mCurrentCommand for the timeout and disconnect
	 * handling.
	 */
	private void executeCommand(final Commands command, final byte[] data, final Integer timeout)
	{
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				mCurrentCommand = command;
				mHandler.removeCallbacks(cancelCommand);
				if (timeout > 0)
					mHandler.postDelayed(cancelCommand, timeout);
				String commandNameFormatted = command.toString().replace("_", " ");
				// Progress messages are suppressed while STM firmware packets are being sent.
				if (STMDfuPacketSequence == 0)
					sendUpdate("Executing command:" + commandNameFormatted + "-" + smartDeviceCommandId);
				connectionManager.sendCommand(command, data);
			}
		}, 0);
	}

	/**
	 * Writes the result row for the command just answered against the device at
	 * currentDeviceIndex, then resets the three ids; with forWebCommands it goes on to the next
	 * pending command.
	 */
	private void updateCommandStatus(ArrayList<CommandDataModel> listData, int isSuccess, boolean forWebCommands, String message)
	{
		mHandler.removeCallbacks(cancelCommand);
		if (validDevices != null && validDevices.size() != 0 && currentDeviceIndex < validDevices.size() && commandId != 0)
		{
			SmartDevice device = validDevices.get(currentDeviceIndex);
			String data = null;
			if (listData != null)
			{
				Gson gson = new Gson();
				data = gson.toJson(listData);
				if (commandId == 0)
					commandId = listData.get(0).Command.getValue();
			}
			else if (message != null)
				data = message;
			SqLiteDeviceCommand commandResponse = new SqLiteDeviceCommand();
			commandResponse.setId(deviceCommandId);
			commandResponse.setSmartDeviceCommandId(smartDeviceCommandId);
			commandResponse.setIsSuccess(isSuccess == 1);
			commandResponse.setResult(data);
			commandResponse.setExecutedAt(Utils.getUnixTime());
			commandResponse.setMacAddress(device.getAddress());
			// The command type code is stored only for local commands that have no server id.
			if (smartDeviceCommandId == 0)
				commandResponse.setSmartDeviceTypeCommandId(commandId);
			commandResponse.setModifiedByUserId(0);
			commandResponse.save(this);
			sendUpdate("Command Log successfully....Updating - " + smartDeviceCommandId);
			smartDeviceCommandId = 0;
			deviceCommandId = 0;
			commandId = 0;
			if (forWebCommands)
			{
				isRemoteCommandExecutedSuccessfully = isSuccess == 1;
				executeWebCommands();
			}
		}
	}

	/**
	 * Receives a complete event download: events are saved and then erased from the device, and
	 * with none the clock is set directly.
	 */
	@Override
	public void onData(ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData)
	{
		mHandler.removeCallbacks(cancelCommand);
		int recordCount = dataList.size();
		if (recordCount > 0)
		{
			saveDataInLocalDb(dataList, rawData);
			sendUpdate("Executing erase data command");
			executeCommand(Commands.ERASE_EVENT_DATA, null, eraseDataTimeout);
		}
		else
		{
			sendUpdate("No data found.");
			setDeviceTime();
		}
	}

	/**
	 * Stores the raw event bytes as one row for the current device; until the erase is confirmed
	 * the device would report EraseDataFailed.
	 */
	private void saveDataInLocalDb(ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData)
	{
		SmartDevice item = validDevices.get(currentDeviceIndex);
		sendUpdate(dataList.size() + " records. Saving in local DB");
		SqLiteDeviceData data = new SqLiteDeviceData();
		data.setMacAddress(item.getAddress());
		data.setData(rawData.toByteArray());
		data.save(this);
		sendUpdate("Device data saved");
		finalStatus = FinalStatus.EraseDataFailed;
	}

	/**
	 * Called once per STM_DFU acknowledgement: the first call sends a 20-byte header, later calls
	 * send 20-byte chunks zero padded, and once all bytes are sent it records success and
	 * continues with the web commands.
	 */
	private void StartStmDfuProcess()
	{
		int fileSize = (int) STMDfuFile.length();
		FileInputStream fis = null;
		try
		{
			File file = new File(STMDfuFile.getAbsolutePath());
			fis = new FileInputStream(file);
			if (STMDfuPacketSequence == 0)
			{
				// First packet: file size, packet count and CRC of the whole file
				STMDfuPacketSequence = 1;
				STMOffsetPosition = 0;
				byte[] buffer = new byte[fileSize];
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				fis.read(buffer);
				fis.close();
				ByteBuffer fileSizeBuffer = ByteBuffer.allocate(4);
				fileSizeBuffer.order(ByteOrder.BIG_ENDIAN);
				fileSizeBuffer.putInt(fileSize);
				outputStream.write(fileSizeBuffer.array());
				// Rounds up to whole 20-byte packets, e.g. 45 bytes: 45 / 20.0 = 2.25 has a
				// fraction, so 45 / 20 + 1 = 3 packets.
				short packetCount = (short) (fileSize / 20.0f % 1.0f != 0.0f ? Math.round(fileSize / 20) + 1 : fileSize / 20);
				ByteBuffer noOfPacketsBuffer = ByteBuffer.allocate(2);
				noOfPacketsBuffer.order(ByteOrder.BIG_ENDIAN);
				noOfPacketsBuffer.putShort(packetCount);
				outputStream.write(noOfPacketsBuffer.array());
				// CRC over the whole file with an initial value of 65535, sent big endian like the
				// size and packet count.
				short crcValue = (short) Common.getCRC(65535, buffer);
				ByteBuffer crcBuffer = ByteBuffer.allocate(2);
				crcBuffer.order(ByteOrder.BIG_ENDIAN);
				crcBuffer.putShort(crcValue);
				outputStream.write(crcBuffer.array());
				// 4 + 2 + 2 + 12 filler bytes make the header the same 20 bytes as a data packet.
				byte[] fillBuffer = new byte[12];
				outputStream.write(fillBuffer);
				executeCommand(Commands.STM_DFU, outputStream.toByteArray(), 0);
			}
			else
			{
				// Following packets: 20 bytes of the file each, zero padded
				int dataLen;
				if (fileSize - STMOffsetPosition > 20)
					dataLen = 20;
				else
					dataLen = fileSize - STMOffsetPosition;
				if (dataLen > 0)
				{
					byte[] dataBuffer = new byte[dataLen];
					// The stream is reopened on each call, so it skips to the offset of bytes
					// already sent.
					fis.skip(STMOffsetPosition);
					fis.read(dataBuffer, 0, dataBuffer.length);
					fis.close();
					ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream();
					if (dataBuffer.length < 20)
					{
						byte[] fillBuffer = new byte[20 - dataLen];
						dataOutputStream.write(dataBuffer);
						dataOutputStream.write(fillBuffer);
					}
					else
						dataOutputStream.write(dataBuffer);
					executeCommand(Commands.STM_DFU, dataOutputStream.toByteArray(), 0);
					STMOffsetPosition += dataLen;
					sendUpdate("Uploading STM firmware file:" + STMOffsetPosition + "/" + fileSize);
				}
				else
				{
					updateCommandStatus(null, 1, true, "Success: STM successfully uploaded");
					sendUpdate("STM successfully uploaded");
					STMDfuPacketSequence = 0;
					executeWebCommands();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			updateCommandStatus(null, 0, true, "Fail: Error upgrading STM");
			sendUpdate("Error upgrading STM");
			STMDfuPacketSequence = 0;
			executeWebCommands();
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				} catch (Exception ex)
				{
				}
			}
		}
	}

	/**
	 * Dispatches each command response: DFU, standby and picture bookkeeping, STM packets,
	 * responses to the awaited commandId, and the download sequence of password check, event
	 * count, erase and clock set.
	 */
	@Override
	public void onCommandData(ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData)
	{
		lastActivity = Calendar.getInstance();
		CommandDataModel data = listData.get(0);
		if (data.Command == Commands.SET_DEVICE_IN_DFU)
		{
			connectionManager.disconnect();
			return;
		}
		if (data.Command == Commands.SET_STANDBY_MODE)
		{
			standByCommandExecuted = true;
			// Success keeps the requested value; otherwise the device's current state is read
			// back.
			latestStandByValue = data.StatusId == 1 ? latestStandByValue : connectionManager.getDevice().getIsStandByControlStatus().toString();
		}
		if (data.Command == Commands.ENABLE_TAKE_PICTURE)
		{
			takePictureCommandExecuted = true;
			latestTakePictureValue = data.StatusId == 1 ? latestTakePictureValue : connectionManager.getDevice().getIsTakePictureEnable().toString();
		}
		if (data.Command == Commands.STM_DFU)
		{
			// Status 0 ends the STM upload as a failure and moves to the data download; any other
			// status sends the next packet.
			if (data.StatusId == 0)
			{
				updateCommandStatus(listData, data.StatusId, true, null);
				getDeviceData();
			}
			else
				StartStmDfuProcess();
			return;
		}
		// The response matches the command being waited for, so its result is recorded before the
		// flow continues.
		if (data.Command.getValue() == commandId)
		{
			updateCommandStatus(listData, data.StatusId, true, null);
			if (isDeviceConfigurationRunning && (data.Command == Commands.EVENT_COUNT
					|| data.Command == Commands.READ_CONFIGURATION_PARAMETER
					|| data.Command == Commands.CURRENT_TIME || data.Command == Commands.READ_CAMERA_SETTING
					|| data.Command == Commands.READ_CAMERA2_SETTING
					|| data.Command == Commands.READ_GLOBAL_TX_POWER
					|| data.Command == Commands.READ_GYROSCOPE_DATA || data.Command == Commands.READ_EDDYSTONE))
			{
				// A failed TX power read ends the configuration before the Eddystone steps and
				// starts the data download.
				if (data.Command == Commands.READ_GLOBAL_TX_POWER && data.StatusId == 0)
				{
					mHandler.removeCallbacks(executeCurrentStepForDeviceConfiguration);
					isDeviceConfigurationRunning = false;
					getDeviceData();
				}
				else
					mHandler.post(nextStepForDeviceConfiguration);
			}
			// Set when the last web command was sent, so its response starts the configuration
			// read 400 ms later.
			if (isConfigurationChanged)
			{
				isConfigurationChanged = false;
				mHandler.postDelayed(nextStepForDeviceConfiguration, 400);
				return;
			}
		}
		else
		{
			if (data.Command == Commands.TAKE_PICTURE)
				sendUpdate("Picture command result:" + data.StatusId);
			// Responses after the device list was replaced or exhausted are ignored.
			if (validDevices == null || validDevices.size() == 0 || currentDeviceIndex >= validDevices.size())
				return;
			lastActivity = Calendar.getInstance();
			SmartDevice item = validDevices.get(currentDeviceIndex);
			String serialNumber = item.getSerialNumber();
			// A password response ends the connection timeout, and a wrong password disconnects;
			// an index change is followed by an event read, and an erase by setting the clock.
			if (data.Command == Commands.SET_VALIDATE_PASSWORD)
			{
				mHandler.removeCallbacks(cancelConnection);
				deviceIndex = 0;
				boolean isPasswordValidated = data.StatusId == 1;
				sendUpdate(isPasswordValidated ? "Verified" : "Incorrect. Moving to next device");
				if (!isPasswordValidated)
					disconnect();
			}
			else if (data.Command == Commands.MODIFY_LAST_READ_EVENT_INDEX)
				executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
			else if (data.Command == Commands.ERASE_EVENT_DATA)
			{
				mHandler.removeCallbacks(cancelCommand);
				sendUpdate(serialNumber + " : Data erased. Setting clock");
				setDeviceTime();
			}
			else if (data.Command != Commands.READ_AVAILABLE_UNREAD_EVENT && data.Command != Commands.READ_OLDEST_N_EVENT)
			{
				if (data.Command == Commands.SET_REAL_TIME_CLOCK)
				{
					// The clock-set response finishes the device whatever its status, and the
					// disconnect advances to the next one.
					sendUpdate("Set Clock: " + data.StatusId);
					finalStatus = FinalStatus.DataDownloadedAndClockSet;
					disconnect();
				}
			}
			else if (data.StatusId == 1 && listData.size() > 1)
			{
				// The second entry's Data is the unread record count; with 0 the clock is set at
				// once, otherwise the events arrive through onDataProgress and onData.
				CommandDataModel eventData = listData.get(1);
				int recordCount = Integer.parseInt(eventData.Data);
				MyBugfender.Log.e(TAG, "recordCount::" + recordCount);
				if (recordCount == 0)
				{
					mHandler.removeCallbacks(cancelCommand);
					sendUpdate(serialNumber + ": No record found.");
					setDeviceTime();
				}
				else
					sendUpdate(String.format("%s : Fetching %d records...", serialNumber, recordCount));
			}
			else
			{
				// A failed read, or one without a count entry, skips the download and goes on to
				// setting the clock.
				mHandler.removeCallbacks(cancelCommand);
				sendUpdate(serialNumber + " : Fetch command failed.");
				setDeviceTime();
			}
		}
		if (data.Command == Commands.RESET_DEVICE)
			disconnect();
	}

	/**
	 * Reports progress every 100 packets and at the last one, re-arming cancelCommand while
	 * incomplete, e.g. packet 300 of 1234; a completed image is saved and another is requested
	 * when the image count preference is 1, otherwise events are read.
	 */
	@Override
	public void onImageDownload(ByteArrayOutputStream rawData, Boolean completed, int packetId, int packetCount)
	{
		lastActivity = Calendar.getInstance();
		SmartDevice item = validDevices.get(currentDeviceIndex);
		if (packetId % 100 == 0 || packetId == packetCount)
		{
			mHandler.removeCallbacks(cancelCommand);
			if (!completed)
				mHandler.postDelayed(cancelCommand, imageDownloadTimeout);
			sendUpdate("Image Download:" + packetId + "/" + packetCount);
			updateVirtualHubImageStatus(item, packetId + "/" + packetCount);
		}
		if (completed)
		{
			mHandler.removeCallbacks(cancelCommand);
			if (packetCount > 0)
			{
				byte[] data = rawData.toByteArray();
				LocalImageModel image = new LocalImageModel();
				image.setMacAddress(item.getAddress());
				image.setImage(data);
				image.save(this);
				sendUpdate("Image saved");
				if (preferences.getImageDownloadCount(this) == 1)
					downloadImage();
				else
					executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
			}
			else
				executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
		}
	}

	/**
	 * In auto DFU mode the first device found stops the scan; otherwise each find updates the
	 * status with the device count and the latest device.
	 */
	@Override
	public void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, BluetoothLeDevice device)
	{
		if (running)
		{
			if (isInAutoDfu)
				mScanner.stopScan();
			else
			{
				SmartDevice smartDevice = new SmartDevice(device);
				BluetoothLeDevice latest = (BluetoothLeDevice) mDeviceStore.getDeviceList().get(mDeviceStore.getDeviceList().size() - 1);
				sendUpdate("Found " + mDeviceStore.getDeviceList().size() + " devices. Latest: " + latest.getName() + " " + latest.getAddress());
				lastActivity = Calendar.getInstance();
				updateVirtualHubStatus(smartDevice, VirtualHubUpdateType.ScanRecord, null);
			}
		}
	}

	/**
	 * Takes the scanner's device list as the scan result and advances the cycle.
	 */
	@Override
	public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore)
	{
		if (running)
		{
			lastActivity = Calendar.getInstance();
			scannedDevices = mDeviceStore.getDeviceList();
			new ArrayList<>();
			if (currentStep != processStep.scanDevices)
				MyBugfender.Log.e(TAG, "Invalid step");
			mHandler.post(nextStep);
		}
	}

	/**
	 * Sends a text message every 250 records and at the end, but updates the hub status on each
	 * call.
	 */
	public void updateVirtualHubDataStatus(SmartDevice device, int dataCount, int dataIndex)
	{
		VirtualHubUpdateData data = new VirtualHubUpdateData();
		data.DataCount = dataCount;
		data.DataIndex = dataIndex;
		if (dataIndex % 250 == 0 || dataIndex == dataCount)
			sendUpdate("Data Download:" + dataIndex + "/" + dataCount);
		updateVirtualHubStatus(device, VirtualHubUpdateType.DataDownload, data);
	}

	public void updateVirtualHubImageStatus(SmartDevice device, String status)
	{
		VirtualHubUpdateData data = new VirtualHubUpdateData();
		data.ImageStatus = status;
		updateVirtualHubStatus(device, VirtualHubUpdateType.ImageDownload, data);
	}

	public void updateVirtualHubStatus(SmartDevice device, String status)
	{
		VirtualHubUpdateData data = new VirtualHubUpdateData();
		data.DeviceStatus = status;
		updateVirtualHubStatus(device, VirtualHubUpdateType.Message, data);
	}

	/**
	 * Posted to the handler so Common receives hub status updates on the main thread.
	 */
	private void updateVirtualHubStatus(final SmartDevice smartDevice, final VirtualHubUpdateType updateType, final VirtualHubUpdateData data)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				Common.updateVirtualHubStatus(smartDevice, updateType, data);
			}
		});
	}

	/**
	 * Maps finalStatus to a sentence and a color: failures and DataDownloaded in red,
	 * SkippedNoData and DataDownloadedAndClockSet in black.
	 */
	private void updateFinalStatus(SmartDevice smartDevice)
	{
		VirtualHubUpdateData data = new VirtualHubUpdateData();
		data.DeviceStatus = Utils.properCaseToSentence(finalStatus.toString());
		switch (finalStatus)
		{
		case SkippedDueToDistance:
		case ConnectionFailed:
		case DataDownloadFailed:
		case EraseDataFailed:
		case DataDownloadedImageFailed:
		case ImageDownloadFailed:
		case DataDownloaded:
		case RemoteCommandExecutionFailed:
			data.Color = "#FF0000";
			break;
		case SkippedNoData:
		case DataDownloadedAndClockSet:
			data.Color = "#000000";
			break;
		default:
			break;
		}
		// A command run that ended with success overrides the failure status, and the flag is
		// reset for the next device.
		if (finalStatus == FinalStatus.RemoteCommandExecutionFailed && isRemoteCommandExecutedSuccessfully)
		{
			data.DeviceStatus = "Remote command executed successfully";
			data.Color = "#000000";
			isRemoteCommandExecutedSuccessfully = false;
		}
		updateVirtualHubStatus(smartDevice, VirtualHubUpdateType.Message, data);
	}

	/**
	 * Reports on the first event, every 200th and the last, e.g. 0, 200, 400, 537 of 537, and
	 * re-arms the fetch timeout until all events have arrived.
	 */
	@Override
	public void onDataProgress(int currentIndex, int totalCount)
	{
		if (currentIndex == 0 || currentIndex == totalCount || currentIndex % 200 == 0)
		{
			updateVirtualHubDataStatus(activeDevice, totalCount, currentIndex);
			mHandler.removeCallbacks(cancelCommand);
			if (currentIndex < totalCount)
				mHandler.postDelayed(cancelCommand, fetchDataTimeout);
		}
	}
}
