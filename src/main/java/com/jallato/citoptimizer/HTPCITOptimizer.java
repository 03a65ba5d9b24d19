/*
 * Fabric client entry point that only logs one startup message; its mod id and logger are public
 * constants other classes can use.
 */
package com.jallato.citoptimizer;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTPCITOptimizer implements ClientModInitializer {
	public static final String MOD_ID = "htp-citoptimizer";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitializeClient() {
		LOGGER.info("HTP-CITOptimizer initialized");
	}
}
