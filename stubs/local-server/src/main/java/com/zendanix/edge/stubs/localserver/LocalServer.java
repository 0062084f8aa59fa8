/*
 * Local stand-in for the remote sign-in gateway and services that the program calls (017_platform
 * sign-in and profile services). A plain Java program on the JDK's HTTP server, bound to
 * 127.0.0.1 only; it answers from the request and its users file, and prints one line per
 * request it received.
 *
 * Paths:
 *   {gw}/v1/auth/token                    POST  token service (password step, MFA step)
 *   {gw}/v1/profile/userattributes        GET   user attributes (UserAttributesResponse XML)
 *   {gw}/v1/security/capabilities[/PCC]   GET   capabilities (of a PCC, or of the user by athtoken)
 *   {gw}/v1/security/pccbranches/PCC      GET   PCC branches
 *   {gw}/v1/security/redappswhitelist     GET   app white list (JSON)
 *   /ws/profile/extdata/PCC/AGENT         GET   extended profile data
 *   /password/PCC/AGENT                   POST  password change (empty path segments are ignored)
 *   /provisioning/...                     provisioning server: plan, blueprint, p2 artifacts
 *                                         (ProvisioningService says which)
 *   /usg                                  POST  USG SOAP gateway (UsgGateway)
 *   /privacy-policy                       GET   privacy-policy page (PrivacyPolicyPage)
 *   /downloads/...                        files of the pre-download job (DownloadService says which)
 *   /ws/sso/generate                      POST  SSO assertion (CfServices)
 *   /rest2sg/...                          any   REST2SG calls (CfServices)
 *   /webapps/APP/FILE                     GET   a page of a red app's web app (WebApps)
 * where {gw} is /gateway or, for the fallback gateway, /gateway-fallback. The conf keys of the
 * sso bundle that point here: gateway.url = http://127.0.0.1:<port>/gateway, fallback.gateway.url
 * = http://127.0.0.1:<port>/gateway-fallback, auth.token.selector = /v1/auth, auth.token.service =
 * /token, userattributes.selector = /v1/profile, userattributes.service = /userattributes,
 * usercapabilities|pccbranches|redappswhitelist.selector = /v1/security, .service =
 * /capabilities|/pccbranches|/redappswhitelist, password.reset.url = http://127.0.0.1:<port>/password,
 * wamCookie = WAMSESSION; global webServices = http://127.0.0.1:<port>/ws; usg bundle: url =
 * http://127.0.0.1:<port>/usg; rest2sg bundle: rest2sg.service.url = http://127.0.0.1:<port>/rest2sg.
 */
package com.zendanix.edge.stubs.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in: {@code java -jar local-server.jar <port> [<port>...] [users.properties]}.
 * All ports are served from one shared state (users, tokens, sessions). Port 0 takes a free port;
 * a line {@code listening on 127.0.0.1:<port>} per port tells which, once it is ready.
 */
public final class LocalServer {

	static final List<String> GATEWAY_PREFIXES = List.of("gateway", "gateway-fallback");

	private final List<HttpServer> servers = new ArrayList<>();
	private final ExecutorService executor;
	private final SignInGateway gateway;
	private final ProfileServices profiles;
	private final ProvisioningService provisioning;
	private final UsgGateway usg;
	private final DownloadService downloads = new DownloadService();
	private final CfServices cfServices;
	private final WebApps webApps = new WebApps();
	private final PrintStream log;

	private LocalServer(UserData data, PrintStream log) {
		this.log = log;
		this.gateway = new SignInGateway(data);
		this.profiles = new ProfileServices(data, gateway);
		this.provisioning = new ProvisioningService(gateway);
		this.usg = new UsgGateway(gateway);
		this.cfServices = new CfServices(gateway);
		this.executor = Executors.newFixedThreadPool(4);
	}

	public static void main(String[] args) throws IOException {
		List<Integer> ports = new ArrayList<>();
		List<String> files = new ArrayList<>();
		for (String arg : args) {
			if (arg.matches("\\d+")) {
				ports.add(Integer.valueOf(arg));
			} else {
				files.add(arg);
			}
		}
		if (ports.isEmpty() || files.size() > 1) {
			System.err.println("usage: java -jar local-server.jar <port> [<port>...] [users.properties]");
			System.exit(2);
		}
		UserData data = files.isEmpty() ? UserData.loadDefault() : UserData.load(Path.of(files.get(0)));
		LocalServer server = start(data, System.out, ports.stream().mapToInt(Integer::intValue).toArray());
		for (int port : server.ports()) {
			System.out.println("listening on 127.0.0.1:" + port);
		}
		System.out.flush();
	}

	/** Binds 127.0.0.1:port (0 = a free port) and starts answering; request lines go to log. */
	public static LocalServer start(int port, UserData data, PrintStream log) throws IOException {
		return start(data, log, port);
	}

	/** Binds 127.0.0.1 on each port and answers on all of them from one shared state. */
	public static LocalServer start(UserData data, PrintStream log, int... ports) throws IOException {
		LocalServer localServer = new LocalServer(data, log);
		try {
			for (int port : ports) {
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
				server.setExecutor(localServer.executor);
				server.createContext("/", localServer::handle);
				localServer.servers.add(server);
			}
		} catch (IOException e) {
			localServer.stop();
			throw e;
		}
		localServer.servers.forEach(HttpServer::start);
		return localServer;
	}

	/** The port of the first (or only) binding. */
	public int port() {
		return ports().get(0);
	}

	/** The bound ports, in the order given. */
	public List<Integer> ports() {
		return servers.stream().map(server -> server.getAddress().getPort()).toList();
	}

	public void stop() {
		servers.forEach(server -> server.stop(0));
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		try {
			reply = route(Request.read(exchange));
		} catch (RuntimeException e) {
			reply = Reply.error(500, "INTERNAL_SERVER_ERROR", "internal error").note("INTERNAL_SERVER_ERROR " + e);
		}
		byte[] body = reply.data != null ? reply.data : reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.contentType + (reply.data != null ? "" : "; charset=UTF-8"));
		reply.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
		exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		synchronized (log) {
			log.println("request " + method + " " + path + " -> " + reply.status + " " + reply.note);
			log.flush();
		}
	}

	private Reply route(Request request) {
		List<String> segments = Arrays.stream(request.path.split("/")).filter(s -> !s.isEmpty()).toList();
		if (segments.isEmpty()) {
			return Reply.notFound(request.path);
		}
		String first = segments.get(0);
		if (GATEWAY_PREFIXES.contains(first)) {
			return routeGateway(request, segments.subList(1, segments.size()));
		}
		if ("ws".equals(first) && segments.size() == 5 && segments.get(1).equals("profile")
				&& segments.get(2).equals("extdata")) {
			return get(request) ? profiles.extendedProfileData(request, segments.get(3), segments.get(4))
					: Reply.methodNotAllowed();
		}
		if (ProvisioningService.PREFIX.equals(first)) {
			return provisioning.route(request, segments.subList(1, segments.size()));
		}
		if ("usg".equals(first) && segments.size() == 1) {
			return post(request) ? usg.call(request) : Reply.methodNotAllowed();
		}
		if ("privacy-policy".equals(first) && segments.size() == 1) {
			return get(request) ? PrivacyPolicyPage.page() : Reply.methodNotAllowed();
		}
		if (DownloadService.PREFIX.equals(first)) {
			return downloads.route(request, segments.subList(1, segments.size()));
		}
		if ("ws".equals(first) && segments.equals(List.of("ws", "sso", "generate"))) {
			return post(request) ? cfServices.ssoAssertion(request) : Reply.methodNotAllowed();
		}
		if ("rest2sg".equals(first)) {
			return cfServices.rest2Sg(request, segments.subList(1, segments.size()));
		}
		if ("webapps".equals(first)) {
			return get(request) ? webApps.page(request, segments.subList(1, segments.size())) : Reply.methodNotAllowed();
		}
		if ("password".equals(first) && segments.size() == 3) {
			return post(request) ? gateway.changePassword(request, segments.get(1), segments.get(2))
					: Reply.methodNotAllowed();
		}
		return Reply.notFound(request.path);
	}

	private Reply routeGateway(Request request, List<String> service) {
		String path = String.join("/", service.subList(0, Math.min(3, service.size())));
		List<String> rest = service.subList(Math.min(3, service.size()), service.size());
		switch (path) {
		case "v1/auth/token":
			if (!rest.isEmpty()) {
				break;
			}
			return post(request) ? gateway.token(request) : Reply.methodNotAllowed();
		case "v1/profile/userattributes":
			if (!rest.isEmpty()) {
				break;
			}
			return get(request) ? gateway.userAttributes(request) : Reply.methodNotAllowed();
		case "v1/security/capabilities":
			if (rest.size() > 1) {
				break;
			}
			return get(request) ? profiles.capabilities(request, rest.isEmpty() ? null : rest.get(0))
					: Reply.methodNotAllowed();
		case "v1/security/pccbranches":
			if (rest.size() != 1) {
				break;
			}
			return get(request) ? profiles.pccBranches(request, rest.get(0)) : Reply.methodNotAllowed();
		case "v1/security/redappswhitelist":
			if (!rest.isEmpty()) {
				break;
			}
			return get(request) ? profiles.redAppsWhiteList(request) : Reply.methodNotAllowed();
		default:
			break;
		}
		return Reply.notFound(request.path);
	}

	private static boolean get(Request request) {
		return "GET".equals(request.method);
	}

	private static boolean post(Request request) {
		return "POST".equals(request.method);
	}
}
