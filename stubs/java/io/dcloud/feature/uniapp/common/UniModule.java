/*
 * Stand-in for the uni-app runtime's plug-in base class: the host creates a module and
 * hands it the instance of the page it runs on, and passes on the page's permission results
 * and resumes.
 */
package io.dcloud.feature.uniapp.common;

public class UniModule {
	public UniSDKInstance mUniSDKInstance;

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onActivityResume() {
	}
}
