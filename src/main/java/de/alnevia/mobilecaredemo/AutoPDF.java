package de.alnevia.mobilecaredemo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.GrayColor;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Builds one PDF from three form templates: patient data, wound table pages and an image page.
 * Each template is stamped into memory, then its pages are appended through PdfCopy.
 */
public class AutoPDF {
	public static final float RTF_IMAGE_FACTOR = 35.28f;

	public final static String REPORT_FILENAME = "ReportFilename";
	public final static String REPORT_SENDING = "ReportSending";
	public final static int ERROR_WRITING_REPORT = 101;
	private final static String SIG_DBNAME = "UNTERSCHRIFT";

	private static final float PDF_TOP_BORDER = 75; // oberer Rand für Bilder
	private static final float PDF_BORDER = 110; // Rand für Bilder
	private static final float PDF_TEXTBORDER = 120; // Rand für Beschriftungen
	private static final float PDF_IMAGE_PADDING = 20; // Abstand zwischen Fotos
	private static final float PDF_TEXT_PADDING = 10; // Abstand unter
														// Beschriften/Unterschriften
	private static final float PDF_STARTHEIGHT = 700; // Anfangshöhe für Beginn
														// der Bilder
	private static final float PDF_PAGENO_HEIGHT = 25; // reserviert für
														// Seitennummerierung
	
	public static void writePDF(ArrayList<HashMap<String, String>> hmList,
			ArrayList<ImageInformation> selectedImages, Bitmap bmp,
			Resources res, File file, FileOutputStream out, int x_finger,
			int y_finger) throws IOException {

		// hmList index 0 holds the patient fields and indexes 1 and up hold one wound each. Any
		// exception is printed and handed on as an IOException, so the caller learns that the file
		// may be incomplete.
		try {
			// we create a document and a writer that listens to the document
			Document document = new Document();
			PdfCopy pdfFinal = new PdfCopy(document, out);

			// we open the document
			document.open();

			// read PDF template
			PdfReader reader = new PdfReader(res.openRawResource(R.raw.mcform)); // Patient:in
																					// data
																					// only
			// the output stamped PDF
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// stamp the new form
			PdfStamper stamper = new PdfStamper(reader, baos);

			// important:
			stamper.setFormFlattening(true);

			// insert values
			HashMap<String, String> hm = hmList.get(0);
			Set<Entry<String, String>> set = hm.entrySet();
			Iterator<Entry<String, String>> i = set.iterator();
			while (i.hasNext()) {
				Entry<String, String> cur = i.next();
				// The signature name is not a form field. It is printed later as the caption under
				// the signature image.
				if (!cur.getKey().equals(SIG_DBNAME)) // Signature handled
														// separately
					stamper.getAcroFields().setField(cur.getKey(),
							cur.getValue());
			}

			// draw one dot at the finger position
			PdfContentByte cb = stamper.getOverContent(1);

			cb.saveState();
			cb.setColorStroke(GrayColor.BLACK);
			cb.setColorFill(GrayColor.BLACK);

			// Screen coordinates are divided by 1.7 and offset onto the form. y is subtracted
			// because PDF y grows upward. Example: finger (170, 170) gives dot (171, 297).
			int x1 = (int) (71 + (x_finger / 1.7));
			int y1 = (int) (397 - (y_finger / 1.7));

			reader.getPageSize(1);
			cb.circle(x1, y1, 5);
			cb.fillStroke();
			cb.restoreState();

			// The stamper must be closed before baos holds a complete PDF to reread.
			stamper.close();
			reader.close();

			// copy the stamped pages into the final document

			PdfReader reader_page = new PdfReader(baos.toByteArray());

			int n = reader_page.getNumberOfPages();
			for (int p = 1; p <= n; p++) {
				pdfFinal.addPage(pdfFinal.getImportedPage(reader_page, p));
			}
			reader_page.close();
			baos.close();

			// second page for wounds, count the pdf template pages required
			// 6 wounds per page
			int pages = ((hmList.size() - 2) / 6) + 1;
			// Six wounds fit per page. Example: hmList size 4 gives 2/6+1 = 1 page, size 7 (six
			// wounds) 5/6+1 = 1 page. Even with no wound entries one wound page is produced.
			for (int i2 = 0; i2 < pages; i2++) {

				// template for the output page
				baos = new ByteArrayOutputStream();
				// read PDF template
				int formular = R.raw.mcform2; // first page
				// Only the first wound page uses mcform2. Later pages use mcform21, which has just
				// the table header.
				if (i2 > 0)
					formular = R.raw.mcform21; // further pages with table header
												// only (lower density of
												// elements)
				reader = new PdfReader(res.openRawResource(formular));

				// stamp the new form
				stamper = new PdfStamper(reader, baos);

				// important:
				stamper.setFormFlattening(true);

				// Capped at the number of wound entries. Wound j2 is read from hmList index j2+1
				// because index 0 is the patient map.
				int hm_end = (i2 + 1) * 6;
				if (hm_end > hmList.size() - 1)
					hm_end = hmList.size() - 1;
				// insert values
				for (int j2 = i2 * 6; j2 < hm_end; j2++) {
					i = hmList.get(j2 + 1).entrySet().iterator();
					while (i.hasNext()) {
						Entry<String, String> cur = i.next();
						String curKey = cur.getKey();
						if (!curKey.equals(SIG_DBNAME)) {
							// The first wound on a page uses bare field names and later ones get
							// suffix 1 to 5. Example: j2 = 8 on page 1 gives key + "2".
							int pg_dynamic = j2 - i2 * 6;
							if (pg_dynamic > 0)
								// append relative number for fields on second
								// page
								// if table header is existing there
								curKey += pg_dynamic;
							stamper.getAcroFields().setField(curKey,
									cur.getValue());
						}
					}
				}
				stamper.close();

				// copy the stamped pages into the final document
				reader_page = new PdfReader(baos.toByteArray());

				n = reader_page.getNumberOfPages();
				for (int p = 1; p <= n; p++) {
					pdfFinal.addPage(pdfFinal.getImportedPage(reader_page, p));
				}
				reader_page.close();
				baos.close();

				reader.close();
			}

			// third page for images, count the pdf template pages required

			// template for the output page
			baos = new ByteArrayOutputStream();
			// read PDF template
			reader = new PdfReader(res.openRawResource(R.raw.mcform3));

			// stamp the new form
			stamper = new PdfStamper(reader, baos);

			stamper.setFormFlattening(true);

			// Drawing goes over the last template page. Pages inserted later become the new last
			// page.
			cb = stamper.getOverContent(reader.getNumberOfPages()); // get
																	// content
																	// of last
																	// page

			float curHeight = PDF_STARTHEIGHT; // current height for images, starts
										// with PDF_STARTHEIGHT, add next images
										// under previous
			float scaledHeight; // image height scaled to the available width
			float pageWidth = PageSize.A4.getWidth(); // A4 width

			// Create a basic font to be used, just set size to PDF_TEXT_PADDING.
			BaseFont bf = BaseFont.createFont("Times-Roman", "Cp1252", false);

			// draw signature, if any
			if (bmp != null) { // signature
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				bmp.compress(CompressFormat.PNG, 100, byteArrayOutputStream);
				Image image = Image.getInstance(byteArrayOutputStream
						.toByteArray());
				// The position is the lower-left corner, so the signature's top edge sits at
				// PDF_STARTHEIGHT.
				image.setAbsolutePosition(PDF_BORDER, PDF_STARTHEIGHT-image.getHeight()); // lower left
				// corner

				// Drawing on the current content byte
				cb.addImage(image); // add the image
				curHeight = PDF_STARTHEIGHT - image.getHeight() - PDF_IMAGE_PADDING;
				bmp.recycle(); // memory handling..

				// Drawing inb order to print the content, the second parameter
				// is
				// the font's size
				cb = stamper.getOverContent(reader.getNumberOfPages());
				cb.beginText();
				cb.setFontAndSize(bf, PDF_TEXT_PADDING);

				// position the text below the signature
				cb.setTextMatrix(PDF_TEXTBORDER, PDF_STARTHEIGHT-image.getHeight()-PDF_TEXT_PADDING);
				// The caption comes from the patient map, hmList index 0.
				cb.showText(hm.get(SIG_DBNAME));

				cb.endText();
			}

			if (selectedImages != null) {
				// add images
				for (int i2 = 0; i2 < selectedImages.size(); i2++) {
					// decoding options for the bitmap
					BitmapFactory.Options options = new BitmapFactory.Options();
					ImageInformation currentImage = selectedImages.get(i2);
					String filename = currentImage.getFilename();
					int imglistref = currentImage.getImgListRef();
					String imglistentryname = currentImage.getImgListEntryName();
					String comment = currentImage.getComment();
					String time = currentImage.getDate();
					time = StringUtils.getTime(time);
					String date = currentImage.getDate();
					date = StringUtils.getDate(date);
					int isMarked = currentImage.getIsMarked();
					filename = StringUtils.getFullFilename(filename, imglistref,
							imglistentryname);

					// marked images in full resolution, others downsampled
					if (isMarked != 0) {
						// Marked images are decoded at full size. Others use sample size 4, a
						// quarter of width and height.
						options.inSampleSize = 1;
					}
					else {
						options.inSampleSize = 4;
					}

					// compress first to byte stream
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					Bitmap bitmap = BitmapFactory.decodeFile(filename,
							options);

					bitmap.compress(CompressFormat.PNG, 100,
							byteArrayOutputStream);

					Image image = Image.getInstance(byteArrayOutputStream
							.toByteArray());
					// Every image is scaled to the width between the borders while keeping its
					// ratio. Example: A4 width 595 minus 220 gives 375. A 4:3 image becomes 375 by
					// 281.25.
					float ratio = image.getWidth() / image.getHeight();
					float scaledWidth = pageWidth - (2 * PDF_BORDER);
					scaledHeight = scaledWidth / ratio;

					image.setAbsolutePosition(PDF_BORDER, curHeight
							- scaledHeight); // lower
																// left
																// corner
					image.scaleAbsolute(scaledWidth, scaledHeight);

					// Drawing on the current content byte
					cb.addImage(image); // add the image

					comment = comment + " (" + time + ", " + date + ")";

					// Drawing in order to print the content, the second parameter
					// is
					// the font's size
					cb = stamper.getOverContent(reader.getNumberOfPages());
					cb.beginText();
					cb.setFontAndSize(bf, PDF_TEXT_PADDING);
					// The caption is centred on the page, 10 points below the image's bottom edge.
					cb.showTextAligned(Element.ALIGN_CENTER, comment,
							pageWidth / 2, curHeight - scaledHeight
									- PDF_TEXT_PADDING, 0);
					cb.endText();

					curHeight = curHeight - scaledHeight - PDF_IMAGE_PADDING;

					// A page is added only if another image follows. The test assumes the next
					// image is as tall as this one and keeps 100 points spare.
					if (((curHeight - scaledHeight - 80 - 20) < 0)
							&& (i2 < (selectedImages.size() - 1))) { // new page
						stamper.insertPage(reader.getNumberOfPages() + 1,
								PageSize.A4);
						cb = stamper.getOverContent(reader.getNumberOfPages());
						// Added pages have no template header, so images start higher than
						// PDF_STARTHEIGHT.
						curHeight = 767; // images are a
																// bit higher on
																// the page
					}
					// The bitmap is released before the next decode to keep only one in memory.
					bitmap.recycle(); // memory handling..
					byteArrayOutputStream.close();
					System.gc(); // remove the bmp objects
				}
			}
			stamper.close();
			reader.close();

			// copy the stamped pages into the final document

			reader_page = new PdfReader(baos.toByteArray());

			n = reader_page.getNumberOfPages();
			for (int p = 1; p <= n; p++) {
				pdfFinal.addPage(pdfFinal.getImportedPage(reader_page, p));
			}
			reader_page.close();
			baos.close();

			// we close the final document
			pdfFinal.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}
}
