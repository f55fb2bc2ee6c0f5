package storelookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the store lookup service that UpdateAlertTask asks: an HTTP server on 127.0.0.1
 * holding one app's listing. For that package, /api/market?app=PACKAGE answers the JSON that the
 * task reads, {"version": ..., "dialog": {"wbody": ...}}; for any other, 404.
 */
public class StoreLookupServer
{
	private final HttpServer server;

	public StoreLookupServer(final String packageName, String version, String whatsNew) throws IOException
	{
		Map<String, Object> dialog = new HashMap<String, Object>();
		dialog.put("wbody", whatsNew);
		Map<String, Object> listing = new HashMap<String, Object>();
		listing.put("version", version);
		listing.put("dialog", dialog);
		final byte[] body = new JSONObject(listing).toString().getBytes(StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/market", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				boolean known = ("app=" + packageName).equals(exchange.getRequestURI().getQuery());
				exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
				try (OutputStream out = exchange.getResponseBody())
				{
					if (known)
					{
						out.write(body);
					}
				}
			}
		});
		server.start();
	}

	/** The address to point UpdateAlertTask.lookupUrl at. */
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/market?app=";
	}

	public void stop()
	{
		server.stop(0);
	}
}
