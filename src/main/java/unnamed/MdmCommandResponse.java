/*
 * Builds the XML property-list reply to one command for the device identified by udid. Callers set
 * outcome flags and data for the request type through the setters, then call buildResponse.
 * buildResponse starts a fresh dictionary with CommandUUID and UDID, lets fillResponse add a
 * Status and any type-specific payload, and serializes it. reset clears the collected state
 * between commands and deletes the syslog file that was read last. A request type that matches no
 * branch gets a plain Acknowledged status.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public final class MdmCommandResponse {
	/**
	 * Replaced by buildResponse and nulled by reset. fillResponse writes into it, so it must be
	 * non-null when fillResponse runs.
	 */
	public NSDictionary		response;
	private String				udid;
	private	String				requestType;
	private DeviceDetails			deviceInfo;
	
	/**
	 * Elements are cast to InstalledApp when the installed application list is built.
	 */
	private List applications;
	private boolean deviceLockDone;
	private boolean installAppDone;
	private boolean removeAppDone;
	private boolean removeProfileDone;
	private boolean clearPasscodeDone;
	private boolean installProfileDone;
	private boolean eraseDone;
	/**
	 * The value "notset" means the flag was not changed; any other value adds an entry to a
	 * Settings reply. It must be non-null before a Settings reply is built, because equals is
	 * called on it.
	 */
	private String dataRoaming;
	private String voiceRoaming;
	private org.sytavik.wbpalmstar.platform.mdmnative.data.MDMServerInfo location;
	/**
	 * Set only by a successful loadSyslog; reset deletes this file.
	 */
	private File syslogFile;
	private String syslogBase64;
	
	public MdmCommandResponse(String udid, String requestTypeP)
	{
		this.requestType = requestTypeP;
		this.udid = udid;
	}
	
	/**
	 * Picks the branch by exact match on requestType. Most branches put Acknowledged when the
	 * matching done flag is true and an error string otherwise. The error text is Error for
	 * InstallProfile, Location and GetSyslog, and error for the rest.
	 */
	private void fillResponse()
	{
		if (requestType.equals("DeviceLock"))
		{
			if (deviceLockDone)
			{
			NSString value = new NSString("Acknowledged");
			response.put("Status", value);
			value = new NSString("success");
			response.put("MessageResult", value);
			}
			else
			{
			NSString errVal = new NSString("error");
			response.put("Status", errVal);
			}
		}
		else if(requestType.equals("InstallProfile"))
		{
			if(installProfileDone)
			{
				NSString value = new NSString("Acknowledged");
				response.put("Status", value);
			}
			else
			{
				NSString errVal = new NSString("Error");
				response.put("Status", errVal);
			}
		}
		else if (requestType.equals("ClearPasscode"))
		{
			if (clearPasscodeDone)
			{
			NSString value = new NSString("Acknowledged");
			response.put("Status", value);
			}
			else
			{
			NSString errVal = new NSString("error");
			response.put("Status", errVal);
			}
		}
		else if (requestType.equals("RemoveProfile"))
		{
			if (removeProfileDone)
			{
			NSString value = new NSString("Acknowledged");
			response.put("Status", value);
			}
			else
			{
			NSString errVal = new NSString("error");
			response.put("Status", errVal);
			}
		}
		else if(requestType.equals("DeviceInformation"))
		{
			// QueryResponses is attached to response before it is filled. The dictionary is held
			// by reference, so the later puts still appear in the output.
			if(deviceInfo != null)
			{
				NSString status=new NSString("Acknowledged");
				response.put("Status",status);
				NSDictionary queryResponses=new NSDictionary();
				response.put("QueryResponses",queryResponses);
				deviceInfo.refreshAvailableStorage();
				NSNumber availableSpace=new NSNumber(deviceInfo.availableStorageGb);
				queryResponses.put("AvailableDeviceCapacity",availableSpace);
				NSNumber batteryLevel=new NSNumber(deviceInfo.batteryLevel);
				queryResponses.put("BatteryLevel",batteryLevel);
				NSNumber deviceSpace=new NSNumber(deviceInfo.totalStorageGb);
				queryResponses.put("DeviceCapacity",deviceSpace);
				NSString buildVersion=new NSString(deviceInfo.sdkVersion);
				queryResponses.put("BuildVersion",buildVersion);
				NSString deviceName=new NSString(deviceInfo.device);
				queryResponses.put("DeviceName",deviceName);
				NSString imei=new NSString(deviceInfo.deviceId);
				queryResponses.put("IMEI",imei);
				NSString model=new NSString(deviceInfo.model);
				queryResponses.put("Model",model);
				NSString modelName=new NSString(deviceInfo.manufacturer);
				queryResponses.put("ModelName",modelName);
				NSString modem=new NSString(deviceInfo.baseband);
				queryResponses.put("ModemFirmwareVersion",modem);
				NSString osVersion=new NSString(deviceInfo.osVersion);
				queryResponses.put("OSVersion",osVersion);
				NSString serial=new NSString(deviceInfo.serial);
				queryResponses.put("SerialNumber",serial);
				NSString udidP=new NSString(udid);
				queryResponses.put("UDID",udidP);
				NSString bluetoothMAC=new NSString(deviceInfo.bluetoothMac);
				queryResponses.put("BluetoothMAC",bluetoothMAC);
				NSString wiFiMAC=new NSString(deviceInfo.wifiMac);
				queryResponses.put("WiFiMAC",wiFiMAC);
				NSString carrierNetwork=new NSString(deviceInfo.carrierNetwork);
				queryResponses.put("SubscriberCarrierNetwork",carrierNetwork);
				NSString phoneNumber=new NSString(deviceInfo.phoneNumber);
				queryResponses.put("PhoneNumber",phoneNumber);
				NSString iccid=new NSString(deviceInfo.iccid);
				queryResponses.put("ICCID",iccid);
				NSString imsi=new NSString(deviceInfo.imsi);
				queryResponses.put("IMSI",imsi);
			}
			else
			{
				NSString errVal = new NSString("error");
				response.put("Status", errVal);
			}
		}
		else if (requestType.equals("EraseDevice"))
		{
			// The plain String passed here is converted by the plist dictionary, so the output
			// matches the NSString used in other branches.
			if (!eraseDone)
				response.put("Status", "error");
			else
				response.put("Status", new NSString("Acknowledged"));
		}
		else if(requestType.equals("InstallApplication"))
		{
			if(installAppDone)
			{
				NSString value = new NSString("Acknowledged");
				response.put("Status", value);
			}
			else
			{
				response.put("Status", "error");
			}
		}
		else if(requestType.equals("RemoveApplication"))
		{
			if(removeAppDone)
			{
				NSString value = new NSString("Acknowledged");
				response.put("Status", value);
			}
			else
			{
				response.put("Status", "error");
			}
		}
		else if(requestType.equals("InstalledApplicationList"))
		{
			// A null or empty list is reported as an error, not as an empty list.
			if(applications == null || applications.size() <= 0)
			{
				response.put("Status", "error");
			}
			else
			{
				
				NSString status=new NSString("Acknowledged");
				Log.d("info", "app size=" + applications.size());
				response.put("Status", status);
				// The array is sized to the list, and the loop fills each slot by index.
				NSArray installedApplicationList=new NSArray(applications.size());
				response.put("InstalledApplicationList",installedApplicationList);
				
				for(int i = 0; i < applications.size(); i++)
				{
					InstalledApp app = (InstalledApp) applications.get(i);
					
					NSDictionary dictionary=new NSDictionary();
					
					Log.d("infodata", "info:" + i + ":" + app.label + "," + app.packageName + "," + app.versionCode +
							"," + app.dataSize + "," + app.cacheSize + "," + app.versionName + "," +
							app.isSystemApp);
					
					installedApplicationList.setValue(i,dictionary);
					
					// Clears each app's isChecked flag as a side effect of building the reply.
					app.isChecked=false;
					NSNumber bundleSize=new NSNumber(app.dataSize);
					dictionary.put("BundleSize",bundleSize);
					NSNumber dynamicSize=new NSNumber(app.cacheSize);
					dictionary.put("DynamicSize",dynamicSize);
					// A null package name, label, versionName or versionCode is sent as undefined,
					// so every entry carries all four keys.
					if(app.packageName!=null)
					{
						NSString identifier=new NSString(app.packageName);
						dictionary.put("Identifier",identifier);
					}
					else
					{
						NSString identifier=new NSString("undefined");
						dictionary.put("Identifier",identifier);
					}
					if(app.label!=null)
					{
						NSString name=new NSString(app.label);
						dictionary.put("Name",name);
					}
					else
					{
						NSString name=new NSString("undefined");
						dictionary.put("Name",name);
					}
					if(app.versionName!=null)
					{
						NSString shortVersion=new NSString(app.versionName);
						dictionary.put("ShortVersion",shortVersion);
					}
					else
					{
						NSString shortVersion=new NSString("undefined");
						dictionary.put("ShortVersion",shortVersion);
					}
					if(app.versionCode!=null)
					{
						NSString version=new NSString(app.versionCode);
						dictionary.put("Version",version);
					}
					else
					{
						NSString version=new NSString("undefined");
						dictionary.put("Version",version);
					}
					// isRemoveable is the inverse of isSystemApp.
					if(app.isSystemApp)
					{
						dictionary.put("isRemoveable",false);
					}
					else
					{
						dictionary.put("isRemoveable",true);
					}
				}
			}
		}
		else if(requestType.equals("Settings"))
		{
			// Always Acknowledged. Both roaming values must have been set, since equals is called
			// on each.
			NSString status=new NSString("Acknowledged");
			response.put("Status", status);
			// one entry for each roaming flag that was set
			int settingCount = 0;
			if(!dataRoaming.equals("notset"))
				settingCount++;
			if(!voiceRoaming.equals("notset"))
				settingCount++;
			// Worked cases: if only dataRoaming differs from notset, the count is 1 and slot 0
			// holds DataRoaming. If both differ, the count is 2, with DataRoaming at 0 and
			// VoiceRoaming at 1. If neither differs, Settings is an empty array.
			NSArray settings=new NSArray(settingCount);
			response.put("Settings",settings);
			
			// VoiceRoaming goes to index 1 only when DataRoaming took index 0, and to index 0
			// otherwise, which keeps the slots matched to settingCount.
			if(!dataRoaming.equals("notset"))
			{
				NSDictionary item=new NSDictionary();
				settings.setValue(0,item);
				NSString dataRoam=new NSString("DataRoaming");
				item.put("Item",dataRoam);
				NSString state=new NSString("Acknowledged");
				item.put("Status",state);
				
				if(!voiceRoaming.equals("notset"))
				{
					NSDictionary item2=new NSDictionary();
					settings.setValue(1,item2);
					NSString dataRoam2=new NSString("VoiceRoaming");
					item2.put("Item",dataRoam2);
					NSString state2=new NSString("Acknowledged");
					item2.put("Status",state2);
				}
			}
			else
			{
				if(!voiceRoaming.equals("notset"))
				{
					NSDictionary item2=new NSDictionary();
					settings.setValue(0,item2);
					NSString dataRoam2=new NSString("VoiceRoaming");
					item2.put("Item",dataRoam2);
					NSString state2=new NSString("Acknowledged");
					item2.put("Status",state2);
				}
			}
		}
		else if(requestType.equals("Location"))
		{
			// location must have been set. The latitude key holds the address and name joined by a
			// comma, and the location key holds the text of getSecret. Status follows isEnabled.
			NSDictionary locationInfo=new NSDictionary();
			String latitude = String.valueOf(this.location.getAddress())+","+this.location.getName();
			String longitude =this.location.getSecret()+""; 
			String status = (this.location.isEnabled()) ? "Acknowledged" : "Error";
			locationInfo.put("latitude", latitude);
			locationInfo.put("location", longitude);
			response.put("LocationInfo", locationInfo);
			response.put("Status", status);
		}
		else if(requestType.equals("GetSyslog"))
		{
			try {
					// Built from the base64 text stored by loadSyslog. Any exception while
					// building or storing it turns the status into Error.
					NSData data=new NSData(syslogBase64);
				response.put("GetSyslog", data);
				response.put("Status", "Acknowledged");
				} catch (Exception e) {
					e.printStackTrace();
					response.put("Status", "Error");
				}
		}
		else
			response.put("Status", "Acknowledged");
	}
	
	public final String getRequestType()
	{
		return requestType;
	}
	
	public final void setDeviceInfo(DeviceDetails deviceInfoP)
	{
		this.deviceInfo = deviceInfoP;
	}
	
	/**
	 * Reads the whole file as UTF-8 text and stores it base64-encoded with no line breaks. On
	 * failure the exception is printed, the previous syslogBase64 stays and syslogFile is left
	 * unchanged.
	 */
	public final void loadSyslog(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			String syslog = StreamReader.readString(fis, "UTF-8");
			syslogBase64 = Base64.encodeToString(syslog.getBytes(),Base64.NO_WRAP);
			syslogFile = file;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream whether or not reading succeeded. A failure to close is only
			// printed.
			if (fis!= null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public final void setVoiceRoaming(String voiceFlag)
	{
		this.voiceRoaming = voiceFlag;
	}
	
	public final void setApplications(List appsP)
	{
		this.applications = appsP;
	}
	
	public final void setLocation(org.sytavik.wbpalmstar.platform.mdmnative.data.MDMServerInfo location)
	{
		this.location = location;
	}
	
	/**
	 * Has the same effect as setInstallProfileDoneFlag.
	 */
	public final void setInstallProfileDone(boolean installProfileDoneP)
	{
		this.installProfileDone = installProfileDoneP;
	}
	
	public final void setClearPasscodeDone(boolean doneFlag)
	{
		clearPasscodeDone = doneFlag;
	}
	
	public final void setEraseDone(boolean doneFlag)
	{
		eraseDone = doneFlag;
	}
	
	public final void setRemoveProfileDone(boolean doneFlag)
	{
		removeProfileDone = doneFlag;
	}
	
	public final void setDataRoaming(String dataFlag)
	{
		this.dataRoaming = dataFlag;
	}
	
	public final void setDeviceLockDone(boolean deviceLockDoneP)
	{
		this.deviceLockDone=deviceLockDoneP;
	}
	
	public final void setInstallProfileDoneFlag(boolean installProfileDoneFlagP)
	{
		this.installProfileDone=installProfileDoneFlagP;
	}
	
	public final void setInstallAppDone(boolean installAppDoneP)
	{
		this.installAppDone=installAppDoneP;
	}
	
	public final void setRemoveAppDone(boolean removeAppDoneP)
	{
		this.removeAppDone=removeAppDoneP;
	}
	
	/**
	 * Clears per-command state so the object can serve another command; udid and requestType are
	 * kept. The syslogFile reference is not cleared, so a later reset tries to delete the same
	 * file again.
	 */
	public final void reset() {
		this.applications = null;
		this.deviceInfo = null;
		this.response = null;
		this.location = null;
		this.deviceLockDone = false;
		this.installAppDone = false;
		this.clearPasscodeDone = false;
		this.installProfileDone = false;
		this.eraseDone = false;
		this.removeAppDone = false;
		this.removeProfileDone = false;
		this.dataRoaming = null;
		this.voiceRoaming = null;
		this.syslogBase64 = null;
		if (syslogFile != null)
			syslogFile.delete();
	}
	
	/**
	 * response must be created before fillResponse runs, because fillResponse writes into it. The
	 * reply is returned as XML property-list text.
	 */
	public final String buildResponse(String commandUuid)
	{
		response = new NSDictionary();
		NSString cmdId = new NSString(commandUuid);
		response.put("CommandUUID", cmdId);
		NSString udid2 = new NSString(udid);
		response.put("UDID", udid2);
		
		fillResponse();
    	String resp = response.toXMLPropertyList();
    	return resp;
	}
	
}
