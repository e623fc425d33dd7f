/*
 * Stand-in for the uni-app runtime's plug-in base class: the host creates a module and
 * hands it the instance of the page it runs on.
 */
package io.dcloud.feature.uniapp.common;

public class UniModule {
	public UniSDKInstance mUniSDKInstance;
}
