package pelbeVex.App;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Draws pages of one size with text in the standard Type1 fonts, stroked lines and rectangles and
 * bitmaps, y counted from the bottom of the page. asString returns the whole PDF file, one char per
 * byte.
 */
public class PDFWriter {

	private int mPageWidth;
	private int mPageHeight;
	private ArrayList<Page> mPages = new ArrayList<Page>();
	private Page mCurrentPage;
	/** Font dictionaries, one per font used; a page names font i as /F(i+1) */
	private ArrayList<String> mFonts = new ArrayList<String>();
	private int mCurrentFont;

	/** A page's content stream and the fonts and images it uses */
	private static class Page {
		StringBuilder mContent = new StringBuilder();
		ArrayList<Integer> mFonts = new ArrayList<Integer>();
		ArrayList<String> mImages = new ArrayList<String>();
	}

	/**
	 * Starts a document with one page of the given size.
	 */
	public PDFWriter(int pageWidth, int pageHeight) {
		mPageWidth = pageWidth;
		mPageHeight = pageHeight;
		newPage();
	}

	/** Adds a page of the same size; what follows draws on it */
	public void newPage() {
		mCurrentPage = new Page();
		mPages.add(mCurrentPage);
	}

	/** Appends content stream operators as they are, e.g. "1 0 0 rg" */
	public void addRawContent(String content) {
		mCurrentPage.mContent.append(content);
	}

	public void addLine(int x1, int y1, int x2, int y2) {
		addRawContent(x1 + " " + y1 + " m " + x2 + " " + y2 + " l S\n");
	}

	public void addRectangle(int x, int y, int width, int height) {
		addRawContent(x + " " + y + " " + width + " " + height + " re S\n");
	}

	/**
	 * Selects the font for the text that follows. The encoding is given as a constant name:
	 * "MAC_ROMAN_ENCODING" becomes /MacRomanEncoding.
	 */
	public void setFont(String subtype, String baseFont, String encoding) {
		String name = "";
		for (String word : encoding.toLowerCase().split("_"))
			name += Character.toUpperCase(word.charAt(0)) + word.substring(1);
		Dictionary font = new Dictionary();
		font.addContent("/Type /Font\n/Subtype /" + subtype + "\n/BaseFont /" + baseFont + "\n/Encoding /" + name + "\n");
		String dictionary = font.toPDFString();
		if (!mFonts.contains(dictionary))
			mFonts.add(dictionary);
		mCurrentFont = mFonts.indexOf(dictionary);
	}

	/** Writes the text at (x, y) in the current font, its characters in the font's encoding */
	public void addText(int x, int y, int fontSize, String text) {
		String charset = mFonts.get(mCurrentFont).contains("/MacRomanEncoding") ? "x-MacRoman" : "ISO-8859-1";
		String encoded = new String(text.getBytes(Charset.forName(charset)), Charset.forName("ISO-8859-1"));
		String escaped = encoded.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		if (!mCurrentPage.mFonts.contains(mCurrentFont))
			mCurrentPage.mFonts.add(mCurrentFont);
		addRawContent("BT\n/F" + (mCurrentFont + 1) + " " + fontSize + " Tf\n" + x + " " + y + " Td\n(" + escaped + ") Tj\nET\n");
	}

	/**
	 * Draws the bitmap at its pixel size with its lower left corner at (x, y). Transparent pixels
	 * are blended onto white.
	 */
	public void addImage(int x, int y, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		StringBuilder data = new StringBuilder(pixels.length * 3);
		for (int pixel : pixels) {
			int alpha = Color.alpha(pixel);
			for (int component : new int[] { Color.red(pixel), Color.green(pixel), Color.blue(pixel) })
				data.append((char) ((component * alpha + 255 * (255 - alpha)) / 255));
		}
		Dictionary image = new Dictionary();
		image.addContent("/Type /XObject\n/Subtype /Image\n/Width " + width + "\n/Height " + height
				+ "\n/ColorSpace /DeviceRGB\n/BitsPerComponent 8\n");
		mCurrentPage.mImages.add(streamObject(image, data.toString()));
		addRawContent("q\n" + width + " 0 0 " + height + " " + x + " " + y + " cm\n/I" + mCurrentPage.mImages.size() + " Do\nQ\n");
	}

	/**
	 * Returns the file: header, the objects (catalog, page tree, fonts, then each page with its
	 * content stream and images), the cross-reference table and the trailer.
	 */
	public String asString() {
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		ArrayList<Integer> offsets = new ArrayList<Integer>();
		int firstPage = 3 + mFonts.size();

		Dictionary catalog = new Dictionary();
		catalog.addContent("/Type /Catalog\n/Pages " + reference(2) + "\n");
		addObject(pdf, offsets, catalog.toPDFString());
		Dictionary pages = new Dictionary();
		pages.addContent("/Type /Pages\n/Count " + mPages.size() + "\n/Kids [");
		for (int i = 0, number = firstPage; i < mPages.size(); number += 2 + mPages.get(i).mImages.size(), i++)
			pages.addContent(" " + reference(number));
		pages.addContent(" ]\n");
		addObject(pdf, offsets, pages.toPDFString());
		for (String font : mFonts)
			addObject(pdf, offsets, font);

		for (Page page : mPages) {
			int number = offsets.size() + 1;
			Dictionary resources = new Dictionary();
			resources.addContent("/Font <<");
			for (int font : page.mFonts)
				resources.addContent(" /F" + (font + 1) + " " + reference(3 + font));
			resources.addContent(" >>\n/XObject <<");
			for (int i = 0; i < page.mImages.size(); i++)
				resources.addContent(" /I" + (i + 1) + " " + reference(number + 2 + i));
			resources.addContent(" >>\n");
			Dictionary pageObject = new Dictionary();
			pageObject.addContent("/Type /Page\n/Parent " + reference(2) + "\n/MediaBox [0 0 " + mPageWidth + " "
					+ mPageHeight + "]\n/Contents " + reference(number + 1) + "\n/Resources " + resources.toPDFString());
			addObject(pdf, offsets, pageObject.toPDFString());
			addObject(pdf, offsets, streamObject(new Dictionary(), page.mContent.toString()));
			for (String image : page.mImages)
				addObject(pdf, offsets, image);
		}

		int xref = pdf.length();
		pdf.append("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.valueOf(10000000000L + offset).substring(1) + " 00000 n \n");
		pdf.append("trailer\n<<\n/Size " + (offsets.size() + 1) + "\n/Root " + reference(1) + "\n>>\nstartxref\n"
				+ xref + "\n%%EOF\n");
		return pdf.toString();
	}

	/** The dictionary with the data's /Length, followed by the data as a stream */
	private static String streamObject(Dictionary dictionary, String data) {
		dictionary.addContent("/Length " + data.length() + "\n");
		Stream stream = new Stream();
		stream.addContent(data);
		stream.addContent("\n");
		return dictionary.toPDFString() + stream.toPDFString();
	}

	/** Appends the object with the next number and keeps its byte offset */
	private static void addObject(StringBuilder pdf, ArrayList<Integer> offsets, String content) {
		offsets.add(pdf.length());
		IndirectIdentifier identifier = new IndirectIdentifier();
		identifier.setNumber(offsets.size());
		pdf.append(identifier.toPDFString() + " obj\n" + content + "endobj\n");
	}

	private static String reference(int number) {
		IndirectIdentifier identifier = new IndirectIdentifier();
		identifier.setNumber(number);
		return identifier.toPDFString() + " R";
	}
}
