/*
 * Starts the two stand-ins for the outside services of the Android app, in this process, on
 * 127.0.0.1: the game server (stubs.server.GameServer, TCP) and the web API (stubs.web.WebApi,
 * HTTP), sharing one data store (accounts, finished games) read from a data folder. Starting
 * them clears the billing stand-in (billing.BillingService), so a purchase is set by a test's own call only.
 */
package stubs;

import java.io.IOException;
import java.nio.file.Path;

import billing.BillingService;
import stubs.server.GameServer;
import stubs.server.Store;
import stubs.web.WebApi;

public final class StandIns {
	public final Store store;
	public final GameServer gameServer;
	public final WebApi webApi;

	private StandIns(Store store, GameServer gameServer, WebApi webApi) {
		this.store = store;
		this.gameServer = gameServer;
		this.webApi = webApi;
	}

	/** Port 0 picks a free port (see gameServer.port(), webApi.port()). */
	public static StandIns start(int tcpPort, int httpPort, Path dataDir) throws IOException {
		BillingService.clear();
		Store store = new Store(dataDir);
		GameServer gameServer = new GameServer(store, tcpPort);
		try {
			return new StandIns(store, gameServer, new WebApi(store, httpPort));
		} catch (IOException | RuntimeException e) {
			gameServer.stop();
			throw e;
		}
	}

	public void stop() {
		webApi.stop();
		gameServer.stop();
	}
}
