// Stand-in for the Spiget API, spigotmc.org and the TaigaCore_API file host (see STANDIN in the README):
// an HTTPS server on 127.0.0.1:443 answering https://<host><path>?<query> with the file
// <folder>/<host><path>?<query>, 404 where there is none. Its self-signed certificate is made with keytool
// and becomes this JVM's trust store; -Djdk.net.hosts.file points the host names at 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FileHost {

	private static final String PASSWORD = "standin";

	private FileHost() {}

	public static HttpsServer start(File folder, File workFolder) throws Exception {
		File keyStore = new File(workFolder, "standin-keystore.p12");
		if (!keyStore.isFile()) {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=standin", "-ext", "SAN=dns:api.spiget.org,dns:spigotmc.org,dns:files.example,dns:localhost",
					"-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
					.inheritIO().start();
			if (keytool.waitFor() != 0)
				throw new IllegalStateException("keytool failed");
		}
		System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", exchange -> {
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String query = exchange.getRequestURI().getRawQuery();
			File file = new File(folder, host + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
