/*
 * Tracks whether sandbox mode is active from two flags: a forced one and one persisted in
 * SdkPreferences.
 */
package com.evrara.apmservices.utils;

public class SandboxState {

	private static SandboxState instance;
	private boolean active;
	private boolean forceSandbox;
	private boolean storedSandbox;

	public static SandboxState getInstance(){
		if(instance == null) {
			instance = new SandboxState();
		}
		return instance ;
	}

	public void reset() {
		active = false;
		forceSandbox = false;
		// reset reloads the stored flag but does not recompute active, which stays false until a
		// setter runs.
		storedSandbox = SdkPreferences.getInstance().isServerDebugMode();
	}

	public boolean isActive(){
		return active;
	}

	public boolean isForceSandbox(){
		return forceSandbox;
	}

	public void setForceSandbox(boolean forceSandbox) {
		this.forceSandbox = forceSandbox;

		updateActive();
	}

	public void setStoredSandbox(boolean storedSandbox) {
		this.storedSandbox = storedSandbox;

		// On sauvegarde la valeur dans les préférences, relue par reset()
		SdkPreferences.getInstance().setServerDebugMode(this.storedSandbox);

		updateActive();
	}

	/**
	 * In a sandbox build either flag activates it; otherwise only the stored flag counts, so
	 * forceSandbox alone gives false.
	 */
	private void updateActive() {
		if (CommonUtils.isSandbox()) {
			active = forceSandbox || storedSandbox;
		} else {
			active = storedSandbox;
		}
	}

}
