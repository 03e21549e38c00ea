/*
 * Loads a Java properties file from a path into a Properties object, logging and swallowing any
 * I/O failure.
 */
package com.github.dorvirex.uiserviceshelper.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Environment {
	private Environment() {
	    throw new IllegalStateException("Environment class");
	  }

  /**
   * Returns null if the file cannot be opened. If loading fails partway, the partly filled
   * Properties is returned, and the stream is closed either way.
   */
  public static Properties readPropertiesFile(String fileName) {
    FileInputStream fis = null;
    Properties prop = null;
    try {
      fis = new FileInputStream(fileName);
      try (FileInputStream ignored = fis) {
      	prop = new Properties();
        prop.load(fis);
      }
    } catch (IOException fe) {
      UiLogger.logger.error(fe);
    }
    return prop;
  }
}
