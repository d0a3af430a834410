/*
 * Runs a device-management client as an IntentService that handles queued action intents one at a
 * time on a single worker thread. Login asks the server whether the device is enrolled. An
 * unenrolled device goes to enrollment, which downloads and serializes a configuration and then
 * chains an Authenticate and a TokenUpdate check-in. afterLogin then schedules periodic alarms and
 * starts command polling. Each poll posts an idle status; handleCommand applies the returned
 * command and files a response in pendingCommands under its UUID, and the acknowledgement intent
 * sends that response and queues the next poll. The host, device identifiers and URL templates are
 * static, so the static helpers used by background tasks read the same values, and results go back
 * to the plugin layer as broadcasts.
 */
package org.sytavik.wbpalmstar.platform.mdmnative.mdm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.XMLPropertyListParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.mdmnative.data.MDMPasswordConfigInfo;
import org.sytavik.wbpalmstar.platform.mdmnative.data.MDMServerInfo;
import org.sytavik.wbpalmstar.platform.mdmnative.data.MDMMobileConfig;

import unnamed.MdmCommandResponse;
import unnamed.CommandParser;
import unnamed.Rc4Cipher;
import unnamed.HostEncoder;
import unnamed.AppInitializer;
import unnamed.ReportConfig;
import unnamed.FileDownloader;
import unnamed.HttpClientFactory;
import unnamed.StreamReader;
import unnamed.AppLog;
import unnamed.AppSingleton;
import unnamed.MdmRestrictions;
import unnamed.WifiConfigEntry;
import unnamed.ContactsBackupManager;
import unnamed.DeviceManager;
import unnamed.LocationReporter;
import unnamed.NetTrafficStats;
import unnamed.ContactsBackupTask;
import unnamed.ContactsRestoreTask;
import unnamed.TrafficReportTask;
import unnamed.ApkDownloadTask;
import unnamed.AlarmScheduler;
import unnamed.WarningSoundPlayer;
import unnamed.WifiConfigParser;
import unnamed.WifiListManager;
import unnamed.KnoxPolicyManager;

public class MDMService extends IntentService {
	/**
	 * Base URL that every request path is appended to directly, with no separator added. Because
	 * the paths have no leading slash, the stored value needs a trailing one. It is set from the
	 * decoded preference in onCreate and overwritten by a changed login host.
	 */
	private static String mdmHost = "";
	private static String trafficReportPath = "mdmIn/communicate/trafficReport";
	private static String reportLocationPath = "mdmIn/communicate/reportLocation";
	/**
	 * The {deviceToken}, {imei} and {softToken} placeholders in these templates are replaced in
	 * place in onCreate. Since the fields are static, a later service instance finds no
	 * placeholders left and keeps the values from the first creation.
	 */
	private static String deviceRestorePath = "mdmIn/communicate/deviceRestore?udid={deviceToken}";
	private static String deviceBackupPath = "mdmIn/communicate/deviceBackUp?udid={deviceToken}";
	/**
	 * softToken must stay the last query parameter, because onHandleIntent rewrites it by cutting
	 * the string at the last "softToken=".
	 */
	private static String needCheckCodePath = "mdmIn/interface/getNeedCheckCodeByUdid?udid={deviceToken}&imei={imei}&softToken={softToken}";
	private static String verifyCheckCodePath = "mdmIn/interface/verifyCheckCode?udid={deviceToken}";
	private static String memRestrictPath = "mdmIn/interface/memRestrict?udid={deviceToken}";
	private static String eventTriggerPath = "mdmIn/communicate/eventTrigger";
	/**
	 * Filled in onCreate from DeviceManager and read by the static report helpers, which run
	 * outside any particular intent.
	 */
	private static String udid = null, softToken = null, imei = null;
    private DeviceManager deviceManager;
    private WifiListManager wifiListManager;
    // mdm配置文件
    private MDMMobileConfig mdmConfig = null;
    /**
     * Location report interval in seconds, as text from the login JSON; afterLogin multiplies it
     * by 1000 for the alarm.
     */
    private String locationInterval = null;
    /**
     * Traffic report interval in seconds, as text from the login JSON; if it is empty or not a
     * number, afterLogin skips that alarm.
     */
    private String trafficInterval = null;
    /**
     * Only uppercase hex digits are listed, so the certificate password resource is decoded by
     * position in this string.
     */
    private static String hexDigits = "0123456789ABCDEF"; 
    
    // commands awaiting acknowledgement, keyed by command UUID
    public static HashMap pendingCommands = new HashMap();
    
    /**
     * Static and registered on the application context, so one receiver outlives each service
     * instance and is registered once per process.
     */
    private static MDMBluetoothBroadCastReceiver bluetoothReceiver;
    
    /**
     * Per instance, so a service that is destroyed and recreated reads the certificate settings
     * again on its first HTTP request.
     */
    private boolean certInitDone = false;
    private static boolean certificateEnabled = false;
    private static boolean callbackPending = false;
	/**
	 * Names the IntentService worker thread that runs every onHandleIntent call in turn.
	 */
	public MDMService() {
		super("MDMService");
	}

	private static boolean initialized = false;
	/**
	 * Guard against queuing a second command poll while one is pending. onStart sets it on
	 * delivery, and the poll handler, onCreate and onDestroy clear it.
	 */
	private static boolean requestCommandWorking = false;

	/**
	 * Sends a ReActive check-in plist to checkInUrl, using the client certificate data from
	 * mdmConfig, and may activate a license derived from the reply. If mdmConfig is null, the
	 * first dereference throws and the catch only logs. The license is activated only when the
	 * policy controller reports it is not supported and the saved error code and hash call for it.
	 */
	private void handleTokenReActive(){
		
		try {
			AppLog.writeLogFile("onHandleTokenReActive");
			ReportConfig config = new ReportConfig();
			config.setDataP12(mdmConfig.dataP12);
			config.setPassword(mdmConfig.password);
			FileDownloader downloader = new FileDownloader(config);
			String udid = MDMService.udid;
			String topic = mdmConfig.topic;
			NSDictionary root = new NSDictionary();
			root.put("MessageType", new NSString("ReActive"));
			root.put("Topic", new NSString(topic));
			root.put("UDID", new NSString(udid));

			String payload = root.toXMLPropertyList();
			AppLog.writeLogFile("onHandleTokenReActivePayload " + payload);
			String result = downloader.sendXml(mdmConfig.checkInUrl, payload);
			int responseCode = downloader.getResponseCode();
			AppLog.writeLogFile("onHandleTokenReActive response : "
					+ responseCode);

			if (responseCode == 200) {
				Log.i("mdmFlowerController", "sendTokenReActiveRequest success");
				// The license handed to activation is decoded from the reply. The hash is taken
				// over the raw reply text, so an identical reply yields an identical hash.
				String license = HostEncoder.parseResponse(result, "emm3.0");
				 
				 boolean reactived = false;
				 
				 String licenseMd5 = DeviceManager.md5Hex(new String[] {
							result });

				KnoxPolicyManager policyController = deviceManager.getPolicyController();

				if (!policyController.isKnoxSupported()) {
					int lastErrorCode = policyController.getErrorCode();
					String lastLicenseMd5SignHash = policyController
							.getLicense();
					
					// A saved code of -1 or no saved hash means nothing to compare against, so
					// activation always proceeds.
					if( lastErrorCode==-1 || TextUtils.isEmpty(lastLicenseMd5SignHash) ){
						reactived = true; 
					}else{
						// Codes 101, 201 and 203 reactivate only on a new reply. For example, with
						// saved code 201 and a saved hash equal to licenseMd5, reactived stays
						// false and nothing is called.
						switch (lastErrorCode) {
						// for these error codes, reactivate only when the license has changed
						case 101:
							if (!lastLicenseMd5SignHash.equals(licenseMd5)) {
								reactived = true;
							}
							break;
						case 201:
							if (!lastLicenseMd5SignHash.equals(licenseMd5)) {
								reactived = true;
							}
							break;
						case 203:
							if (!lastLicenseMd5SignHash.equals(licenseMd5)) {
								reactived = true;
							}
							break;
						// Any other saved error code reactivates whatever the hash.
						default:
							reactived = true;

						}
					}
					
					// The hash is saved after activation is attempted, whatever its outcome. A
					// later identical reply under codes 101, 201 or 203 is therefore skipped.
					if( reactived ){
						policyController.activateLicense2(license);
						policyController.saveLicense(licenseMd5);
					}
				}

			}
		} catch (Exception e) {
			AppLog.logException("onHandleTokenReActive", e);
			e.printStackTrace();
		}
	}
	
    /**
     * Configures HttpClientFactory once per instance from the "app" preferences, so the login
     * handler writes isCertificate and certificatePath before calling this. Later changes on the
     * same instance are not picked up because certInitDone is already true.
     */
    private void initHttpClient(Context context,String appid){
       
        if(!certInitDone){
            SharedPreferences  sharedPreferences = this.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE); 
            certificateEnabled=sharedPreferences.getBoolean("isCertificate", false);
            AppInitializer.certificatePath=sharedPreferences.getString("certificatePath", null);
            if(certificateEnabled){
            	AppLog.info("MDMCertificate", "need certificate");
            	String certificateFile=AppInitializer.certificatePath;
            	AppSingleton.getInstance();
               int resouceID=AppInitializer.getResourceId("certificate_psw");
               
               byte[] encrypted=null;
               String pwd="";
               // A missing "certificate_psw" resource leaves pwd empty. That gives a zero-length
               // byte array for decryption.
               if(resouceID==0){
            	   pwd="";
               }else{
            	   //获得证书密码
            	   pwd=context.getResources().getString(resouceID);
               }
               String certificatePassword="";
               // Each pair of hex characters becomes one byte, and an odd trailing character is
               // dropped by the integer division. For example, "3A" gives 3<<4 | 10 = 58.
               int length=pwd.length()/2;
               encrypted=new byte[length];
               for(int i=0;i<length;i++){
                   encrypted[i]=(byte)((hexDigits.indexOf(pwd.charAt(i*2))<<4)|hexDigits.indexOf(pwd.charAt(i*2+1)));
                   
               }
               // The decoded bytes go to Rc4Cipher.decrypt with appid as the key argument, so the
               // password depends on the appid passed in at login.
               certificatePassword=new String(Rc4Cipher.decrypt(encrypted, encrypted.length, appid));
           HttpClientFactory.configure(certificateEnabled,certificatePassword,certificateFile);
            }else{
            HttpClientFactory.configure(certificateEnabled,null,null);
            }
            
            // The flag is set only after configure returns. An exception earlier in this block
            // leaves it false, so the next call tries again.
            this.certInitDone=true;
        }
    }
    
	/**
	 * Parses one server command, performs it, and records the outcome in a response object that
	 * the acknowledgement handler sends. If parsing fails, it returns without queuing an
	 * acknowledgement, so the poll loop stops until something queues mdmRequstcommand again.
	 */
	private void handleCommand(String commandStr) {
		AppLog.writeLogFile("handle command, commandStr: " + commandStr);

		// Device-admin state is captured once, so every branch below sees the same value even if
		// it changes during handling.
		boolean hasDM = deviceManager.isAdminActive();

		CommandParser parser = new CommandParser();
		if (parser.parseCommand(commandStr) == false) {
			return;
		}

		String commandType = parser.getRequestType();
		String commandUUID = parser.getCommandUuid();

		MdmCommandResponse task = new MdmCommandResponse(MDMService.udid, commandType);
		// The response is stored before any action runs, so the acknowledgement intent, or another
		// component given commandUUID, can find it.
		pendingCommands.put(commandUUID, task);

		// One acknowledgement intent is built for all branches. startService queues it behind the
		// current intent on this same service, so it runs only after handleCommand returns.
		Intent intent = new Intent("mdmAckcommand");
		intent.putExtra("commandUUID", commandUUID);
		intent.setClass(this, MDMService.class);
		AppLog.writeLogFile("handle command,commandtype=" + commandType);
		// Most branches queue the acknowledgement right away. InstallApplication,
		// RemoveApplication and Location pass commandUUID elsewhere and queue nothing here, and an
		// unknown command type queues no acknowledgement at all.
		if (commandType.equals("DeviceLock")) {
			boolean lockSuccess = deviceManager.lockScreen();
			AppLog.writeLogFile("lockScreen " + lockSuccess);
			task.setDeviceLockDone(lockSuccess);
			startService(intent);
		} else if (commandType.equals("ClearPasscode")) {
			boolean isSuccess = deviceManager.clearPassword();
			AppLog.writeLogFile("cancel password " + isSuccess);
			task.setClearPasscodeDone(isSuccess);
			startService(intent);
		} else if (commandType.equals("DeviceInformation")) {
			task.setDeviceInfo(deviceManager.getDeviceSettings());
			startService(intent);
		} else if (commandType.equals("EraseDevice")) {
			boolean eraseSuccess = deviceManager.wipeDevice();
			task.setEraseDone(eraseSuccess);
			startService(intent);
		} else if (commandType.equals("InstalledApplicationList")) {
			task.setApplications(deviceManager.getInstalledApps());
			startService(intent);
		} else if (commandType.equals("InstallApplication")) {
			// A missing ManifestURL key throws. The exception reaches the poll handler's catch,
			// and no acknowledgement is queued.
			String downURL = parser.getCommand().get("ManifestURL").toString();
			downloadApkAndInstall(downURL, commandUUID);
		} else if (commandType.equals("RemoveApplication")) {
			String identifier = parser.getCommand().get("Identifier")
					.toString();

			deviceManager.uninstallApp(identifier, commandUUID);
		} else if (commandType.equals("DeviceAlerm")) {
			WarningSoundPlayer alarm = WarningSoundPlayer
					.getInstance(getApplicationContext());
			alarm.setWarning(true);
			alarm.setRingtoneMode();
			alarm.maximizeVolume();
			alarm.startWarning(getApplicationContext());
			startService(intent);
		} else if (commandType.equals("DeviceCancelAlerm")) {
			WarningSoundPlayer alarm = WarningSoundPlayer
					.getInstance(getApplicationContext());
			alarm.setWarning(false);
			alarm.stopWarning();
			startService(intent);
		} else if (commandType.equals("DeviceLockPwd")) {
			// The password is cleared, reset and the screen locked in that order. None of their
			// results is recorded, so the acknowledgement carries no success flag for this type.
			String newPwd = ((NSString) parser.getCommand().get("lockPass"))
					.toString();

			deviceManager.clearPassword();
			deviceManager.resetPassword(newPwd);
			deviceManager.lockScreen();
			startService(intent);
		} else if (commandType.equals("DeviceReboot")) {
			// no action is taken for reboot
			startService(intent);
		} else if (commandType.equals("InstallProfile")) {

			String PayloadType = null;
			HashMap wifiList = new HashMap();
			HashMap whiteList = new HashMap();
			HashMap blackList = new HashMap();
			// The payload bytes are read as UTF-8 text and re-encoded as UTF-8 before plist
			// parsing.
			byte[] payload = ((NSData) parser.getCommand().get("Payload"))
					.bytes();
			try {
				String decodedStr = StreamReader.readString(
						new ByteArrayInputStream(payload), "utf-8");
				NSDictionary profileRoot = (NSDictionary) XMLPropertyListParser
						.parse(new ByteArrayInputStream(decodedStr
								.getBytes("UTF-8")));

				NSArray array = (NSArray) profileRoot.get("PayloadContent");
				boolean isSuccess = true;
				boolean isAllBlocked = false;
				HashMap oldWifiList = null;
				boolean hasWifiPayload = false;
				// PayloadType keeps the type of the last entry examined, and the check after the
				// loop relies on it.
				for (int j = 0; j < array.count(); ++j) {
					NSDictionary instData = (NSDictionary) array
							.objectAtIndex(j);
					PayloadType = instData.get("PayloadType").toString();
					AppLog.info("mdmFlowerController",
							"Parsing PayloadType: " + PayloadType);
					if (PayloadType
							.equalsIgnoreCase("com.apple.mobiledevice.passwordpolicy")) {
						MDMPasswordConfigInfo passwordConfigInfo = MDMPasswordConfigInfo
								.fromDictionary(instData);
						deviceManager.applyPasswordPolicy(passwordConfigInfo,
								commandUUID);
						// A password-policy entry ends the loop, so later entries in the same
						// profile are not processed. applyPasswordPolicy receives commandUUID for
						// this type.
						break;
					} else if (PayloadType
							.equalsIgnoreCase("com.apple.wifi.managed")) {
						hasWifiPayload = true;
						// Without device admin the Wi-Fi entry is skipped. hasWifiPayload is still
						// set, and hasDM false makes the reported result false.
						if (!hasDM) {
							AppLog.writeLogFile("DeviceManager is not active, ignore wifi config");
						} else {
							// The old list is read for each Wi-Fi entry. Saving happens only after
							// the loop, so every read returns the list as it was before this
							// profile.
							oldWifiList = wifiListManager.loadWifiList();
							WifiConfigEntry wifiConfig = WifiConfigParser
									.parseWifiConfig(instData);
							if (wifiConfig != null) {
								int networkId = wifiListManager
										.addOrUpdateNetwork(wifiConfig);
								String ssidStr = new String(wifiConfig
										.getWifiConfig().SSID.getBytes(),
										"UTF-8");
								wifiList.put(ssidStr, ssidStr);
								// State 1 puts the SSID on the whitelist, 0 on the blacklist, and
								// 2 blocks all networks. Every parsed SSID goes into wifiList
								// whatever its state.
								if (wifiConfig.getState() == 1) {
									whiteList.put(ssidStr, ssidStr);
								} else if (wifiConfig.getState() == 0) {
									blackList.put(ssidStr, ssidStr);
								} else if (wifiConfig.getState() == 2) {
									isAllBlocked = true;
								}

								boolean result = false;
								// addOrUpdateNetwork returns -1 on failure. A single failure makes
								// the whole profile report false.
								if (networkId != -1) {
									result = true;
								} else {
									isSuccess = false;
								}
								AppLog.writeLogFile("wifi networkId:"
										+ networkId + " SSID:" + ssidStr
										+ " isSuccess? " + result);
							}
						}
					} else if (PayloadType
							.equalsIgnoreCase("com.apple.vpn.managed")) {
						// VPN payloads are ignored
					} else if (PayloadType
							.equalsIgnoreCase("com.apple.applicationaccess")) {
						// What is applied is chosen by the profile's top-level PayloadIdentifier.
						// The restrictions are parsed for any identifier, but only the three
						// identifiers below change anything.
						String payloadIdentifier = profileRoot.get(
								"PayloadIdentifier").toString();

						MdmRestrictions restrictions = MdmRestrictions
								.fromDictionary(instData);
						if ("com.zywx.mdm7d19061b-8659-4555-81b6-64397f53c417"
								.equals(payloadIdentifier)) {

							// The Geo-prefixed flags are saved first. Camera and Wi-Fi are then
							// taken from MdmRestrictions.isAllowed, not from this payload
							// directly.
							MdmRestrictions.saveFlag(
									"MDMRestrctions_Geo_Camera",
									restrictions.allowCamera,
									getApplicationContext());
							MdmRestrictions.saveFlag(
									"MDMRestrctions_Geo_Wifi",
									restrictions.allowWifi,
									getApplicationContext());
							deviceManager
									.setCameraEnabled(MdmRestrictions
											.isAllowed(
													"Camera",
													getApplicationContext()));
							deviceManager
									.setWifiAllowed(MdmRestrictions
											.isAllowed(
													"Wifi",
													getApplicationContext()));
						}else if("com.zywx.mdmd8276560-d870-4488-809e-47ca581d31f2".equals(payloadIdentifier)) {
	
							// The bluetooth flag for this group is saved but not applied here.
							// Only camera and Wi-Fi are pushed to the device, again through
							// isAllowed.
							MdmRestrictions.saveFlag(
									"MDMRestrctions_Eventtirgger_Camera",
									restrictions.allowCamera,
									getApplicationContext());
							MdmRestrictions.saveFlag(
									"MDMRestrctions_Eventtirgger_Wifi",
									restrictions.allowWifi,
									getApplicationContext());
							
							MdmRestrictions.saveFlag(
									"MDMRestrctions_Eventtirgger_BlueTooth",
									restrictions.allowBlueTooth,
									getApplicationContext());
							
							deviceManager
									.setCameraEnabled(MdmRestrictions
											.isAllowed(
													"Camera",
													getApplicationContext()));
							deviceManager
									.setWifiAllowed(MdmRestrictions
											.isAllowed(
													"Wifi",
													getApplicationContext()));
						} 
						else if ("com.zywx.mdm85b76bb3-80b7-4653-a277-a25c3a57c78c"
								.equals(payloadIdentifier)) {

							// The third identifier saves three flags, applies camera and Wi-Fi
							// through isAllowed, and then passes every other restriction field
							// straight to DeviceManager.
							MdmRestrictions.saveFlag(
									"MDMRestrctions_Samsung_Camera",
									restrictions.allowCamera,
									getApplicationContext());
							MdmRestrictions.saveFlag(
									"MDMRestrctions_Samsung_Wifi",
									restrictions.allowWifi,
									getApplicationContext());

							MdmRestrictions.saveFlag(
									"MDMRestrctions_Samsung_BlueTooth",
									restrictions.allowBlueTooth,
									getApplicationContext());
							deviceManager
									.setCameraEnabled(MdmRestrictions
											.isAllowed(
													"Camera",
													getApplicationContext()));
							deviceManager
									.setWifiAllowed(MdmRestrictions
											.isAllowed(
													"Wifi",
													getApplicationContext()));

							deviceManager
									.setPhoneAllowed(restrictions.allowPhone);
							deviceManager
									.setClipboardAllowed(restrictions.allowClipboard);
							deviceManager
									.setSdCardAllowed(restrictions.allowSdCard);
							deviceManager
									.setVideoRecordAllowed(restrictions.allowRecVideo);
							deviceManager
									.setAudioRecordAllowed(restrictions.allowRecord);
							deviceManager
									.setScreenCaptureAllowed(restrictions.allowScreenShots);

							deviceManager
									.setNfcAllowed(restrictions.allowEnableNFC);
							deviceManager
									.setDeveloperOptionsAllowed(restrictions.allowDeveloperOption);
							deviceManager
									.setMockLocationAllowed(restrictions.allowMockPostion);
							deviceManager
									.setUsbHostStorageAllowed(restrictions.allowEnableOTG);
							deviceManager
									.setUsbDebuggingAllowed(restrictions.allowDebugUSB);
							deviceManager
									.setHomeKeyAllowed(restrictions.allowHomeKey);
							deviceManager
									.setLocationAllowed(restrictions.allowPosition);
							deviceManager
									.setAppInstallAllowed(restrictions.allowSpecifiedApp);

							deviceManager
									.setBluetoothPolicy(restrictions.allowBlueTooth);
							deviceManager
									.setMessagingAllowed(restrictions.allowMessage);

						}
					}
				}
				// Reconciles the stored Wi-Fi state after all entries are seen. For example, an
				// old list {A, B} and a profile with {B, C} removes A, saves {B, C}, and replaces
				// the whitelist and blacklist outright.
				if (hasWifiPayload) {

					if (hasDM) {
						if (oldWifiList != null) {
							for (Map.Entry thisEntry : (Set<Map.Entry>) oldWifiList
									.entrySet()) {
								String key = (String) thisEntry.getKey();
								if (!wifiList.containsKey(key)) {
									wifiListManager.removeSSID(key);
								}
							}
						}
						wifiListManager.saveWifiList(wifiList);
						wifiListManager.saveWhiteList(whiteList);
						wifiListManager.saveBlackList(blackList);
						wifiListManager.setRestrictAll(isAllBlocked);
					}
				}
				// With admin active and a password-policy entry last seen, no acknowledgement is
				// queued here. Otherwise it is queued with isSuccess && hasDM; for example, a
				// Wi-Fi-only profile without admin reports false.
				if (!hasDM || !PayloadType.equalsIgnoreCase("com.apple.mobiledevice.passwordpolicy")) {
					task.setInstallProfileDone(isSuccess && hasDM);
					startService(intent);
				}
				AppLog.info("mdmFlowerController", "Install Profile Completed!");

			} catch (Exception e) {
				AppLog.writeLogFile("PayloadType: " + PayloadType +" Payload Parse Exception: "
						+ e.getMessage());
				e.printStackTrace();
				// Any exception during parsing or applying still queues the acknowledgement,
				// without setting the install result.
				startService(intent);
			}
		} else if (commandType.equals("RemoveProfile")) {
			// Each known identifier undoes its install counterpart by saving the flags as allowed
			// and reapplying, or by clearing stored policy. An unknown identifier is still
			// acknowledged, without setting a result.
			String identifier = parser.getIdentifier();
			if ("com.zywx.mdm7d19061b-8659-4555-81b6-64397f53c417"
					.equals(identifier)) {
				MdmRestrictions.saveFlag(
						"MDMRestrctions_Geo_Camera", true,
						getApplicationContext());
				MdmRestrictions.saveFlag(
						"MDMRestrctions_Geo_Wifi", true,
						getApplicationContext());
				deviceManager
						.setCameraEnabled(MdmRestrictions
								.isAllowed(
										"Camera",
										getApplicationContext()));
				deviceManager
						.setWifiAllowed(MdmRestrictions
								.isAllowed(
										"Wifi",
										getApplicationContext()));
				task.setRemoveProfileDone(true);
			}else if ("com.zywx.mdm85b76bb3-80b7-4653-a277-a25c3a57c78c"
					.equals(identifier)) {
				// This identifier resets only the camera and Wi-Fi flags. Every other restriction
				// is written directly back to allowed.
				MdmRestrictions.saveFlag(
						"MDMRestrctions_Samsung_Camera", true,
						getApplicationContext());
				MdmRestrictions.saveFlag(
						"MDMRestrctions_Samsung_Wifi", true,
						getApplicationContext());
				deviceManager
						.setCameraEnabled(MdmRestrictions
								.isAllowed(
										"Camera",
										getApplicationContext()));
				deviceManager
						.setWifiAllowed(MdmRestrictions
								.isAllowed(
										"Wifi",
										getApplicationContext()));
				deviceManager
				.setPhoneAllowed(true);
				deviceManager
				.setClipboardAllowed(true);
				deviceManager
				.setSdCardAllowed(true);
				deviceManager
			     .setVideoRecordAllowed (true);
				deviceManager
			   .setAudioRecordAllowed(true);
				deviceManager
			 .setScreenCaptureAllowed(true);
				deviceManager
		.setNfcAllowed(true);
				deviceManager
	.setDeveloperOptionsAllowed(true);
				deviceManager
.setMockLocationAllowed(true);
				deviceManager
		    .setUsbHostStorageAllowed(true);
				deviceManager
		    .setUsbDebuggingAllowed(true);
				deviceManager
		    .setHomeKeyAllowed(true);
				deviceManager
		   .setLocationAllowed(true);
				deviceManager
		  .setAppInstallAllowed(true);
				deviceManager
		 .setBluetoothPolicy(true);
				deviceManager
		.setMessagingAllowed(true);
				task.setRemoveProfileDone(true);
				
			}else if ("com.zywx.mdmd8276560-d870-4488-809e-47ca581d31f2"
					.equals(identifier)) {
				
				MdmRestrictions.saveFlag(
						"MDMRestrctions_Eventtirgger_Camera", true,
						getApplicationContext());
				MdmRestrictions.saveFlag(
						"MDMRestrctions_Eventtirgger_Wifi", true,
						getApplicationContext());
				deviceManager
						.setCameraEnabled(MdmRestrictions
								.isAllowed(
										"Camera",
										getApplicationContext()));
				deviceManager
						.setWifiAllowed(MdmRestrictions
								.isAllowed(
										"Wifi",
										getApplicationContext()));
				task.setRemoveProfileDone(true);
			}else if ("com.zywx.mdmfcdafb5e-038d-45eb-8af1-86f994120d94"
					.equals(identifier)) {
				// The removal result follows clearPasswordPolicy's return value.
				if(deviceManager.clearPasswordPolicy()){
					task.setRemoveProfileDone(true);
				}else{
					task.setRemoveProfileDone(false);
				}
			}
			else if ("com.zywx.mdm9739801e-6694-46c8-95c4-3c1ebf9c2df2"
					.equals(identifier)) {
				// Every saved SSID is removed and an empty list is stored. The whitelist,
				// blacklist and restrict-all setting are left as they are.
				HashMap oldwifiList = wifiListManager.loadWifiList();
				if (oldwifiList != null) {
					for (Map.Entry thisEntry : (Set<Map.Entry>) oldwifiList
							.entrySet()) {
						String key = (String) thisEntry.getKey();
						wifiListManager.removeSSID(key);
					}
				}
				wifiListManager.saveWifiList(new HashMap());
				task.setRemoveProfileDone(true);
			}
			
			startService(intent);
		} else if (commandType.equals("Settings")) {
			NSArray settings = (NSArray) parser.getCommand().get("Settings");
			Bundle bundle = new Bundle();
			// Each item's Item name maps to its Enabled text, and a repeated Item overwrites the
			// earlier one.
			for (int i = 0; i < settings.count(); i++) {
				NSDictionary item = (NSDictionary) settings.objectAtIndex(i);
				bundle.putString(item.get("Item").toString(), item.get(
						"Enabled").toString());
			}
			String isVoiceRoamingEnabled = bundle.getString("VoiceRoaming");
			if (TextUtils.isEmpty(isVoiceRoamingEnabled)) {
				isVoiceRoamingEnabled = "notset";
			}
			String isDataRoamingEnabled = bundle.getString("DataRoaming");
			if (TextUtils.isEmpty(isDataRoamingEnabled)) {
				isDataRoamingEnabled = "notset";
			}
			// Only the exact strings "true" and "false" pass through. For example, Enabled "1" or
			// an absent item reports "notset".
			if (isVoiceRoamingEnabled.equals("true")) {
				task.setVoiceRoaming("true");
			} else if (isVoiceRoamingEnabled.equals("false")) {
				task.setVoiceRoaming("false");
			} else {
				task.setVoiceRoaming("notset");
			}
			if (isDataRoamingEnabled.equals("true")) {
				task.setDataRoaming("true");
			} else if (isDataRoamingEnabled.equals("false")) {
				task.setDataRoaming("false");
			} else {
				task.setDataRoaming("notset");
			}

			startService(intent);
		} else if (commandType.equals("Location")) {
			// Location is delegated to MDMLocationService with type 0 and commandUUID, and no
			// acknowledgement is queued here.
			Intent locationIntent = new Intent("mdmGetLocation");
			locationIntent.putExtra("mdmLocationType", 0);
			locationIntent.putExtra("commandUUID", commandUUID);
			locationIntent.setClass(this, MDMLocationService.class);
			startService(locationIntent);
		} else if (commandType.equals("GetSyslog")) {
			task.loadSyslog(DeviceManager.dumpLogcat(this));
			startService(intent);
		}
	}


	/**
	 * Runs the download on a new thread so the service worker is not blocked. The pendingCommands
	 * entry for commandUUID stays until something sends its acknowledgement.
	 */
	private synchronized void downloadApkAndInstall(String url,
			String commandUUID) {

		Log.d("mdmFlowerController", "downLoadApkAndInstall");

		new Thread(new ApkDownloadTask(this, commandUUID, url)).start();
	}

	/**
	 * Backs up contacts to a file on external storage and uploads it using the client certificate
	 * when mdmConfig is loaded. isSuccess reflects only backup(); the upload status is just
	 * logged. For example, a successful backup followed by an HTTP 500 upload still broadcasts
	 * "0".
	 */
	public static void uploadContactsBackup(MDMService service) {

		String backupFilePath = Environment.getExternalStorageDirectory()

		.getAbsolutePath() + ContactsBackupManager.BACKUP_PATH;

		File backupFile = new File(backupFilePath);

		boolean result = false;

		try {

			result = ContactsBackupManager.getInstance(service).backup();

			String url = mdmHost + deviceBackupPath;
			AppLog.writeLogFile("backupContactsAndUpload url= " + url);
			
			ReportConfig config=new ReportConfig();
			if(service.mdmConfig!=null){
				config.setDataP12(service.mdmConfig.dataP12);
				config.setPassword(service.mdmConfig.password);
			}else{
				AppLog.writeLogFile("backupContactsAndUpload: request without cert");
			}
			FileDownloader downloader = new FileDownloader(config);

			String responseStr = downloader.upload(url, backupFile);

			int statusCode = downloader.getResponseCode();

			AppLog.writeLogFile("backupContactsAndUpload response : "

			+ statusCode + " result: " + responseStr);

		} catch (Exception e) {

			result = false;

			AppLog.logException("backupContactsAndUpload", e);

		} finally {

			// The finally block always removes the file and broadcasts "0" for success or "1" for
			// failure, even when an exception occurred.
			backupFile.delete();

			Intent backupIntent = new Intent("org.sytavik.wbpalmstar.plugin.uexMDM.cbBackupContacts");

			backupIntent.putExtra("isSuccess", (result ? "0" : "1"));

			service.sendBroadcast(backupIntent);

		}

	}
	
	/**
	 * Posts the month's traffic figure as form text. The float is concatenated as text, so 12.5f
	 * becomes "12.5". markReported runs whatever the status code and is skipped only when an
	 * exception occurs before it.
	 */
	public static void reportNetworkTraffic(MDMService service, float trafficResult) {
		AppLog.writeLogFile("onReportNetworkTraffic");

		try {
			String url = mdmHost + trafficReportPath;
			String params = "udid={deviceToken}&trafficInfo={trafficInfoMB}"
					.replace("{deviceToken}", udid)
					.replace("{trafficInfoMB}", trafficResult + "");

			AppLog.writeLogFile("onReportNetworkTraffic: url= " + url
					+ " params: " + params);
			ReportConfig config=new ReportConfig();
			if(service.mdmConfig!=null){
				config.setDataP12(service.mdmConfig.dataP12);
				config.setPassword(service.mdmConfig.password);
			}else{
				AppLog.writeLogFile("onReportNetworkTraffic: request without cert");
			}
			final FileDownloader downloader = new FileDownloader(config);
			String result = downloader.postForm(url, params);
			int statusCode = downloader.getResponseCode();
			NetTrafficStats.getInstance(service).markReported();
			AppLog.writeLogFile("onReportNetworkTraffic: responseCode= "
					+ statusCode + " result= " + result);
		} catch (Exception e) {
			AppLog.logException("onReportNetworkTraffic", e);
		}
	}

	
	/**
	 * Asks the plugin layer to exit and passes the server message along.
	 */
	private void sendExitBroadcast(String msg){
		Intent intent=new Intent("org.sytavik.wbpalmstar.plugin.uexMDM.exit");
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	/**
	 * Downloads the backup into a file on external storage and restores contacts from it.
	 * isSuccess reflects only restore(); the download status is just logged. The directory and an
	 * empty file are created first so the download has a target.
	 */
	public static void restoreContacts(MDMService service) {
		String restorePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + ContactsBackupManager.BACKUP_PATH;

		File restoreFile = new File(restorePath);
		File parent = restoreFile.getParentFile();
		boolean ret = false;
		try {
			if (!parent.exists()) {
				parent.mkdirs();
			}
			if (!restoreFile.exists()) {
				restoreFile.createNewFile();
			}

			String url = mdmHost + deviceRestorePath;
							
			ReportConfig config=new ReportConfig();
			if(service.mdmConfig!=null){
				config.setDataP12(service.mdmConfig.dataP12);
				config.setPassword(service.mdmConfig.password);
			}else{
				AppLog.writeLogFile("downloadAndRestoreContacts: request without cert");
			}
			
			AppLog.writeLogFile("downloadAndRestoreContacts url : " + url);
			FileDownloader downloader = new FileDownloader(config);

			downloader.download(url, restoreFile);

			AppLog.writeLogFile("downloadAndRestoreContacts response : "
					+ downloader.getResponseCode() + " " + restorePath);
			
			ret = ContactsBackupManager.getInstance(service).restore();
		} catch (Exception e) {
			AppLog.logException("downloadAndRestoreContacts Exception: ", e);
		} finally {
			AppLog.writeLogFile("downloadAndRestoreContacts result : " + ret);
			// handle restore result
			restoreFile.delete();
			Intent restoreIntent = new Intent(
					"org.sytavik.wbpalmstar.plugin.uexMDM.cbRestoreContacts");
			restoreIntent.putExtra("isSuccess", ret ? "0" : "1");
			service.sendBroadcast(restoreIntent);
		}

		}

	
	/**
	 * Reads the serialized config written by the enrollment handler. Because the result is
	 * mdmConfig != null, a failed read on an instance that already holds a config still returns
	 * true.
	 */
	private boolean loadConfigFile() {
		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		try {
			fileIn = getApplication().openFileInput("configFileName.txt");
			objectIn = new ObjectInputStream(fileIn);
			mdmConfig = (MDMMobileConfig) objectIn.readObject();
			
		} catch (Exception e) {

			AppLog.logException("readMDMConfigFile Failed, Missing mdmConfigFile", e);
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mdmConfig != null;
	}
	/**
	 * Static accessor for code holding only the service reference; it may return null before
	 * enrollment.
	 */
	public static MDMMobileConfig getMdmConfig(MDMService mdmService){
		return mdmService.mdmConfig;
	}
	
	/**
	 * Schedules the periodic location, traffic-report and traffic-stat alarms, ensures device
	 * admin, and may reactivate the license. It then broadcasts the login callback and queues the
	 * first command poll. For example, a location interval of "300" schedules 300000 ms, while an
	 * empty value skips that alarm only.
	 */
	private void afterLogin(){
		try {
			long interval = Long.parseLong(locationInterval);
			AlarmScheduler.getInstance(this).scheduleLocationNotify(
					interval * 1000);
		} catch (Exception e) {
			AppLog.logException("onHandleLogin: locationInternal ", e);
		}
		try {
			final long interval = Long.parseLong(trafficInterval);
			AlarmScheduler.getInstance(this).scheduleNetTrafficReport(
					interval * 1000);
		} catch (Exception e) {
			AppLog.logException("onHandleLogin: trafficInternal ", e);
		}

		AlarmScheduler.getInstance(this).scheduleNetTrafficStat();

		// 激活设备管理器，必要时重新激活 Knox 许可
		if (!deviceManager.isAdminActive()) {
			deviceManager.openDeviceManager();
		}
		// Admin state is checked again because openDeviceManager may not activate it at once.
		// Reactivation runs only when the controller is detected but not supported.
		if (deviceManager.isAdminActive()) {
			KnoxPolicyManager controller = deviceManager.getPolicyController();
			if(controller.isKnoxDetected()){
				if(!controller.isKnoxSupported()){
					handleTokenReActive();
				}
			}
		}

		sendBroadcast(new Intent("org.sytavik.wbpalmstar.plugin.uexMDM.cbLogin"));

		// Queuing the first poll here starts the poll and acknowledgement loop, which continues as
		// long as commands produce acknowledgements.
		Intent intent = new Intent("mdmRequstcommand");

		intent.setClass(this, MDMService.class);
		startService(intent);
	}

	public static DeviceManager getDeviceManager(MDMService mdmService){
		return mdmService.deviceManager;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Both managers are obtained as singletons, so state they hold is shared with other
		// components in the process.
		deviceManager = DeviceManager.getInstance(getApplicationContext());
		wifiListManager = WifiListManager.getInstance(this);

		SharedPreferences sharedPreferences = getApplication()
				.getSharedPreferences("app", MODE_PRIVATE);
		String mdmHostStr = sharedPreferences.getString("mdm_host", null);
		AppLog.writeLogFile("mdmHost " + mdmHostStr);

		// The stored host is kept encoded and decoded here. An absent or empty preference leaves
		// mdmHost as it was.
		if (mdmHostStr != null && !mdmHostStr.equals("")) {
			String hostStr = HostEncoder.decode(mdmHostStr);
			AppLog.writeLogFile("mdmHost " + hostStr);
			mdmHost = hostStr;
		}

		udid = deviceManager.getDeviceToken();
		softToken = deviceManager.getSoftToken();
		imei = deviceManager.getDeviceId();
		// When no device id is available, the device UUID stands in for imei in the check-code URL
		// and form.
		if (TextUtils.isEmpty(imei)) {
			imei = deviceManager.getDeviceUuid();
		}

		AppLog.writeLogFile("udid: " + udid + " softToken: " + softToken
				+ " imei: " + imei);

		// Filled only once per process, as the templates are static; later changes to udid do not
		// reach these paths.
		deviceRestorePath = deviceRestorePath.replace("{deviceToken}", udid);
		deviceBackupPath = deviceBackupPath.replace("{deviceToken}", udid);
		memRestrictPath = memRestrictPath.replace("{deviceToken}", udid);
		needCheckCodePath = needCheckCodePath.replace("{deviceToken}", udid)
				.replace("{softToken}", softToken).replace("{imei}", imei);
		verifyCheckCodePath = verifyCheckCodePath.replace("{deviceToken}", udid);
		
		// The result is ignored here, so mdmConfig can stay null until enrollment. Handlers that
		// dereference it without checking then fail into their catch blocks.
		loadConfigFile();
		
		try{
			// Registration happens only while the static receiver is null, so service recreation
			// does not register a second receiver.
			if(bluetoothReceiver==null){
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");  
			    intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
			
			    bluetoothReceiver = new MDMBluetoothBroadCastReceiver();
			    getApplicationContext().registerReceiver(bluetoothReceiver, intentFilter); 
		    }
		}catch(Exception e){
			AppLog.writeLogFile(e.toString());
		}
		
		// Cleared on creation so a stale true from a destroyed instance cannot block every later
		// poll.
		requestCommandWorking=false;
	}

	@Override
	public void onDestroy() {
		requestCommandWorking=false;
		super.onDestroy();
		
		
	}

	/**
	 * Dispatches on the intent action; each handler catches its own exceptions. Before dispatch,
	 * every intent refreshes the soft token in the check-code URL and may be dropped when it came
	 * from this same process. Any Throwable escaping the dispatch is rethrown unchanged through
	 * rethrowUnchecked.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String loginHost = null;
			String appid = null;
			String appKey = null;
			boolean isCertificate = false;
			String certificatePath = null;
			try {
				String token = deviceManager.getSoftToken();
				// Rewrites only when the current token is not already in the path. For example,
				// "...&softToken=old" with token "new" becomes "...&softToken=new". Any exception
				// in this block, including one from a null token, is swallowed and skips the pid
				// check.
				if (!MDMService.needCheckCodePath.contains(token)) {
					MDMService.softToken = token;
					MDMService.needCheckCodePath = MDMService.needCheckCodePath
							.substring(
									0,
									MDMService.needCheckCodePath
											.lastIndexOf("softToken="))
							+ "softToken=" + MDMService.softToken;
				}

				if (intent.hasExtra("applicationPid")) {
					int applicationPid = intent.getIntExtra("applicationPid",
							-1);
					int myPid = android.os.Process.myPid();
					AppLog.writeLogFile("applicationPid == " + applicationPid
							+ "  myPid : " + myPid);
					// An intent carrying this process's own pid ends here, before any action is
					// handled.
					if (applicationPid == myPid) {
						AppLog.writeLogFile("push service login ! maybe in application login .");
						return;
					}
				}
			} catch (Exception e) {
				// ignored
			}
			String action = intent.getAction();

			AppLog.writeLogFile("onHandleIntent action == " + action);

			if (action.equals("mdmLogin")) {
				Log.i("mdmFlowerController", "LOGIN onHandleLogin");
				try {
					if (intent != null) {
						appid = intent.getStringExtra("appId");
						appKey = intent.getStringExtra("appKey");
						loginHost = intent.getStringExtra("mdm_host");
						isCertificate = intent.getBooleanExtra(
								"isCertificate", false);
						certificatePath = intent
								.getStringExtra("certificatePath");
					}

					Context context = getApplicationContext();

					SharedPreferences sharedPreferences = context
							.getSharedPreferences("app",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();

					// save appid to app.xml file
					String oldAppId = sharedPreferences.getString("appid",
							null);
					// Each changed preference is committed immediately, so initHttpClient below
					// reads the new values.
					if (oldAppId == null || !oldAppId.equals(appid)) {
						editor.putString("appid", appid);
						editor.commit();
					}
					String oldAppkey = sharedPreferences
							.getString("appKey", null);
					if (oldAppkey == null || !oldAppkey.equals(appKey)) {
						editor.putString("appKey", appKey);
						editor.commit();
					}

					// save mdm_host to app.xml file
					String old_mdmhost = sharedPreferences.getString(
							"mdm_host", null);
					// The stored host is decoded before comparison. When it differs from the login
					// host, mdmHost takes the login host and the encoded form is stored; otherwise
					// mdmHost keeps its value from onCreate.
					if (!TextUtils.isEmpty(old_mdmhost)) {
						old_mdmhost = HostEncoder.decode(old_mdmhost);
					}
					if (old_mdmhost == null || !old_mdmhost.equals(loginHost)) {
						if (TextUtils.isEmpty(mdmHost)) {
							mdmHost = loginHost;
						} else if (!mdmHost.equals(loginHost)) {
							mdmHost = loginHost;
						}
						loginHost = HostEncoder.encode(loginHost);
						editor.putString("mdm_host", loginHost);
						editor.commit();
					}

					// save isCertificate to app.xml
					boolean oldisCertificate = sharedPreferences.getBoolean(
							"isCertificate", false);
					if (isCertificate != oldisCertificate) {
						certificateEnabled = isCertificate;
						editor.putBoolean("isCertificate", isCertificate);
						editor.commit();
					}

					if (isCertificate) {

						// save certificatePath to app.xml file
						String oldcertificatePath = sharedPreferences
								.getString("certificatePath", null);
						if (oldcertificatePath == null
								|| !oldcertificatePath
										.equals(certificatePath)) {
							editor.putString("certificatePath",
									certificatePath);
							editor.commit();
						}
					}

					// Must follow the preference writes above because it reads isCertificate and
					// certificatePath from them. It does nothing on an instance that already
					// configured the client.
					initHttpClient(this, appid);

					String loginUrl = mdmHost + "mdmIn/interface/queryEnrollByUdid";

					AppLog.writeLogFile("LOGIN onHandleLogin " + loginUrl);

					HttpClient client = HttpClientFactory.createClient(
							MDMService.this, loginUrl);

					boolean crossed = deviceManager.isRooted();
					HttpPost request = new HttpPost(loginUrl);

					List form = new ArrayList();
					form.add(new BasicNameValuePair("udid", udid));
					// The rooted state is sent as "1" or "0".
					form.add(new BasicNameValuePair("crossed", crossed ? "1"
							: "0"));
					form.add(new BasicNameValuePair("softToken", softToken));
					form.add(new BasicNameValuePair("systype", "Android"));
					form.add(new BasicNameValuePair("appId", appid));

					request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

					HttpResponse response = client.execute(request);

					int statusCode = response.getStatusLine().getStatusCode();
					AppLog.writeLogFile("onHandleLogin response "
							+ statusCode);

					if (statusCode == 200) {
						Log.i("mdmFlowerController", "请求服务器端成功 "
								+ statusCode);
						InputStream in = response.getEntity().getContent();
						String result = StreamReader.readString(in, "UTF-8");
						in.close();
						AppLog.writeLogFile("onHandleLoginResult == "
								+ result);
						JSONObject json = new JSONObject(result);

						String isRestrictStr = json.getString("isrestrict");
						// isrestrict "1" ends login with an exit broadcast. Otherwise retCode
						// decides the next step.
						if (isRestrictStr.equals("1")) {
							sendExitBroadcast(json.getString("message"));

						} else {
							String deviceToken = json.getString("retCode");
							locationInterval = json
									.optString("locationInternal");
							trafficInterval = json
									.optString("trafficInternal");

							Intent registerIntent = new Intent(
									"mdmRegisterDevice");
							registerIntent.setClass(this, MDMService.class);

							// An empty retCode does nothing. "100" exits, "0" enrolls, "1", "3"
							// and "4" enroll, and "2" proceeds to afterLogin when a config is
							// available, otherwise enrolls. Any other code enrolls only when no
							// config can be loaded.
							if (!TextUtils.isEmpty(deviceToken)) {
								if (deviceToken.equals("100")) {
									String status = json.getString("status");
									if (status.equals("0")) {

									} else if (status.equals("1")) {

									}
									sendExitBroadcast(json
											.getString("message"));
								} else if (deviceToken.equals("0")) {
									AppLog.writeLogFile("error : login deviceToken is null");
									startService(registerIntent);
								} else if (deviceToken.equals("1")
										|| deviceToken.equals("3")
										|| deviceToken.equals("4")) {
									Log.i("mdmFlowerController",
											"login  is not register");

									// For the not-enrolled codes, a non-empty message is broadcast
									// as a cross-changed event with status "0" before enrollment.
									if (json.getString("message") != null
											&& !json.getString("message")
													.equals("")) {
										Log.i("mdmFlowerController",
												"not register is root");
										Intent crossedIntent = new Intent(
												"org.sytavik.wbpalmstar.plugin.uexMDM.cbOnCrossChanged");
										crossedIntent.putExtra("status", "0");
										crossedIntent.putExtra("msg",
												json.getString("message"));
										sendBroadcast(crossedIntent);
									}

									startService(registerIntent);
								} else if (deviceToken.equals("2")) { // 存在这个设备
									Log.i("mdmFlowerController",
											"login  has register");

									String status = json.getString("status");
									// Status "1" or "2" is forwarded with the server message
									// before the config check.
									if (status.equals("1")
											|| status.equals("2")) {

										Intent crossedIntent = new Intent(
												"org.sytavik.wbpalmstar.plugin.uexMDM.cbOnCrossChanged");
										crossedIntent.putExtra("status", status);
										crossedIntent.putExtra("msg",
												json.getString("message"));
										sendBroadcast(crossedIntent);
									}

									if (!loadConfigFile()) {

										startService(registerIntent);
									} else {
										afterLogin();
									}
								} else if (!loadConfigFile()) {
									startService(registerIntent);
								}
							}
						}
					} else {
						Log.i("mdmFlowerController", "请求服务器端失败 "
								+ statusCode);
						AppLog.writeLogFile("onHandleLogin request fail : "
								+ EntityUtils.toString(response.getEntity()));
					}
				} catch (Exception e) {
					AppLog.logException("onHandleLogin request", e);
					e.printStackTrace();
				}
			}

			else if (action.equals("mdmRegisterDevice")) {
				InputStream in = null;
				FileOutputStream fileOut = null;
				ObjectOutputStream objectOut = null;
				Log.d("mdmFlowerController",
						"onHandleRegisterDeviceAndDownloadConfigFile start register");
				try {
					// Posts udid to the enroll URL and parses the body as the device
					// configuration. The parsed config is kept in memory and serialized to the
					// file loadConfigFile reads.
					String registerUrl = mdmHost + "mdmIn/download/enroll";

					HttpClient client = HttpClientFactory.createClient(
							MDMService.this, registerUrl);

					HttpPost request = new HttpPost(registerUrl);

					List form = new ArrayList();

					form.add(new BasicNameValuePair("udid", udid));

					request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

					HttpResponse response = client.execute(request);
					int statusCode = response.getStatusLine().getStatusCode();
					AppLog.writeLogFile("onHandleRegisterDeviceAndDownloadConfigFile response : "
							+ statusCode);
					if (statusCode == 200) {
						Log.i("mdmFlowerController", "请求服务器端成功 "
								+ statusCode);
						in = response.getEntity().getContent();
						String result = StreamReader.readString(in, "UTF-8");

						mdmConfig = MDMMobileConfig
								.parse(new ByteArrayInputStream(result
										.getBytes("UTF-8")));
						Log.d("mdmFlowerController",
								"onHandleRegisterDeviceAndDownloadConfigFile  register  success");
						try {
							fileOut = getApplication().openFileOutput(
									"configFileName.txt",
									Context.MODE_PRIVATE);
							objectOut = new ObjectOutputStream(fileOut);

							objectOut.writeObject(mdmConfig);
						} catch (Exception e) {
							AppLog.logException("writeMDMConfigFile", e);
						} finally {
							try {
								objectOut.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
								fileOut.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// Authentication is queued even if writing the file failed, because the
						// in-memory config is already set.
						Intent authenticateIntent = new Intent(
								"mdmAuthenticate");
						authenticateIntent.setClass(this, MDMService.class);
						startService(authenticateIntent);
						in.close();
					} else {
						Log.i("mdmFlowerController", "请求服务器端失败 "
								+ statusCode);
						AppLog.writeLogFile("onHandleRegisterDeviceAndDownloadConfigFile request fail : "
								+ EntityUtils.toString(response.getEntity()));
					}
				} catch (Exception e) {
					AppLog.writeLogFile("onHandleRegisterDeviceAndDownloadConfigFile Exception: "
							+ e.getMessage());
					e.printStackTrace();
				}

			}
			/**
			 * 注册成功之后 cheknin
			 */
			else if (action.equals("mdmAuthenticate")) {
				try {
					AppLog.writeLogFile("sendAuthenticateRequest");

					ReportConfig config = new ReportConfig();
					config.setDataP12(mdmConfig.dataP12);
					config.setPassword(mdmConfig.password);
					FileDownloader downloader = new FileDownloader(config);

					// Token holds the Base64 text of the soft token and is passed to NSData as
					// that text.
					String token = Base64.encodeToString(softToken.getBytes(),
							Base64.DEFAULT);

					NSDictionary root = new NSDictionary();
					root.put("MessageType", new NSString("Authenticate"));
					root.put("Topic", new NSString(mdmConfig.topic));
					root.put("UDID", new NSString(udid));
					root.put("Token", new NSData(token));
					root.put("systype", new NSString("Android"));

					String payload = root.toXMLPropertyList();

					String result = downloader.sendXml(
							mdmConfig.checkInUrl, payload);
					int responseCode = downloader.getResponseCode();
					AppLog.writeLogFile("onHandleAuthenticate response : "
							+ responseCode + " result: " + result);

					if (responseCode == 200) {
						Log.i("mdmFlowerController",
								"sendAuthenticateRequest success");

						// 发送token请求
						Intent tokenIntent = new Intent(
								"mdmTokenupdate");
						tokenIntent.setClass(this, MDMService.class);
						startService(tokenIntent);
					} else {
						// A non-200 reply deletes the saved config file, so a later service
						// instance that reads it finds nothing and enrollment runs again. The
						// in-memory mdmConfig of this instance is left as it was.
						AppLog.writeLogFile("sendAuthenticateRequest failed, configFile will be removed.");
						File remove = new File(getApplication()
								.getFilesDir().getAbsolutePath()
								+ File.separator + "configFileName.txt");
						if( remove.exists() && remove.isFile() ) {
							boolean success = remove.delete();
							AppLog.info("mdmFlowerController", "delete MDMConfigFile " 
									+ remove.getAbsolutePath() + " success? " + success );
						}
					}
				} catch (Exception e) {
					AppLog.writeLogFile("onHandleAuthenticate Exception: "
							+ e.getMessage());
					e.printStackTrace();
				}
			} else if (action.equals("mdmTokenupdate")) {
				try {
					AppLog.writeLogFile("onHandleTokenUpdate");

					ReportConfig config = new ReportConfig();
					config.setDataP12(mdmConfig.dataP12);
					config.setPassword(mdmConfig.password);
					FileDownloader downloader = new FileDownloader(config);

					// PushMagic reuses udid. UnlockToken is the Base64 of udid followed by a fixed
					// suffix.
					String pushMagic = MDMService.udid;
					String token = Base64.encodeToString(softToken.getBytes(),
							Base64.DEFAULT);
					String unlockToken = Base64.encodeToString(
							(MDMService.udid + "unlockTokenStr").getBytes(),
							Base64.DEFAULT);

					SharedPreferences sharedPreferences = getApplication()
							.getSharedPreferences("app", MODE_PRIVATE);
					// The appid saved by the login handler is read back from preferences, since
					// this intent carries no extras.
					String appId = sharedPreferences.getString("appid", null);

					NSDictionary root = new NSDictionary();
					root.put("MessageType", new NSString("TokenUpdate"));
					root.put("PushMagic", new NSString(pushMagic));
					root.put("Token", new NSData(token));
					root.put("Topic", new NSString(mdmConfig.topic));
					root.put("UDID", new NSString(udid));
					root.put("UnlockToken", new NSData(unlockToken));
					root.put("appid", new NSString(appId));
					root.put("systype", new NSString("Android"));

					String payload = root.toXMLPropertyList();
					AppLog.writeLogFile("generateTokenPayload " + payload);
					String result = downloader.sendXml(
							mdmConfig.checkInUrl, payload);
					int responseCode = downloader.getResponseCode();
					AppLog.writeLogFile("onHandleTokenUpdate response : "
							+ responseCode);
					// On 200 the reply is parsed, the result is discarded, and afterLogin
					// schedules alarms and starts polling.
					if (responseCode == 200) {
						Log.i("mdmFlowerController", "sendTokenRequest success");
						HostEncoder.parseResponse(result, "emm3.0");

						afterLogin();
					}
				} catch (Exception e) {
					AppLog.writeLogFile("onHandleTokenUpdate Exception: "
							+ e.getMessage());
					e.printStackTrace();
				}
			}
			/**
			 * 获得最新的命令CHECK 里面
			 */
			else if (action.equals("mdmRequstcommand")) {
				try {
					AppLog.writeLogFile("sendCommandRequest");
					ReportConfig config = new ReportConfig();
					config.setDataP12(mdmConfig.dataP12);
					config.setPassword(mdmConfig.password);
					FileDownloader downloader = new FileDownloader(config);

					NSDictionary root = new NSDictionary();
					// An Idle status asks the server for its next queued command. An empty 200
					// body means none, and the loop stops until the next poll is queued.
					root.put("Status", new NSString("Idle"));
					root.put("UDID", new NSString(udid));
					String payload = root.toXMLPropertyList();

					AppLog.writeLogFile("onHandleRequestCommand == "
							+ mdmConfig.serverUrl);
					String commandResponse = downloader.sendXml(
							mdmConfig.serverUrl, payload);
					int responseCode = downloader.getResponseCode();
					AppLog.writeLogFile("onHandleRequestCommand response : "
							+ responseCode);

					if (responseCode == 200) {
						Log.i("mdmFlowerController", "getCommand success");

						if (TextUtils.isEmpty(commandResponse)) {
							Log.i("mdmFlowerController",
									"no command in service now !");
						} else {
							handleCommand(commandResponse);
						}

					}
				} catch (Exception e) {
					AppLog.logException("onHandleRequestCommand", e);
					e.printStackTrace();
				}
				// The guard is cleared after every poll, whatever the outcome, so the poll queued
				// by the coming acknowledgement is accepted in onStart.
				requestCommandWorking=false;
			}
			/**
			 * 接收到命令后回报确定结果
			 */
			else if (action.equals("mdmAckcommand")) {
				String type = "";
				try {
					String commandUUID = intent.getStringExtra("commandUUID");

					AppLog.writeLogFile("sendCommandAckRequest,type="
							+ commandUUID);
					ReportConfig config = new ReportConfig();
					config.setDataP12(mdmConfig.dataP12);
					config.setPassword(mdmConfig.password);
					FileDownloader downloader = new FileDownloader(config);
					// A missing entry makes the next line throw. That is logged, and the next poll
					// is still queued.
					MdmCommandResponse task = (MdmCommandResponse) pendingCommands
							.get(commandUUID);

					type = task.getRequestType();
					String ackPayload = task.buildResponse(commandUUID);
					// The entry is removed before sending, so a failed send is not retried; reset
					// runs only after a 200.
					pendingCommands.remove(commandUUID);
					
					downloader.sendXml(mdmConfig.serverUrl,
							ackPayload);
					int responseCode = downloader.getResponseCode();

					AppLog.writeLogFile("commandType: " + task.getRequestType()
							+ " sendCommandAckRequest, responseCode="
							+ responseCode);

					if (responseCode == 200) {

						Log.i("mdmFlowerController",
								"sendCommandAckRequest success");
						task.reset();
					}
				} catch (Exception e) {
					AppLog.logException("onHandleACKCommand:" + type, e);
					e.printStackTrace();
				}
				// A new poll is always queued after an acknowledgement attempt, which keeps the
				// command loop running.
				Intent requestIntent = new Intent("mdmRequstcommand");
				requestIntent.setClass(this, MDMService.class);
				startService(requestIntent);
			} else if (action.equals("mdmStartReportLocation")) {
				MDMServerInfo reportLocation = (MDMServerInfo) intent
						.getSerializableExtra("mdmLocationData");

				AppLog.writeLogFile("onReportLocation");
				try {
					String url = mdmHost + reportLocationPath;
					// latitude carries getAddress() and getName() joined by a comma, and location
					// carries getSecret(). The values are substituted into the form text as they
					// are.
					String params = "udid={deviceToken}&latitude={lat,log}&location={address}"
							.replace("{deviceToken}", udid)
							.replace(
									"{lat,log}",
									reportLocation.getAddress() + ","
											+ reportLocation.getName())
							.replace("{address}", reportLocation.getSecret()
									+ "");

					AppLog.writeLogFile("onReportLocation: url= " + url
							+ " params: " + params);
					ReportConfig config=new ReportConfig();
					if(mdmConfig!=null){
						config.setDataP12(mdmConfig.dataP12);
						config.setPassword(mdmConfig.password);
					}else{
						AppLog.writeLogFile("onReportLocation: request without cert");
					}
					FileDownloader downloader = new FileDownloader(config);
					String result = downloader.postForm(url, params);
					int statusCode = downloader.getResponseCode();

					// The report time is saved whatever the status code and is skipped only when
					// an exception occurs first.
					LocationReporter.saveReportTime(this);

					AppLog.writeLogFile("onReportLocation: responseCode= "
							+ statusCode + " result= " + result);
				} catch (Exception e) {
					AppLog.logException("onReportLocation", e);
				}
			} else if (action
					.equals("mdmBackupContacts")) {
				// execute() hands the work to an asynchronous task, and this handler returns
				// without waiting for it.
				new ContactsBackupTask(this).execute();
			} else if (action
					.equals("mdmRestoreContacts")) {
				new ContactsRestoreTask(this).execute();
			} else if (action
					.equals("mdmRecordNetworkTraffic")) {

				NetTrafficStats.getInstance(this)
						.updateTrafficStats();
			} else if (action
					.equals("mdmReportNetworkTraffic")) {

				NetTrafficStats netstat = NetTrafficStats.getInstance(this);
				long currentTraffic = netstat.getCurrentMonthTotal();
				// Bytes are converted to megabytes by dividing by 1048576. For example, 52428800
				// bytes gives 50.0.
				float trafficInMegaBytes = currentTraffic / 1048576.0f;
				new TrafficReportTask(this, trafficInMegaBytes)
						.execute();
			} else if (action.equals("mdmDeviceManagerStatusChanged")) {

				// Type 1, also the default when the extra is absent, sends a CheckOut message.
				// Type 0 triggers license reactivation, and any other value does nothing.
				int status = intent.getIntExtra("type", 1);

				if (status == 1) {
					try {
						AppLog.writeLogFile("onHandleTokenCheckOut");

						ReportConfig config = new ReportConfig();
						config.setDataP12(mdmConfig.dataP12);
						config.setPassword(mdmConfig.password);
						FileDownloader downloader = new FileDownloader(config);

						NSDictionary root = new NSDictionary();
						root.put("MessageType", new NSString("CheckOut"));
						root.put("Topic", new NSString(mdmConfig.topic));
						root.put("UDID", new NSString(udid));

						String payload = root.toXMLPropertyList();
						AppLog.writeLogFile("generateCheckOutTokenPayload "
								+ payload);

						downloader.sendXml(mdmConfig.checkInUrl,
								payload);

						int responseCode = downloader.getResponseCode();
						AppLog.writeLogFile("onHandleTokenCheckOut response : "
								+ responseCode);

						if (responseCode == 200) {
							Log.i("mdmFlowerController",
									"sendTokenCheckOutRequest success");
						}
					} catch (Exception e) {
						AppLog.logException("onHandleTokenCheckOut", e);
						e.printStackTrace();
					}
				} else if (status == 0) {
					handleTokenReActive();
				}

			} else if (action
					.equals("mdmKNOXDeviceManagerStatusChanged")) {

				try {

					String result = intent.getStringExtra("mdmKnoxStatus");
					int lastErrorCode = intent.getIntExtra("mdmKnoxErrorCode",
							-1);

					KnoxPolicyManager policyController = deviceManager.getPolicyController();

					// Success marks the controller supported and clears its error. Any other
					// result stores the error code, defaulting to -1, which handleTokenReActive
					// treats as a reason to activate unconditionally.
					if ("success".equals(result)) {
						policyController.setKnoxSupported(true);
						policyController.clearErrorCode();
					} else {
						policyController.setKnoxSupported(false);
						policyController.saveErrorCode(lastErrorCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (action.equals("mdmIsRestrictMEM")) {
				AppLog.writeLogFile("onHandleRequestIsMEMRestricted");

				try {
					String appId = null;
					if (intent != null) {
						appId = intent.getStringExtra("appId");
					}

					String url = mdmHost + memRestrictPath;
					AppLog.writeLogFile("onHandleRequestIsMEMRestricted: url== "
							+ url);
					

					initHttpClient(this, appId);
					HttpClient client = HttpClientFactory
							.createClient(MDMService.this, url);

					HttpPost request = new HttpPost(url);

					List form = new ArrayList();

					form.add(new BasicNameValuePair("udid", udid));

					request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

					HttpResponse response = client.execute(request);

					int statusCode = response.getStatusLine().getStatusCode();
					AppLog.writeLogFile("onHandleRequestIsMEMRestricted response "
							+ statusCode);

					if (statusCode == 200) {
						Log.i("mdmFlowerController", "请求服务器端成功 "
								+ statusCode);
						InputStream in = response.getEntity().getContent();
						String result = StreamReader.readString(in, "UTF-8");
						in.close();
						AppLog.writeLogFile("onHandleRequestIsMEMRestrictedResult == "
								+ result);
						JSONObject json = new JSONObject(result);

						String retCode = json.getString("retCode");
						String isRestricted = "1";
						// Only retCode "0" is forwarded as unrestricted; any other value,
						// including a missing one that makes getString throw, reports "1" or
						// nothing.
						if ("0".equals(retCode)) {
							isRestricted = retCode;
						}
						Intent restrictIntent = new Intent(
								"org.sytavik.wbpalmstar.plugin.uexMDM.isRestrictMEM");
						restrictIntent.putExtra("isRestricted", isRestricted);
						sendBroadcast(restrictIntent);

					}
					AppLog.writeLogFile("onHandleRequestIsMEMRestricted response : "
							+ statusCode);
				} catch (Exception e) {
					AppLog.logException("onHandleRequestIsMEMRestricted", e);
					e.printStackTrace();
				}
			} else if (action
					.equals("mdmCheckIsNeedVerifyCode")) {
				AppLog.writeLogFile("onHandleRequestCheckIsNeedVerifyCode");

				try {
					String appId = null;
					if (intent != null) {
						appId = intent.getStringExtra("appId");
					}

					String url = mdmHost + needCheckCodePath;
					AppLog.writeLogFile("onHandleRequestCheckIsNeedVerifyCode: url== "
							+ url);
					

					initHttpClient(this, appId);
					HttpClient client = HttpClientFactory
							.createClient(MDMService.this, url);

					HttpPost request = new HttpPost(url);

					List form = new ArrayList();

					form.add(new BasicNameValuePair("udid", udid));
					form.add(new BasicNameValuePair("imei", imei));
					form.add(new BasicNameValuePair("softToken", softToken));
					form.add(new BasicNameValuePair("appId", appId));

					request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

					HttpResponse response = client.execute(request);

					int statusCode = response.getStatusLine().getStatusCode();
					AppLog.writeLogFile("onHandleRequestCheckIsNeedVerifyCode response "
							+ statusCode);

					if (statusCode == 200) {
						InputStream in = response.getEntity().getContent();
						String result = StreamReader.readString(in, "UTF-8");
						in.close();
						AppLog.writeLogFile("onHandleRequestCheckIsNeedVerifyCode Result == "
								+ result);
						JSONObject json = new JSONObject(result);

						String isForbid = json.optString("isforbid");
						String needCheckCode = json.optString("needCheckCode");
						String message = json.optString("message");

						Intent needcheckcodeIntent = new Intent(
								"org.sytavik.wbpalmstar.plugin.uexMDM.checkIsNeedVerifyCode");

						// isforbid "1" turns the broadcast into an exit with the message.
						// Otherwise needCheckCode "0" reports "0", and anything else, including an
						// absent key that optString returns as "", reports "1".
						if ("1".equals(isForbid)) {
							// 禁止登录
							needcheckcodeIntent
									.setAction("org.sytavik.wbpalmstar.plugin.uexMDM.exit");
							needcheckcodeIntent.putExtra("msg", message);
							sendBroadcast(needcheckcodeIntent);
						} else if ("0".equals(needCheckCode)) {
							// 不禁止登录 不需要输入验证码
							needcheckcodeIntent.putExtra("isRestricted", "0");
							sendBroadcast(needcheckcodeIntent);
						} else {
							// 不禁止登录 需要输入验证码
							needcheckcodeIntent.putExtra("isRestricted", "1");
							sendBroadcast(needcheckcodeIntent);
						}

					}
				} catch (Exception e) {
					AppLog.logException(
							"onHandleRequestCheckIsNeedVerifyCode", e);
					e.printStackTrace();
				}
			} else if (action.equals("mdmCheckVerifyCode")) {
				AppLog.writeLogFile("onHandleRequestCheckVerifyCode");

				Intent verifyResultIntent = new Intent(
						"org.sytavik.wbpalmstar.plugin.uexMDM.checkVerifyCode");
				try {
					String appId = null;
					if (intent != null) {
						appId = intent.getStringExtra("appId");
					}

					String checkcode = intent.getStringExtra("checkCode");

					String url = mdmHost + verifyCheckCodePath;
					AppLog.writeLogFile("onHandleRequestCheckVerifyCode: url== "
							+ url);
					

					initHttpClient(this, appId);
					HttpClient client = HttpClientFactory
							.createClient(MDMService.this, url);

					HttpPost request = new HttpPost(url);

					List form = new ArrayList();

					form.add(new BasicNameValuePair("checkcode", checkcode));

					request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

					HttpResponse response = client.execute(request);

					int statusCode = response.getStatusLine().getStatusCode();
					AppLog.writeLogFile("onHandleRequestCheckVerifyCode response "
							+ statusCode);

					if (statusCode == 200) {
						InputStream in = response.getEntity().getContent();
						String result = StreamReader.readString(in, "UTF-8");
						in.close();
						AppLog.writeLogFile("onHandleRequestCheckVerifyCode Result == "
								+ result);
						JSONObject json = new JSONObject(result);

						String checkresult = json.optString("checkresult");

						if ("1".equals(checkresult)) {
							// 验证通过
						} else {
							// 验证不通过
						}
						// The server's checkresult is forwarded unchanged. A non-200 status or an
						// exception reports "2" instead.
						verifyResultIntent.putExtra("isSuccess", checkresult);
						sendBroadcast(verifyResultIntent);

					} else {
						verifyResultIntent.putExtra("isSuccess", "2");
						sendBroadcast(verifyResultIntent);
					}

				} catch (Exception e) {

					AppLog.logException("onHandleRequestCheckVerifyCode", e);
					verifyResultIntent.putExtra("isSuccess", "2");
					sendBroadcast(verifyResultIntent);
					e.printStackTrace();
				}
			} else if (action.equals("mdmEventTirgger")){
				
					
				AppLog.writeLogFile("onHandleEventTirgger");
				
				String opId=intent.getStringExtra("opId");
				String eventName=intent.getStringExtra("eventName");
				String type=intent.getStringExtra("type");
				
				Intent resultIntent=new Intent("org.sytavik.wbpalmstar.plugin.uexMDM.eventTirgger");
				resultIntent.putExtra("opId", opId);
				
				try {
					String url = mdmHost + eventTriggerPath;
					
					// The values are substituted into the form text as they are. A null eventName
					// or type makes replace throw, which reports "1".
					String params = "udid={deviceToken}&eventName={eventName}&type={type}"
							.replace("{deviceToken}", udid)
							.replace("{eventName}", eventName)
							.replace("{type}",type);

					AppLog.writeLogFile("onHandleEventTirgger: url= " + url
							+ " params: " + params);ReportConfig config=new ReportConfig();
							if(mdmConfig!=null){
								config.setDataP12(mdmConfig.dataP12);
								config.setPassword(mdmConfig.password);
							}else{
								AppLog.writeLogFile("onHandleEventTirgger: request without cert");
							}
							FileDownloader downloader = new FileDownloader(config);
					String result = downloader.postForm(url, params);
					int statusCode = downloader.getResponseCode();
					
					AppLog.writeLogFile("onHandleEventTirgger: responseCode= "
							+ statusCode + " result= " + result);
					// isSuccess is "0" only on HTTP 200. The result broadcast is sent in every
					// case, including after an exception.
					if(statusCode==200){
						resultIntent.putExtra("isSuccess", "0");
					}else{
						resultIntent.putExtra("isSuccess", "1");
					}
				} catch (Exception e) {
					AppLog.logException("onHandleEventTirgger", e);
					resultIntent.putExtra("isSuccess", "1");
				}
				
				sendBroadcast(resultIntent);
				
			}	
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

		

	/**
	 * The cast to T is erased at runtime, so any Throwable, checked or not, is thrown without
	 * being declared. The RuntimeException return type lets callers write throw in front of the
	 * call; the method never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * Runs on the main thread as each startService call is delivered, before the intent is queued.
	 * A poll arriving while another is pending is dropped without reaching super. A null intent
	 * makes getAction throw, which is swallowed, and the intent is still passed to super.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		
		try{
			String action = intent.getAction();
			if("mdmRequstcommand".equals(action)){
	            if(MDMService.requestCommandWorking){
	            	AppLog.writeLogFile("isRequestCommandWorking isRequestCommandWorking == "+MDMService.requestCommandWorking);
	            	return ;
	            }else{
	            	MDMService.requestCommandWorking=true;
	            }
			}
		}catch(Exception e){
			
		}
		super.onStart(intent, startId);
	}

}
