/*
 * Parses an XML property-list command string into a dictionary and keeps its CommandUUID and the
 * RequestType from the nested Command dictionary. parseCommand must succeed before the getters
 * give useful values.
 */
package unnamed;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.XMLPropertyListParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class CommandParser {
	private String commandUuid = null;
	private String requestTypeValue = null;
	private NSDictionary plist = null;
	private NSDictionary command;
	
	public final String getCommandUuid()
	{
		return commandUuid;
	}
	
	/**
	 * Returns false without parsing when the input is null or empty. It also returns false when
	 * parsing fails, a cast fails or a key is missing; in that case the exception is logged and
	 * printed. Fields assigned before the failure keep their new values.
	 */
	public final boolean parseCommand(String command)
	{
		boolean result = false;
		if (command != null && !command.equals(""))
			try
			{
				String commandStringUTF8 = command;
				InputStream is = new ByteArrayInputStream(
						commandStringUTF8.getBytes("UTF-8"));
				plist = (NSDictionary) XMLPropertyListParser
						.parse(is);

				NSString commandUuidTemp = (NSString) plist
						.get("CommandUUID");
				commandUuid = commandUuidTemp.toString();

				this.command = (NSDictionary) plist.get("Command");
				NSString requestType = (NSString) this.command
						.get("RequestType");
				
				requestTypeValue = requestType.toString();
				result = true;
			}
			catch (Exception e)
			{
				AppLog.logException("parseCommandTemplate", e);
				e.printStackTrace();
			}
		return result;
	}
	
	public final String getRequestType()
	{
		return this.requestTypeValue;
	}
	
	/**
	 * Reads Command from the parsed plist again rather than returning the cached field, so it
	 * needs a prior parse that set plist.
	 */
	public final NSDictionary getCommand()
	{
		NSDictionary pCommand =(NSDictionary) plist.get("Command");
		return pCommand;
	}
	
	public final String getIdentifier()
	{
		NSString identifier = (NSString) command
		.get("Identifier");
		String identifierValue = identifier.toString();
		return identifierValue;
	}
}
