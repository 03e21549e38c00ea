/*
 * Gets a session identifier by posting an XML login request with OkHttp and cutting the value out
 * of the response text. Both public methods read their credentials and service URL from
 * environment.properties under CONFIG_PATH through Environment. getSessionId picks the service by
 * matching the env_url system property against configured URLs, while getProdSessionId always uses
 * the production keys. Credentials pass through escapeXml before they go into the request body.
 */
package com.github.dorvirex.uiserviceshelper.utils;

import static com.github.dorvirex.uiserviceshelper.utils.Constants.CONFIG_PATH;
import static com.github.dorvirex.uiserviceshelper.utils.Constants.REQUEST_MEDIATYPE;
import static com.github.dorvirex.uiserviceshelper.utils.Constants.UISERVICES_ENV;

import java.io.IOException;
import java.util.Properties;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Utils {
	private Utils() {
	    throw new IllegalStateException("Utils class");
	  }
	/**
	 * Compares UISERVICES_ENV case-insensitively against the qa2, qa3 and dev URLs, in that order.
	 * The first match supplies the service URL and the password key; for example, env_url equal to
	 * uiservices_qa3_url selects ps_qa3_url and qa3_app_pwd. The username comes from app_username
	 * for every environment.
	 */
	public static String getSessionId() throws IOException {	

		Properties prop = Environment.readPropertiesFile(CONFIG_PATH + "environment.properties");
		String UIEnv = UISERVICES_ENV;
		String servicesUrl = "";
		String UName = prop.getProperty("app_username");
		String PWD = "";

		if (UIEnv.equalsIgnoreCase(prop.getProperty("uiservices_qa2_url"))) {
			servicesUrl = prop.getProperty("ps_qa2_url");
			PWD = prop.getProperty("qa2_app_pwd");

		} else if (UIEnv.equalsIgnoreCase(prop.getProperty("uiservices_qa3_url"))) {
			servicesUrl = prop.getProperty("ps_qa3_url");
			PWD = prop.getProperty("qa3_app_pwd");

		} else if (UIEnv.equalsIgnoreCase(prop.getProperty("uiservices_dev_url"))) {
			servicesUrl = prop.getProperty("ps_dev_url");
			PWD = prop.getProperty("dev_app_pwd");

		} else {
			// With no match, the password stays empty.
			servicesUrl = "Not Available";
		}
		
		OkHttpClient client = new OkHttpClient().newBuilder().build();
		 MediaType mediaType = MediaType.parse(REQUEST_MEDIATYPE);
		 RequestBody body = RequestBody.create(mediaType,
		  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n"
		  + "<request xmlns=\"http://www.isinet.com/xrpc42\" src=\"app.id=YOUR_APP_ID\">\r\n" +
		  "  <fn name=\"Session.createSession\">\r\n" +
		  "    <list>\r\n" +
		  "      <map name=\"Login\">\r\n" +
		  "        <val name=\"Type\">UsernameAuth</val>\r\n" +
		  "        <val name=\"Username\">" + escapeXml(UName) + "</val>\r\n" +
		  "        <val name=\"Password\">" + escapeXml(PWD) + "</val>\r\n" +
		  "        <val name=\"IsRoamingDisabled\">false</val>\r\n" +
		  "        <val name=\"UserAgent\">XRPC API Demo</val>\r\n" + 
		  "      </map>\r\n" +
		  "    </list>\r\n" + 
		  "  </fn>\r\n" +
		  "</request>"); Request
		  request = new Request.Builder().url(servicesUrl) .method("POST",
		  body).addHeader("Content-Type", REQUEST_MEDIATYPE).build();
		  // Runs synchronously, blocking until the server replies.
		  Response response = client.newCall(request).execute();
		  
		  String responseBody = response.body().string();
		  // Takes the text between the first "<val>" and the first "</val>" in the reply. For
		  // example, "...<val>abc123</val>..." yields "abc123". Only the first such pair counts.
		  int startIndex = responseBody.indexOf("<val>"); 
		  int endIndex = responseBody.indexOf("</val>");
		  		  
		  return responseBody.substring(startIndex + 5, endIndex); // 5 is the length of the start string
		
		
	}
	
	
	/**
	 * Uses the same login flow as getSessionId, but with fixed production keys for the URL,
	 * username and password. It never consults env_url.
	 */
	public static String getProdSessionId() throws IOException {

		Properties prop = Environment.readPropertiesFile(CONFIG_PATH + "environment.properties");

		String servicesUrl = "";
		String UName = prop.getProperty("prod_app_usernmae");
		String PWD = "";

		servicesUrl = prop.getProperty("ps_prod_url");
		PWD = prop.getProperty("prod_app_pwd");

		OkHttpClient client = new OkHttpClient().newBuilder().build();
		 MediaType mediaType = MediaType.parse(REQUEST_MEDIATYPE);
		 RequestBody body = RequestBody.create(mediaType,
		  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n"
		  + "<request xmlns=\"http://www.isinet.com/xrpc42\" src=\"app.id=YOUR_APP_ID\">\r\n" +
		  "  <fn name=\"Session.createSession\">\r\n" +
		  "    <list>\r\n" +
		  "      <map name=\"Login\">\r\n" +
		  "        <val name=\"Type\">UsernameAuth</val>\r\n" +
		  "        <val name=\"Username\">" + escapeXml(UName) + "</val>\r\n" +
		  "        <val name=\"Password\">" + escapeXml(PWD) + "</val>\r\n" +
		  "        <val name=\"IsRoamingDisabled\">false</val>\r\n" +
		  "        <val name=\"UserAgent\">XRPC API Demo</val>\r\n" +
		  "      </map>\r\n" +
		  "    </list>\r\n" +
		  "  </fn>\r\n" +
		  "</request>"); Request
		  request = new Request.Builder().url(servicesUrl) .method("POST",
		  body).addHeader("Content-Type", REQUEST_MEDIATYPE).build();
		  Response response = client.newCall(request).execute();
		  
		  String responseBody = response.body().string(); 
		  // Uses the same extraction as getSessionId: the text of the first bare <val> element is
		  // returned.
		  int startIndex = responseBody.indexOf("<val>");
		   int endIndex = responseBody.indexOf("</val>");	   
		  
		  return responseBody.substring(startIndex + 5, endIndex); // 5 is the length of the start string		
		
	}

	// Escapes XML special characters so credentials cannot alter the request document
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// Ampersand is replaced first so the entities added by the later replacements are not
		// escaped twice; "a<b" becomes "a&lt;b", not "a&amp;lt;b". A null value stays null, and
		// the concatenation then writes the text "null".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

}
