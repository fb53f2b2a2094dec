// Backend stand-in (not the real backend): part of the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

import com.mq.db.module.BusinessEntity;

/**
 * Answers one request. Registered on the server by code, or by code and method; it runs on the server's single handler
 * thread, so it may read and change {@link Data} freely. A null result sends no reply.
 */
public interface Handler {

	BusinessEntity handle(BusinessEntity req);
}
