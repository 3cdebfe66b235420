package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the operator's web service ExpressCfg.aspx (and the account pages of its web site),
 * which cannot be had: plain HTTP on loopback. It answers the GET that MyProfileAccount's
 * addRequestParams builds (UserName, Password, authcode, xmlver, ANI, op) from the shared accounts
 * file, read at every request: op=profile gives the account's profile (access numbers
 * "&lt;user&gt;.access" and their PINs "&lt;user&gt;.pins", both comma-separated, tip "&lt;user&gt;.tip",
 * the switch and top-up addresses this stand-in was started with, and its own /Mobile/ pages as
 * the top-up and account links); op=balance gives "&lt;user&gt;.balance". Each reply carries
 * ERROR/ERROR_CODE 0, or a non-zero code and an ERROR_TEXT. Alone:
 * java -cp target/test-classes standin.WebService [port] [--accounts file] [--switch host:port] [--topup host:port]
 */
public final class WebService {
	final HttpServer server;
	final String accounts;
	final String switchAddress;
	final String topupAddress;

	private WebService(int port, String accounts, String switchAddress, String topupAddress) throws IOException {
		this.accounts = accounts;
		this.switchAddress = switchAddress;
		this.topupAddress = topupAddress;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		System.out.println("WebService: listening on " + url());
	}

	/** Starts the service on a loopback port (0 = any free one). */
	public static WebService start(int port, String accounts, String switchAddress, String topupAddress) throws IOException {
		return new WebService(port, accounts, switchAddress, topupAddress);
	}

	/** The service's address, the value for the app's web_service_url. */
	public String url() {
		return base() + "/WebServices/ExpressCfg.aspx";
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.putIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(accounts)) {
			p.load(in);
		}
		String user = query.getOrDefault("UserName", "");
		String op = query.get("op");
		String reply;
		if (exchange.getRequestURI().getPath().startsWith("/Mobile/")) {
			reply = "<html><body><h1>" + esc(exchange.getRequestURI().getPath()) + "</h1><p>Account " + esc(user)
					+ ", balance " + esc(p.getProperty(user + ".balance", "0")) + "</p></body></html>";
		} else if (p.getProperty(user + ".password") == null || !p.getProperty(user + ".password").equals(query.get("Password"))) {
			reply = error(1, "Invalid user name or password");
		} else if ("profile".equals(op)) {
			StringBuilder xml = new StringBuilder("<ExpressCfg>").append(error(0, "OK"));
			String[] sw = switchAddress.split(":"), top = topupAddress.split(":");
			xml.append(element("SwitchIP", sw[0])).append(element("SwitchPort", sw[1]));
			xml.append(element("TopupIP", top[0])).append(element("TopupPort", top[1]));
			xml.append(element("Tip", p.getProperty(user + ".tip", "")));
			for (String access : p.getProperty(user + ".access", "").split(","))
				if (access.trim().length() > 0)
					xml.append(element("LanAccess", access.trim()));
			for (String pin : p.getProperty(user + ".pins", "").split(","))
				if (pin.trim().length() > 0)
					xml.append(element("PinKey", pin.trim()));
			xml.append(element("CheckUpdate", base() + "/Mobile/Topup.aspx?UserName=" + user));
			xml.append(element("MyAccount", base() + "/Mobile/MyAccount.aspx?UserName=" + user));
			reply = xml.append("</ExpressCfg>").toString();
		} else if ("balance".equals(op)) {
			reply = "<ExpressCfg>" + error(0, "OK") + element("Balance", p.getProperty(user + ".balance", "0")) + "</ExpressCfg>";
		} else {
			reply = error(2, "Unknown op " + op);
		}
		System.out.println("WebService: " + exchange.getRequestURI().getPath() + " op=" + op + " user=" + user + " -> " + reply);
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.startsWith("<html>") ? "text/html; charset=utf-8" : "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String error(int code, String text) {
		return "<ERROR>" + element("ERROR_CODE", String.valueOf(code)) + element("ERROR_TEXT", text) + "</ERROR>";
	}

	private static String element(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		int port = 8080;
		String accounts = "stubs/accounts.properties", switchAddress = "127.0.0.1:5060", topupAddress = "127.0.0.1:5070";
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--accounts"))
				accounts = args[++i];
			else if (args[i].equals("--switch"))
				switchAddress = args[++i];
			else if (args[i].equals("--topup"))
				topupAddress = args[++i];
			else
				port = Integer.parseInt(args[i]);
		}
		start(port, accounts, switchAddress, topupAddress);
	}
}
