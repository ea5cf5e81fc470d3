package app.watch;

/**
 * The "login in progress" flag of the application; also the monitor that LoginTask
 * and the login-result path synchronize on.
 */
public final class ConnectionWatcher {
	/**
	 * No locking here; threads see changes by synchronizing on this object.
	 */
	private boolean active;

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}
}
