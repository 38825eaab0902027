/*
 * Stand-in for the company server and the router service (test and development use only).
 * A small PDF writer for the reports and image downloads: pages of text lines in Helvetica, or
 * one image per page.
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

final class Pdf {

	private static final int LINES_PER_PAGE = 60;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final List<Integer> offsets = new ArrayList<>();

	private Pdf() {
	}

	/** A report: the title in bold, then the lines, 60 to a Letter page. */
	static byte[] text(String title, List<String> lines) {
		List<List<String>> pages = new ArrayList<>();
		List<String> page = new ArrayList<>();
		for (String line : lines) {
			if (page.size() == LINES_PER_PAGE) {
				pages.add(page);
				page = new ArrayList<>();
			}
			page.add(line);
		}
		pages.add(page);

		Pdf pdf = new Pdf();
		int n = pages.size();
		// objects: 1 catalog, 2 page tree, 3 font, 4 bold font, then page and content per page
		pdf.header();
		pdf.object("<< /Type /Catalog /Pages 2 0 R >>");
		pdf.object("<< /Type /Pages /Kids [" + kids(5, n, 2) + "] /Count " + n + " >>");
		pdf.object("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		pdf.object("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold >>");
		for (int p = 0; p < n; p++) {
			StringBuilder c = new StringBuilder("BT /F2 14 Tf 40 752 Td (" + escape(title) + ") Tj ET\n");
			c.append("BT /F1 10 Tf 40 730 Td 12 TL\n");
			for (String line : pages.get(p)) {
				c.append('(').append(escape(line)).append(") Tj T*\n");
			}
			c.append("ET\nBT /F1 8 Tf 40 20 Td (Page ").append(p + 1).append(" of ").append(n).append(") Tj ET\n");
			int pageObj = 5 + p * 2;
			pdf.object("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents "
					+ (pageObj + 1) + " 0 R >>");
			pdf.stream("", c.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
		return pdf.finish();
	}

	/** One image per page, scaled to fit a Letter page. */
	static byte[] images(List<BufferedImage> images) {
		Pdf pdf = new Pdf();
		int n = images.size();
		// objects: 1 catalog, 2 page tree, then page, content and image per page
		pdf.header();
		pdf.object("<< /Type /Catalog /Pages 2 0 R >>");
		pdf.object("<< /Type /Pages /Kids [" + kids(3, n, 3) + "] /Count " + n + " >>");
		for (int p = 0; p < n; p++) {
			BufferedImage img = images.get(p);
			int w = img.getWidth();
			int h = img.getHeight();
			double scale = Math.min(572.0 / w, 752.0 / h);
			int dw = (int) (w * scale);
			int dh = (int) (h * scale);
			int pageObj = 3 + p * 3;
			pdf.object("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /XObject << /Im0 " + (pageObj + 2)
					+ " 0 R >> >> /Contents " + (pageObj + 1) + " 0 R >>");
			pdf.stream("", ("q " + dw + " 0 0 " + dh + " " + (612 - dw) / 2 + " " + (792 - dh) / 2 + " cm /Im0 Do Q\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			byte[] rgb = new byte[w * h * 3];
			int i = 0;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int v = img.getRGB(x, y);
					rgb[i++] = (byte) (v >> 16);
					rgb[i++] = (byte) (v >> 8);
					rgb[i++] = (byte) v;
				}
			}
			pdf.stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
					+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", deflate(rgb));
		}
		return pdf.finish();
	}

	private static String kids(int first, int count, int step) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < count; i++) {
			b.append(i == 0 ? "" : " ").append(first + i * step).append(" 0 R");
		}
		return b.toString();
	}

	private static byte[] deflate(byte[] data) {
		Deflater d = new Deflater();
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			b.write(buf, 0, d.deflate(buf));
		}
		d.end();
		return b.toByteArray();
	}

	private static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '(' || c == ')' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 32 || c > 255) {
				b.append(c == '\t' ? ' ' : '?');
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private void header() {
		write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
	}

	private void object(String dict) {
		offsets.add(out.size());
		write(offsets.size() + " 0 obj\n" + dict + "\nendobj\n");
	}

	private void stream(String dict, byte[] data) {
		offsets.add(out.size());
		write(offsets.size() + " 0 obj\n<< " + dict + " /Length " + data.length + " >>\nstream\n");
		out.write(data, 0, data.length);
		write("\nendstream\nendobj\n");
	}

	private byte[] finish() {
		int xref = out.size();
		StringBuilder b = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
		for (int off : offsets) {
			b.append(String.format("%010d 00000 n \n", off));
		}
		b.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		write(b.toString());
		return out.toByteArray();
	}

	private void write(String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}
}
