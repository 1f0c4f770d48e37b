/*
 * Builds a two-page PDF with PDFWriter and checks the result in two ways. First, every
 * cross-reference offset must point at its object. Then PDFBox reads the file back: the text must
 * come out unchanged, including parentheses, a backslash and an accented letter, and the image
 * must appear on page one only. NATIVE graphics mode gives the Bitmap real pixels for the colour
 * checks.
 */
package pelbeVex.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.awt.image.BufferedImage;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFWriterTest {

    @Test
    public void writesTwoPagesThatAPdfReaderOpens() throws Exception {
        // One red pixel and one transparent pixel. The transparent one must read back as opaque
        // white, so transparency is flattened onto white.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.TRANSPARENT);
        PDFWriter writer = new PDFWriter(595, 842);
        writer.addRawContent("1 0 0 rg\n");
        writer.setFont("Type1", "Helvetica-Bold", "MAC_ROMAN_ENCODING");
        writer.addText(50, 800, 12, "Order (1) \\ Città");
        writer.addLine(50, 790, 300, 790);
        writer.addRectangle(50, 600, 200, 100);
        writer.addImage(60, 610, bitmap);
        writer.newPage();
        writer.addText(50, 800, 10, "Second page");
        // An empty text is also added on page two, but the text extracted from that page must
        // still be just "Second page".
        writer.addText(50, 780, 10, "");
        String file = writer.asString();

        // every cross-reference entry gives the byte offset of its object
        int xref = file.lastIndexOf("\nxref\n") + 1;
        // xref is the index just after the newline that precedes the last xref keyword, and the
        // number after startxref must equal it.
        assertEquals(xref, Integer.parseInt(file.split("startxref\n")[1].split("\n")[0]));
        String[] entries = file.substring(xref).split("\n");
        // The subsection header's second number is the object count. Entry i comes after the xref
        // and header lines, and its first ten characters are the byte offset; entry 0 heads the
        // free list, so the loop skips it.
        int count = Integer.parseInt(entries[1].split(" ")[1]);
        for (int i = 1; i < count; i++)
            assertTrue(file.startsWith(i + " 0 obj", Integer.parseInt(entries[2 + i].substring(0, 10))));

        // ISO-8859-1 maps each char to a single byte, so offsets counted in the String match the
        // byte offsets PDFBox reads.
        PDDocument pdf = Loader.loadPDF(file.getBytes("ISO-8859-1"));
        assertEquals(2, pdf.getNumberOfPages());
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setEndPage(1);
        assertEquals("Order (1) \\ Città", stripper.getText(pdf).trim());
        stripper.setStartPage(2);
        stripper.setEndPage(2);
        assertEquals("Second page", stripper.getText(pdf).trim());
        PDResources resources = pdf.getPage(0).getResources();
        BufferedImage image = ((PDImageXObject) resources.getXObject(COSName.getPDFName("I1"))).getImage();
        assertEquals(0xFFFF0000, image.getRGB(0, 0));
        assertEquals(0xFFFFFFFF, image.getRGB(1, 0));
        assertFalse(pdf.getPage(1).getResources().getXObjectNames().iterator().hasNext());
        pdf.close();
    }
}
