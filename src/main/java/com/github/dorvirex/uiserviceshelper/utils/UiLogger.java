/*
 * Exposes one shared Log4j logger for the library, and initLogger sets the root logging level to
 * INFO at run time through Log4j's Configurator.
 */
package com.github.dorvirex.uiserviceshelper.utils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

public class UiLogger {
	public static final Logger logger = LogManager.getLogger(UiLogger.class);

	/**
	 * Prints INFO and above on the console.
	 */
	public void initLogger() {
		Configurator.setRootLevel(Level.INFO);
	}
}
