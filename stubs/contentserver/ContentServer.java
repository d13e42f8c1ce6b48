package contentserver;

import com.gt.youth.service.db.SQL;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.sqlite.SQLiteDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the content server, on this machine: it builds its database from the bundled
 * script and its own newer one, and answers the content version, that database zipped, the image
 * and video files its links name, and crash-report uploads.
 * Run from the project root: mvn -q compile exec:java -Dexec.mainClass=contentserver.ContentServer
 */
public class ContentServer {

	/** The folder of this stand-in, relative to the project root. */
	public static final String HOME = "stubs/contentserver/";

	private final HttpServer mServer;
	private final File mDatabase;
	private final File mReportDir;

	/**
	 * Builds the database from the given SQL scripts, run in order, and listens on the port of the
	 * address "youth.server" (the app's setting, default http://localhost:8086/).
	 */
	public ContentServer(File reportDir, File... scripts) throws Exception {
		mReportDir = reportDir;
		mDatabase = File.createTempFile("content", ".sqlite");
		try (Connection c = open(); Statement st = c.createStatement()) {
			for (File script : scripts) {
				for (String sql : new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8).split(";\\s*\n")) {
					if (sql.trim().length() > 0) {
						st.executeUpdate(sql);
					}
				}
			}
		}
		int port = URI.create(System.getProperty("youth.server", "http://localhost:8086/")).getPort();
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/version", e -> answer(e, 200, readVersion().getBytes(StandardCharsets.UTF_8)));
		mServer.createContext("/database.zip", e -> answer(e, 200, zipDatabase()));
		mServer.createContext("/images/", this::answerFile);
		mServer.createContext("/videos/", this::answerFile);
		mServer.createContext("/report", this::saveReport);
	}

	/** The bundled database with this stand-in's newer content on top. */
	public static ContentServer newest() throws Exception {
		return new ContentServer(new File("target/reports"), new File("src/main/sql/youth.sql"), new File(HOME + "update.sql"));
	}

	public static void main(String[] args) throws Exception {
		newest().start();
		System.out.println("Content server stand-in on " + System.getProperty("youth.server", "http://localhost:8086/"));
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
		mDatabase.delete();
	}

	public File getReportDir() {
		return mReportDir;
	}

	private Connection open() throws Exception {
		SQLiteDataSource ds = new SQLiteDataSource();
		ds.setUrl("jdbc:sqlite:" + mDatabase.getAbsolutePath());
		return ds.getConnection();
	}

	private String readVersion() throws IOException {
		try (Connection c = open(); ResultSet rs = c.createStatement().executeQuery(SQL.SELECT_VERSION)) {
			return rs.next() ? rs.getString(1) : "";
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private byte[] zipDatabase() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("youth.sqlite"));
			Files.copy(mDatabase.toPath(), zip);
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private void answerFile(HttpExchange e) throws IOException {
		File file = new File(HOME + "files", e.getRequestURI().getPath());
		if (file.isFile()) {
			answer(e, 200, Files.readAllBytes(file.toPath()));
		} else {
			answer(e, 404, new byte[0]);
		}
	}

	/** Keeps the file of a multipart upload and answers "successful". */
	private void saveReport(HttpExchange e) throws IOException {
		byte[] body = e.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String contentType = e.getRequestHeaders().getFirst("Content-Type");
		int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
		int nameAt = text.indexOf("filename=\"");
		int start = text.indexOf("\r\n\r\n", nameAt);
		if (boundaryAt < 0 || nameAt < 0 || start < 0) {
			answer(e, 400, "no file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = new File(text.substring(nameAt + 10, text.indexOf('"', nameAt + 10))).getName();
		int end = text.indexOf("\r\n--" + contentType.substring(boundaryAt + 9), start);
		mReportDir.mkdirs();
		try (OutputStream out = Files.newOutputStream(new File(mReportDir, name).toPath())) {
			out.write(body, start + 4, (end < 0 ? body.length : end) - start - 4);
		}
		answer(e, 200, "successful".getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange e, int code, byte[] body) throws IOException {
		try (InputStream in = e.getRequestBody()) {
			in.readAllBytes();
		}
		e.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(body);
		}
	}
}
