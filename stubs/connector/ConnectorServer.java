/*
 * Stand-in for the connector server that iOConnector talks to, which can't be had here. JDK only.
 * It speaks iOConnector's protocol over TCP (on the loopback address): it serves the data sets
 * queued in its folder (import) and stores what the app sends (export).
 *
 * Start: java -cp target/classes connector.ConnectorServer <port> <folder>
 * The folder:
 *   import/<tid>.txt  one queued transaction each (tid: a number), served in tid order: its
 *                     sections as iOConnector reads them ("name;rows;cols;" then the column names,
 *                     then the values, each followed by ";"; line breaks are ignored). Renamed to
 *                     <tid>.done once the app has acknowledged it.
 *   images/<name>     the files that a "productimages;N;name1;...;nameN;" section names.
 *   export/           what the app sends: <n>.txt (the data, unzipped) and images/<name>.
 *   devices.txt       optional: the ANDROID_IDs allowed, one a line (others get 101).
 *   release.txt       optional: the DBVERSION release accepted (others get 107).
 */
package connector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ConnectorServer implements Runnable {

	final File folder;
	final ServerSocket server;

	public ConnectorServer(int port, File folder) throws IOException {
		this.folder = folder;
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		ConnectorServer s = new ConnectorServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Connector stand-in on port " + s.getPort() + ", folder " + s.folder);
		s.run();
	}

	/** Starts serving on a daemon thread (for tests). */
	public ConnectorServer start() {
		Thread t = new Thread(this, "connector");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	/** One connection at a time, as the app makes them. */
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(30000);
				serve(s.getInputStream(), s.getOutputStream());
			} catch (Exception e) {
				if (!server.isClosed())
					System.err.println("connector: " + e);
			}
		}
	}

	/** "<ANDROID_ID>;<type>;<salespersonid>;<release>;<app id>": type 1 import, 3 export. */
	void serve(InputStream in, OutputStream out) throws IOException {
		String[] hello = text(in).split(";");
		if (!allowed("devices.txt", hello[0]))
			send(out, "101");
		else if (!allowed("release.txt", hello[3]))
			send(out, "107");
		else if (hello[1].equals("1"))
			serveImport(in, out);
		else if (hello[1].equals("3"))
			receiveExport(in, out);
	}

	void serveImport(InputStream in, OutputStream out) throws IOException {
		File[] queued = new File(folder, "import").listFiles((d, n) -> n.matches("\\d+\\.txt"));
		if (queued == null)
			queued = new File[0];
		Arrays.sort(queued, Comparator.comparingLong(f -> Long.parseLong(f.getName().replace(".txt", ""))));
		for (File f : queued) {
			String tid = f.getName().replace(".txt", "");
			String data = tid + ";" + new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replaceAll("[\r\n]", "");
			List<File> images = new ArrayList<>();
			for (String name : imageNames(data, false))
				images.add(new File(folder, "images/" + name));
			if (images.stream().anyMatch(i -> !i.isFile())) {
				System.err.println("connector: " + f + " names an image that images/ lacks; not served");
				continue;
			}
			String ack = blob(in, out, gzip(data.getBytes(StandardCharsets.UTF_8)));
			for (File image : images)
				if (ack.equals(tid + ";200"))
					ack = blob(in, out, Files.readAllBytes(image.toPath()));
			if (!ack.equals(tid))
				throw new IOException("transaction " + tid + " not acknowledged: " + ack);
			f.renameTo(new File(f.getParentFile(), tid + ".done"));
		}
		send(out, "102");
		text(in); // the app closes
	}

	void receiveExport(InputStream in, OutputStream out) throws IOException {
		File dir = new File(folder, "export");
		File imgDir = new File(dir, "images");
		if (!imgDir.isDirectory() && !imgDir.mkdirs()) {
			send(out, "106");
			return;
		}
		send(out, "108");
		String length = text(in);
		if (length.isEmpty())
			return; // the app has nothing to send
		String data = new String(gunzip(receive(in, out, length)), StandardCharsets.UTF_8);
		File file = new File(dir, (dir.list((d, n) -> n.endsWith(".txt")).length + 1) + ".txt");
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		for (String name : imageNames(data, true)) {
			send(out, "201");
			Files.write(new File(imgDir, new File(name).getName()).toPath(), receive(in, out, text(in)));
		}
		send(out, "103");
	}

	/**
	 * The names of a productimages section: N names on import; on export the app sends the
	 * number of products as N and the names up to "**********".
	 */
	static List<String> imageNames(String data, boolean export) {
		List<String> names = new ArrayList<>();
		List<String> items = Arrays.asList(data.split(";", -1));
		int at = items.indexOf("productimages");
		if (at < 0)
			return names;
		int n = export ? items.size() : Integer.parseInt(items.get(at + 1));
		for (int i = at + 2; i < Math.min(items.size(), at + 2 + n) && !items.get(i).startsWith("**********"); i++)
			names.add(items.get(i));
		return names;
	}

	/** Sends a blob: its length, the app answers 560, then the bytes; returns the app's answer. */
	static String blob(InputStream in, OutputStream out, byte[] data) throws IOException {
		send(out, String.valueOf(data.length));
		if (!text(in).equals("560"))
			throw new IOException("blob refused");
		out.write(data);
		out.flush();
		return text(in);
	}

	/** Receives a blob that the app announced with its length: answers 209, reads the bytes. */
	static byte[] receive(InputStream in, OutputStream out, String length) throws IOException {
		byte[] data = new byte[Integer.parseInt(length)];
		send(out, "209");
		new DataInputStream(in).readFully(data);
		return data;
	}

	/** One message of text ("" once the app has closed). */
	static String text(InputStream in) throws IOException {
		byte[] buffer = new byte[1024];
		int len = in.read(buffer);
		return len < 0 ? "" : new String(buffer, 0, len, StandardCharsets.US_ASCII).trim();
	}

	static void send(OutputStream out, String message) throws IOException {
		out.write(message.getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	boolean allowed(String list, String value) throws IOException {
		File f = new File(folder, list);
		return !f.isFile() || Files.readAllLines(f.toPath()).stream().anyMatch(l -> l.trim().equals(value));
	}

	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(data);
		}
		return bytes.toByteArray();
	}

	static byte[] gunzip(byte[] data) throws IOException {
		try (InputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return gz.readAllBytes();
		}
	}
}
