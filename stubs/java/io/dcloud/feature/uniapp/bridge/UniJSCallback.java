/*
 * Stand-in for the uni-app runtime's JavaScript callback that a plug-in method answers through.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
	void invoke(Object data);

	void invokeAndKeepAlive(Object data);
}
