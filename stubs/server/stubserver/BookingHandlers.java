// Backend stand-in (not the real backend): part of the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

/**
 * Request handlers of one area (appointments: pay ways, free employees and times, placing orders).
 */
class BookingHandlers {

	static void register(StubServer s, Data d) {
	}
}
