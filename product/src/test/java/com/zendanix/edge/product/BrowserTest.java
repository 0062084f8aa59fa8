package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The embedded browser (041 on the SWT Browser) in the assembled program under the test's X display: the boot-check
 * bundle's BrowserCheckStartup opens the local server's example web app page by the browser command, reads what the
 * page's scripts got back from the program and drives the navigation, clipboard and Window menu commands.
 */
class BrowserTest {

	/** A framework answer without payload or errors, as the page gets it. */
	private static final String SUCCESS = "{\"com.zendanix.edge.cf.core.registry.service.ClientResponse\":{\"success\":true,"
			+ "\"errors\":[{\"@class\":\"list\"}]}}";

	@AutoClose
	private final Program program;

	@BeforeAll
	static void needsADisplay() {
		assumeTrue(System.getenv("DISPLAY") != null, "no X display: run maven under xvfb-run");
	}

	BrowserTest() throws Exception {
		program = new Program().serve(true);
	}

	@Test
	void opensTheWebAppPageAndItsCallsAndCommandsAct() throws Exception {
		String page = "http://127.0.0.1:" + program.gatewayPort + "/webapps/example/index.html";
		String second = page.replace("index.html", "page2.html");
		String console = run("-Dbootcheck.browser=" + page);

		for (String line : new String[] { "browser window menu before: [Emulator]",
				"browser page: " + page + " Example Web App",
				"browser callOSGIService: {\"list\":[{\"com.zendanix.edge.platform.core.editor.services.EditorInfo\":["
						+ "{\"editorId\":\"com.zendanix.edge.emulator.editor\",\"name\":\"Emulator\"},"
						+ "{\"editorId\":\"com.zendanix.redapp.example.hello.webapp\",\"name\":\"Example Web App\"}]}]}",
				"browser refused: Service com.zendanix.edge.platform.core.config.IConfigService cannot be called from JS.",
				"browser sso: {\"com.zendanix.edge.cf.core.registry.service.ClientResponse\":{\"payload\":{\"@class\":"
						+ "\"com.zendanix.edge.cf.sso.data.SsoResponse\",\"assertion\":",
				"<serviceProviderId>EXAMPLE_SP<\\/serviceProviderId><redappId>com.zendanix.edge.platform.optional.browser"
						+ "<\\/redappId><agentId>7301<\\/agentId><pcc>K9TQ<\\/pcc>",
				"browser showInEmu: " + SUCCESS, "browser unlock: " + SUCCESS, "browser greet: " + SUCCESS,
				"<PingRS xmlns=\\\"http://example.org/ping\\\"><Msg>hi<\\/Msg><\\/PingRS>\"}},\"success\":true",
				"browser swsEmpty: {\"com.zendanix.edge.cf.core.registry.service.ClientResponse\":{\"success\":false,"
						+ "\"errors\":[{\"@class\":\"list\",\"com.zendanix.edge.cf.model.element.error.Error\":{\"code\":\"SWS004\"",
				"browser link: " + second, "browser back: " + page, "browser forward: " + second,
				"browser home: " + page, "browser refresh: " + page, "browser copy: page text on the clipboard",
				"browser paste: clipboard text in the page's field",
				"browser window menu: [Emulator, Example Web App, Second Page]", "browser window menu chose: Example Web App",
				"browser view: " + second, "browser editor assistant: com.zendanix.edge.bootcheck.view",
				"browser view closed, icon released: true", "workbench closed: true" }) {
			assertTrue(console.contains(line.startsWith("<") ? line : "bootcheck: " + line), line + " missing in:\n" + console);
		}
		// SrwApi (043) answers with the host stand-in's answer and refuses a second requestor the held lock
		for (String line : new String[] {
				"srwapi: host {\"response\":{\"payload\":{\"@class\":\"com.zendanix.edge.cf.host.data.ExtendedHostResponse\","
						+ "\"text\":\"K9TQ.7301 SIGNED IN\"",
				"srwapi: lock {\"response\":{\"payload\":{\"@class\":\"com.zendanix.edge.cf.host.data.LockResponse\",\"lockId\":",
				"srwapi: held lock {\"response\":{\"success\":false,\"errors\":[{\"@class\":\"list\",\"error\":{\"code\":"
						+ "\"HOST104\"",
				"srwapi: unlock {\"response\":{\"success\":true" }) {
			assertTrue(console.contains("bootcheck: browser " + line), line + " missing in:\n" + console);
		}
		// the SWT browser box (042) shows the privacy-policy notice (051) on a first navigation outside the white list
		assertTrue(console.contains("bootcheck: browser privacy notice: Privacy Policy | You are leaving the application for "
				+ "127.0.0.2"), console);
		// the web editor (054, on the commercial component's stand-in) ends at the licence check
		String webEditor = console.lines().filter(l -> l.startsWith("bootcheck: browser web editor: ")).findFirst()
				.orElse(console);
		assertTrue(webEditor.contains("Can not find license file."), webEditor);
		assertTrue(program.requests().contains("request GET /webapps/example/page2.html -> 200"), program.requests());
		assertTrue(program.requests().contains("request POST /ws/sso/generate -> 200 sso EXAMPLE_SP K9TQ/7301"),
				program.requests());
	}

	/** Signs in with a gateway token, the connection settings stored (no wizard), the program as edge.sh runs it. */
	private String run(String... arguments) throws Exception {
		Path workspace = Files.createTempDirectory("edge-browser");
		Path settings = Files.createDirectories(workspace.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings"));
		Files.writeString(settings.resolve("com.zendanix.edge.platform.optional.gdscon.sabre.settings.prefs"),
				"__conn_type=__conn_type_sslvpn\n__ta_type=__fixed_ta\n__lniata=A1B2C3\n");
		String[] all = new String[arguments.length + 3];
		all[0] = "-Dslap_enabled=false";
		all[1] = "--add-opens=java.base/sun.net.www.protocol.http=ALL-UNNAMED";
		all[2] = "--edge.atk=" + AppStartTest.gatewayToken(program.gatewayPort, "7301", "K9TQ", "tulip42a");
		System.arraycopy(arguments, 0, all, 3, arguments.length);
		String console = program.run(workspace, all);
		assertFalse(console.contains("!ENTRY"), console);
		return console;
	}
}
