/*
 * Reads an XML property list into a flat configuration: the root's PayloadContent array is
 * scanned, a payload carrying AccessRights supplies the rights, check-in URL, server URL and
 * topic, and one carrying Password supplies the certificate file name, its data as Base64 text and
 * the password.
 */
package org.sytavik.wbpalmstar.platform.mdmnative.data;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.XMLPropertyListParser;

import java.io.InputStream;
import java.io.Serializable;

public final class MDMMobileConfig
  implements Serializable
{
  public int accessRights;
  public String checkInUrl = null;
  public String dataP12 = null;
  public String password = null;
  public String payloadCertificateFileName = null;
  public String serverUrl = null;
  public String topic = null;

  public static MDMMobileConfig parse(InputStream stream)
    throws Exception
  {
    MDMMobileConfig config = new MDMMobileConfig();
    // The casts throw ClassCastException if the root is not a dictionary or an entry has another
    // plist type; parser errors propagate through the throws clause.
    NSDictionary root = (NSDictionary)XMLPropertyListParser.parse(stream);
    NSArray payloads = (NSArray)root.get("PayloadContent");
    // Fewer than two payloads, or no PayloadContent key, returns a config with null strings and
    // accessRights 0. A matching payload lacking a read key throws NullPointerException; a later
    // matching payload overwrites fields from an earlier one.
    if ((payloads != null) && (payloads.count() >= 2))
    {
      for (int i = 0; i < payloads.count(); i++)
      {
        NSDictionary payload = (NSDictionary)payloads.objectAtIndex(i);
        if (payload.containsKey("AccessRights"))
        {
          config.accessRights = ((NSNumber)payload.get("AccessRights")).intValue();
          config.checkInUrl = ((NSString)payload.get("CheckInURL")).toString();
          config.serverUrl = ((NSString)payload.get("ServerURL")).toString();
          config.topic = ((NSString)payload.get("Topic")).toString();
        }
        else if (payload.containsKey("Password"))
        {
          config.payloadCertificateFileName = ((NSString)payload.get("PayloadCertificateFileName")).toString();
          config.dataP12 = ((NSData)payload.get("PayloadContent")).getBase64EncodedData();
          config.password = ((NSString)payload.get("Password")).toString();
        }
      }
    }
    return config;
  }

  public final String toString()
  {
    return "MDMMobileConfig [accessRights=" + this.accessRights + ", checkInUrl=" + this.checkInUrl + ", serverUrl=" + this.serverUrl + ", payloadCertificateFileName=" + this.payloadCertificateFileName + ", dataP12=" + this.dataP12 + ", password=" + this.password + ", topic=" + this.topic + "]";
  }
}
