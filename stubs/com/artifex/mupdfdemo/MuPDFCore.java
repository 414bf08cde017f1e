/*
 * Stand-in for MuPDF's native renderer (com.artifex.mupdfdemo.MuPDFCore), which can't be had here.
 * It hands on to Apache PDFBox for the members the app calls: page count, page size, drawing a
 * page, the text with its boxes, the outline and closing the file. Drawing goes through java.awt,
 * so it runs on a JVM (as under Robolectric), not on a device.
 */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MuPDFCore implements Serializable {
	private final String path;
	// Reopened from path after deserialisation (the search screen gets the core as an extra) and
	// after onDestroy.
	private transient PDDocument document;

	/** Has no state of its own: PDFBox renders a page in one go. */
	public class Cookie {
		public Cookie() {
		}
	}

	public MuPDFCore(String path) throws IOException {
		this.path = path;
		document();
	}

	private synchronized PDDocument document() throws IOException {
		if (document == null) document = PDDocument.load(new File(path));
		return document;
	}

	/** Closes the document. A later call opens it again from path. */
	public synchronized void onDestroy() {
		try {
			if (document != null) document.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		document = null;
	}

	public synchronized int countPages() {
		try {
			return document().getNumberOfPages();
		} catch (IOException e) {
			return 0;
		}
	}

	/** Width and height in points, after the page's rotation. */
	public synchronized PointF getPageSize(int page) {
		try {
			PDPage pdPage = document().getPage(page);
			PDRectangle box = pdPage.getCropBox();
			if (pdPage.getRotation() % 180 != 0) return new PointF(box.getHeight(), box.getWidth());
			return new PointF(box.getWidth(), box.getHeight());
		} catch (IOException e) {
			return new PointF(0, 0);
		}
	}

	/**
	 * Draws the part (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH into the
	 * top left of bm.
	 */
	public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
		try {
			PointF size = getPageSize(page);
			BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			// PDFBox clears the page with the background colour, black unless set.
			g.setBackground(Color.WHITE);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, patchW, patchH);
			g.translate(-patchX, -patchY);
			new PDFRenderer(document()).renderPageToGraphics(page, g, pageW / size.x, pageH / size.y);
			g.dispose();
			int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
			bm.setPixels(pixels, 0, patchW, 0, 0, Math.min(patchW, bm.getWidth()), Math.min(patchH, bm.getHeight()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The page's lines of words, with boxes in points from the top left. Words are built from each
	 * glyph's own characters (PDFBox's joined words would normalise Arabic presentation forms),
	 * and a right-to-left line is put in reading order, from its right end.
	 */
	public synchronized TextWord[][] textLines(int page) {
		final List<TextWord[]> lines = new ArrayList<>();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				private List<TextPosition> line = new ArrayList<>();

				@Override
				protected void writeString(String text, List<TextPosition> textPositions) {
					if (!line.isEmpty()) line.add(null);
					line.addAll(textPositions);
				}

				@Override
				protected void writeLineSeparator() {
					flush();
				}

				@Override
				protected void writeParagraphEnd() {
					flush();
				}

				@Override
				protected void writePageEnd() {
					flush();
				}

				private void flush() {
					if (!line.isEmpty()) lines.add(toWords(line));
					line = new ArrayList<>();
				}
			};
			stripper.setStartPage(page + 1);
			stripper.setEndPage(page + 1);
			stripper.getText(document());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines.toArray(new TextWord[lines.size()][]);
	}

	private static TextWord[] toWords(List<TextPosition> positions) {
		List<List<TextPosition>> words = new ArrayList<>();
		List<TextPosition> word = new ArrayList<>();
		for (TextPosition position : positions) {
			if (position == null || position.getUnicode().trim().isEmpty()) {
				if (!word.isEmpty()) words.add(word);
				word = new ArrayList<>();
			} else {
				word.add(position);
			}
		}
		if (!word.isEmpty()) words.add(word);

		if (isRightToLeft(positions)) {
			for (List<TextPosition> w : words) Collections.sort(w, (a, b) -> Float.compare(b.getXDirAdj(), a.getXDirAdj()));
			Collections.sort(words, (a, b) -> Float.compare(b.get(0).getXDirAdj(), a.get(0).getXDirAdj()));
		}

		TextWord[] textWords = new TextWord[words.size()];
		for (int i = 0; i < textWords.length; i++) {
			textWords[i] = new TextWord();
			for (TextPosition p : words.get(i)) {
				float left = p.getXDirAdj();
				float bottom = p.getYDirAdj();
				for (char c : p.getUnicode().toCharArray())
					textWords[i].Add(new TextChar(left, bottom - p.getHeightDir(), left + p.getWidthDirAdj(), bottom, c));
			}
		}
		return textWords;
	}

	private static boolean isRightToLeft(List<TextPosition> positions) {
		int rtl = 0, all = 0;
		for (TextPosition p : positions) {
			if (p == null) continue;
			for (char c : p.getUnicode().toCharArray()) {
				byte direction = Character.getDirectionality(c);
				if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT) rtl++;
				if (!Character.isWhitespace(c)) all++;
			}
		}
		return rtl * 2 > all;
	}

	/** The outline in document order, each entry with its depth and zero-based page. */
	public synchronized OutlineItem[] getOutline() {
		List<OutlineItem> items = new ArrayList<>();
		try {
			PDDocument doc = document();
			if (doc.getDocumentCatalog().getDocumentOutline() != null)
				addOutline(doc, doc.getDocumentCatalog().getDocumentOutline(), 0, items);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return items.toArray(new OutlineItem[items.size()]);
	}

	private static void addOutline(PDDocument doc, PDOutlineNode node, int level, List<OutlineItem> items) throws IOException {
		for (PDOutlineItem item : node.children()) {
			PDPage page = item.findDestinationPage(doc);
			items.add(new OutlineItem(level, item.getTitle(), page == null ? 0 : doc.getPages().indexOf(page)));
			addOutline(doc, item, level + 1, items);
		}
	}
}
