package app.lanrinia;

/**
 * Notified by {@link MatchSession} after the logged-in user has been refreshed from a USER reply.
 */
public interface StateListener {
    /**
     * Runs after the refresh, so the listener sees the new user.
     */
    void onUserUpdated();
}
