/*
 * Stand-in for the company server and the router service (test and development use only).
 * Serves the company server under /ws and the router service under /router on 127.0.0.1, with
 * rows loaded from stubs/server/seed-data.xml each time it starts.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public final class StandInServer {

	/** The seed data file, relative to the project's base directory. */
	static final String SEED = "stubs/server/seed-data.xml";

	private final HttpServer http;
	private final ExecutorService pool;
	final Store store;
	private volatile boolean log;

	private StandInServer(HttpServer http, ExecutorService pool, Store store) {
		this.http = http;
		this.pool = pool;
		this.store = store;
	}

	/** Starts on the port (0 = any free port) of 127.0.0.1 with the seed data loaded anew. */
	public static StandInServer start(int port) throws IOException {
		Store store = new Store();
		store.load(seedFile());
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		StandInServer server = new StandInServer(http, pool, store);
		http.createContext("/ws", new CompanyServer(server, store));
		http.createContext("/router", new RouterService(server, store));
		http.setExecutor(pool);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The company server (the app's url setting). */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/ws";
	}

	/** The router service (the app's ws_url setting). */
	public String routerUrl() {
		return "http://127.0.0.1:" + port() + "/router";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	void log(Http h) {
		if (log) {
			System.err.println(h);
		}
	}

	/**
	 * The seed file: the system property standin.seed when set, else stubs/server/seed-data.xml
	 * under the first of these that has it: the system property basedir (set by Maven), the
	 * working directory, and the directories above this class's code location.
	 */
	static Path seedFile() throws IOException {
		String explicit = System.getProperty("standin.seed");
		if (explicit != null && !explicit.isEmpty()) {
			return Paths.get(explicit);
		}
		List<Path> bases = new ArrayList<>();
		if (System.getProperty("basedir") != null) {
			bases.add(Paths.get(System.getProperty("basedir")));
		}
		bases.add(Paths.get(System.getProperty("user.dir")));
		try {
			Path p = Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; p != null; p = p.getParent()) {
				bases.add(p);
			}
		} catch (URISyntaxException | RuntimeException e) {
			// no code location: the other places remain
		}
		for (Path base : bases) {
			Path seed = base.resolve(SEED.replace('/', File.separatorChar));
			if (Files.isRegularFile(seed)) {
				return seed;
			}
		}
		throw new IOException("Seed data " + SEED + " not found; set -Dstandin.seed=<path>.");
	}

	/** Starts on args[0] or 8080, prints both URLs and runs until killed. */
	public static void main(String[] args) throws Exception {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.log = true;
		System.out.println("Company server: " + server.baseUrl());
		System.out.println("Router service: " + server.routerUrl());
		Thread.currentThread().join();
	}
}
