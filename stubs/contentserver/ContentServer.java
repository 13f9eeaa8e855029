// Stands in for the game's content server: serves a sample catalogue (version and detail JSON,
// per-song images, sample audio, charts and video) made at start, with Content-Length and byte ranges.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ContentServer {
	static final String FILES = "http://files.example/", BACKUP = "http://backup.example/";
	/** Songs mv0..mv15: season 0 holds mv0..mv7, season 1 holds mv8..mv15. */
	static final int SONGS = 16, PER_SEASON = 8;
	/** Chart timing: 240 BPM (250 ms a beat), first beat at 2000 ms, 208 beats, then the end marker. */
	static final int BEATS = 208, STEP = 250, START = 2000;
	static final int VIDEO_SIZE = 10000000;

	private final HttpServer server;
	private final ExecutorService pool;
	private final File root;
	private final boolean temp;

	/** args: [port (default 80)] [content dir (default a temp dir, removed at exit)] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		final ContentServer s = start(port, args.length > 1 ? new File(args[1]) : null);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("Content server on 127.0.0.1:" + port + ", serving " + s.root());
	}

	/** Builds the sample content into dir (a new temp dir when null) and serves it on 127.0.0.1:port. */
	public static ContentServer start(int port, File dir) throws IOException {
		File root = dir != null ? dir : Files.createTempDirectory("content").toFile();
		build(root);
		return new ContentServer(port, root, dir == null);
	}

	private ContentServer(int port, File root, boolean temp) throws IOException {
		this.root = root;
		this.temp = temp;
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		// a thread per exchange: the code opens a full GET of mv.km only to read its length
		server.setExecutor(pool);
		server.start();
	}

	/** The served folder; a test may replace a file in it to make a download fail its MD5 check. */
	public File root() {
		return root;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		if (temp) {
			try {
				Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			File f = new File(root, path);
			if (path.contains("..") || !f.isFile()) {
				send(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			long len = f.length(), from = 0, to = len - 1;
			int code = 200;
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && range.startsWith("bytes=")) {
				// "bytes=N-" or "bytes=N-M"; an end past the file is cut to its last byte
				String[] r = range.substring(6).split("-", -1);
				from = Long.parseLong(r[0].trim());
				if (r.length > 1 && !r[1].trim().isEmpty()) {
					to = Math.min(Long.parseLong(r[1].trim()), len - 1);
				}
				if (from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
					send(ex, 416, new byte[0]);
					return;
				}
				code = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
			}
			long count = to - from + 1;
			ex.sendResponseHeaders(code, count > 0 ? count : -1);
			try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
				in.seek(from);
				byte[] buf = new byte[65536];
				int n;
				while (count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0) {
					out.write(buf, 0, n);
					count -= n;
				}
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
		ex.getResponseBody().write(body);
	}

	// ---- sample content ----

	private static void build(File root) throws IOException {
		StringBuilder detail = new StringBuilder("{\"data\":{\"season\":[");
		for (int n = 0; n < SONGS; n++) {
			int season = n / PER_SEASON;
			File d = new File(root, "mv" + n);
			d.mkdirs();
			if (n % PER_SEASON == 0) {
				detail.append(n == 0 ? "" : "]},").append("{\"music\":[");
			} else {
				detail.append(',');
			}
			detail.append("{\"name\":\"Sample Song ").append(n + 1)
					.append("\",\"information\":\"Sample song ").append(n + 1).append(" of season ").append(season)
					.append(", 240 BPM.\",\"easy\":\"").append(1 + n % 3).append("\",\"normal\":\"").append(4 + n % 3)
					.append("\",\"hard\":\"").append(7 + n % 2).append("\",\"normal_id\":\"board_mv").append(n)
					.append("_normal\",\"hard_id\":\"board_mv").append(n).append("_hard\"");
			for (String mode : new String[] { "easy", "normal", "hard" }) {
				md5(detail, mode + "_xml_md5", write(new File(d, mode + ".btm"), chart(n, mode)));
			}
			md5(detail, "mv_md5", video(new File(d, "mv.km"), n));
			md5(detail, "icon_md5", write(new File(d, "icon.kg"), png(300, 180, n)));
			md5(detail, "background_md5", write(new File(d, "background.kg"), png(512, 256, n)));
			md5(detail, "sample_md5", write(new File(d, "sample.ks"), wav(n)));
			detail.append('}');
		}
		detail.append("]}]}}");
		write(new File(root, "detail.json"), detail.toString().getBytes(StandardCharsets.UTF_8));
		String hosts = "[\"" + FILES + "\",\"" + BACKUP + "\"]";
		byte[] version = ("{\"data\":{\"version\":\"16\",\"newseason\":\"false\",\"detail\":\"" + FILES
				+ "detail.json\",\"host\":" + hosts + ",\"freehost\":" + hosts + ",\"payhost\":" + hosts + "}}")
				.getBytes(StandardCharsets.UTF_8);
		write(new File(root, "versiontest.json"), version);
		write(new File(root, "versionbackup.json"), version);
	}

	private static void md5(StringBuilder json, String key, byte[] digest) {
		json.append(",\"").append(key).append("\":\"").append(String.format("%032X", new BigInteger(1, digest))).append('"');
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] write(File f, byte[] data) throws IOException {
		Files.write(f.toPath(), data);
		return digest().digest(data);
	}

	/** Deterministic pseudo-random bytes standing for the song's video. */
	private static byte[] video(File f, int n) throws IOException {
		MessageDigest md = digest();
		Random r = new Random(1000 + n);
		byte[] buf = new byte[65536];
		try (OutputStream out = new DigestOutputStream(new FileOutputStream(f), md)) {
			for (int left = VIDEO_SIZE; left > 0; left -= buf.length) {
				r.nextBytes(buf);
				out.write(buf, 0, Math.min(left, buf.length));
			}
		}
		return md.digest();
	}

	/** A w x h PNG in the song's own colour, darkening downwards, with noise. */
	private static byte[] png(int w, int h, int n) throws IOException {
		int c = Color.HSBtoRGB(n / (float) SONGS, 0.6f, 0.85f);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(n);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int v = r.nextInt(25) - 12 - 60 * y / h, rgb = 0;
				for (int s = 16; s >= 0; s -= 8) {
					rgb |= Math.max(0, Math.min(255, (c >> s & 255) + v)) << s;
				}
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** One second of a sine tone, 8 kHz 16-bit mono WAV, pitch per song. */
	private static byte[] wav(int n) {
		int rate = 8000;
		ByteBuffer b = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * 2);
		for (int i = 0; i < rate; i++) {
			b.putShort((short) (8000 * StrictMath.sin(2 * Math.PI * (220 + 20 * n) * i / rate)));
		}
		return b.array();
	}

	/**
	 * A chart as XMLContentHandler reads it: information, the slides (lianxian num = entry index + 4,
	 * l0 -> l1 neighbouring holes on the bottom row), one postion per beat (id = video ms; m1..m4 are
	 * the four quarters, id 0 tap / 1 slide, text hole 0-23, -1 none, 99 engine-picked), and a last
	 * postion at 799999 that ends the chart; ttb is its index. Easy: a tap every other beat; normal: a
	 * tap every beat and a slide every 16; hard: two taps a beat, a picked hole every 4, a slide every 8.
	 */
	static byte[] chart(int n, String mode) {
		boolean easy = mode.equals("easy"), hard = mode.equals("hard");
		StringBuilder slides = new StringBuilder(), beats = new StringBuilder();
		int note = n, slide = 0;
		for (int i = 0; i <= BEATS; i++) {
			String[] m = { "-1", "-1", "-1", "-1" }, id = { "0", "0", "0", "0" };
			if (i == BEATS) {
				beats.append("<postion id=\"799999\">");
			} else {
				beats.append("<postion id=\"").append(START + i * STEP).append("\">");
				if (!easy && i % (hard ? 8 : 16) == 7) {
					int from = 18 + 2 * (slide % 3), to = from + 1;
					if (slide++ / 3 % 2 == 1) {
						to = from;
						from++;
					}
					m[0] = String.valueOf(from);
					id[0] = "1";
					slides.append("<lianxian num=\"").append(i + 4).append("\"><l0>").append(from)
							.append("</l0><l1>").append(to).append("</l1></lianxian>\n");
				} else if (!easy || i % 2 == 0) {
					// taps walk the top three rows (holes 0-17), so they keep off the slide row
					m[0] = String.valueOf(note++ * 5 % 18);
					if (hard) {
						m[2] = String.valueOf(note++ * 5 % 18);
						if (i % 4 == 2) {
							m[1] = "99";
						}
					}
				}
			}
			for (int k = 0; k < 4; k++) {
				beats.append("<m").append(k + 1).append(" id=\"").append(id[k]).append("\">").append(m[k])
						.append("</m").append(k + 1).append('>');
			}
			beats.append("</postion>\n");
		}
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<chart>\n<information><beat>240</beat><ttb>" + BEATS
				+ "</ttb><start>" + START + "</start><delay>0</delay><soundname>mv" + n
				+ "</soundname></information>\n" + slides + beats + "</chart>\n").getBytes(StandardCharsets.UTF_8);
	}
}
