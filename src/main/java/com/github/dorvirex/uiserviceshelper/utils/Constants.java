/*
 * Holds shared paths, environment URLs and log texts for the helper. Each file-system path appends
 * a fixed relative folder to CURRENT_DIR, which is resolved once when the class loads. The URLs
 * are read from JVM system properties, so these must be set before the class is first used.
 */
package com.github.dorvirex.uiserviceshelper.utils;

import java.io.File;

public class Constants {
	/**
	 * Throwing here stops instances even through reflection, so the class is used only through its
	 * static members.
	 */
	private Constants() {
	    throw new IllegalStateException("Constants class");
	  }
	//Generic
	public static final String DIR_SEPARATOR = File.separator;
	
	/**
     * Current directory path, ending with the directory separator
     */
	public static final String CURRENT_DIR = determineCurrentPath();
	
	/**
	 * There is no default, so this is null when the env_url property is absent.
	 */
	public static final String UISERVICES_ENV = System.getProperty("env_url");
	
	/**
	 * Falls back to a built-in URL when prod_env_url is not set.
	 */
	public static final String UISERVICES_PROD_ENV = System.getProperty("prod_env_url", "https://analytics-portal.example/");
	
	/**
	 * Resolves the working directory to canonical form. If that fails, it logs the error and
	 * returns the relative "." so that CURRENT_DIR still ends with the separator.
	 */
	private static String determineCurrentPath() {
        try {
            return new File(".").getCanonicalPath() + DIR_SEPARATOR;
        } catch (Exception ex) {
            UiLogger.logger.error(ex);
        }
        return "." + DIR_SEPARATOR;
    }
	
	/**
	 * Static fields initialise in text order, so CURRENT_DIR is already set here. The suffixes use
	 * forward slashes whatever DIR_SEPARATOR holds.
	 */
	public static final String OUTPUT_DIR_PATH = CURRENT_DIR +"src/test/resources/output/";
	
	public static final String DIFF_JSON_OUTPUT_PATH = CURRENT_DIR+"src/test/resources/output/JSON-diff/";
	
	public static final String TEST_OUTPUT_JSON_PATH = CURRENT_DIR+"src/test/resources/output/JSON_Response_TestEnv/";
	
	public static final String PROD_OUTPUT_JSON_PATH = CURRENT_DIR+"src/test/resources/output/JSON_Response_ProdEnv/";
	
	public static final String EXPECTED_JSON_DATA_PATH = CURRENT_DIR+"src/test/resources/test-data/expectedData/";
	
	// Features file path
	public static final String FEATURE_FILE_DIR_PATH = CURRENT_DIR + "src/test/resources/features/";
	
	public static final String TEST_DATA_PATH = CURRENT_DIR + "src/test/resources/test-data/";
	
	public static final String REQUEST_BODY_JSON_DATA_PATH = CURRENT_DIR + "src/test/resources/test-data/input.data/";
	
	public static final String CONFIG_PATH = CURRENT_DIR + "src/main/java/config/";
	
	public static final String USER_PSSID = "PSSID : ";
	
	public static final String HTTPS_REQUEST_LOGTEXT = "[Sending HTTPS GET Request to URL] ";
	
	public static final String ENDPOINT_URL_LOGTEXT= "Endpoint URL:  ";
	
	//Request Body
	public static final String REQUEST_MEDIATYPE = "application/xml";
	
	public static final String NODE_NAME = "NodeName";
	
	public static final String JSON_SELECTOR = "JSONSelector";

}
