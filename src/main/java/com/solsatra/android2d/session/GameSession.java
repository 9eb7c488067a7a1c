package com.solsatra.android2d.session;

import com.solsatra.android.GAND.GloftTCMF.GameEngine;

/**
 * Provides game session management
 */
public final class GameSession extends SessionBase {
	/**
	 * This stays null until create runs, so every static call below except getInstance throws
	 * NullPointerException before then.
	 */
	private static GameEngine service = null;
	private static GameSession instance = null;

    // protected constructor, users must get instance by call to static create
	protected GameSession() {
	}
	
	
	/**
	 * sends events to the service, always under the fixed event id 51909
	 */
	public static void dispatch(int event, Object[] args) {
        service.dispatch(51909, args);
	}
	
	/**
	 * sends set of strings to the service
	 */
	public static void dispatchStrings(int event, String[] event_args) {
		service.dispatchStrings(event, event_args);
	}

	/**
	 * Provides instance of the service
	 * @param mainClassName
	 * @return the single GameSession instance
	 */
	public static GameSession create(
			final String mainClassName,
			final String BNG_def,
			final String DL_URL,
			final String notif_id) {
		// Only the first call builds the service. The arguments of later calls are ignored and the
		// same instance is returned.
		if (instance == null) {
			instance = new GameSession();
			service = GameEngine.create(
					mainClassName,
					BNG_def,
					DL_URL,
					notif_id);
		}
		return instance;
	}

	/**
	 * Starts the service
	 */
	public static void start() {
	    service.start();
	}

	/**
     * Pause the service
     */
    public static void pause() {
        service.pause();
    }

	/**
	 * Ends the session and stops the service's sending
	 */
	public static void stop() {
		service.stop();
	}

	/**
	 * Resume paused service
	 */
	public static void resume() {
		service.resume();
	}

	/**
	 * @return Service state
	 */
	public static int getState() {
	    return service.getState();
	}

	/**
	 * @return instance of the GameSession
	 */
	public static GameSession getInstance() {
		return instance;
	}

	/**
	 * Provides time left for current session
	 * @return minutes left for session
	 */
	public static long getTimeoutMinutes() {
        // Rounds up to whole minutes: 61 seconds gives 2, 60 gives 1, and 0 gives 0.
        return (long)Math.ceil(service.secondsLeft / 60.0f);
	}

	public static long getDeadline() {
        return service.deadline;
	}

	/**
	 * @return when the current session started (Unix seconds)
	 */
	public static long getSessionStartTime() {
		return service.sessionStart;
	}

	/**
	 * @return seconds played in the current session
	 */
	public static long getTotalPlayTime() {
		return service.playSeconds();
	}
}
