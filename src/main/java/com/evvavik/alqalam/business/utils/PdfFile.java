/*
 * Keeps a registry of book PDFs, each entry tying a book id to a local file path with completion
 * and opened flags. getPdfList loads the static list lazily from a JSON string in app preferences,
 * and updateStorage writes it back after add, remove and setOpened. Lookups by book id take the
 * first match. openPdf checks the entry and its file before it launches the MuPDF viewer or an
 * external viewer. copyAssets seeds the registry from PDFs packaged under the pdfBooks asset
 * folder.
 */
package com.evvavik.alqalam.business.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.managers.LanguageDirection;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.json.JsonParser;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PdfFile {

	public static final String TAG = PdfFile.class.getSimpleName();

	int bookId;
	String bookName;
	String pdfPath;
	boolean isComplete;
	boolean isOpenedBefore;
	long pdfSize;
	long reference;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public boolean isOpenedBefore() {
		return isOpenedBefore;
	}

	public void setOpenedBefore(boolean isOpenedBefore) {
		this.isOpenedBefore = isOpenedBefore;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public long getPdfSize() {
		return pdfSize;
	}

	public void setPdfSize(long pdfSize) {
		this.pdfSize = pdfSize;
	}

	public long getReference() {
		return reference;
	}

	public void setReference(long reference) {
		this.reference = reference;
	}

	/**
	 * Shared in-memory cache of entries; it also acts as the load flag, since an empty list makes
	 * getPdfList read preferences again.
	 */
	@JsonIgnore
	private static List<PdfFile> mPdfFiles = Collections.synchronizedList(new ArrayList<PdfFile>());

	@JsonIgnore
	public static synchronized void addToPdfList(PdfFile pdfFile) {
		// Removing any existing entry first keeps one entry per bookId, but it also deletes that
		// entry's file on disk before the new entry is added.
		removeFromPdfList(pdfFile.bookId);
		getPdfList().add(pdfFile);
		updateStorage();
	}

	@JsonIgnore
	public static void removeFromPdfList(int id) {
		PdfFile pdfFile = getPdfById(id);
		if ((pdfFile) != null) {
			File file = new File(pdfFile.pdfPath);
			if (file.exists()) file.delete();
			getPdfList().remove(pdfFile);
		}
		updateStorage();
	}

	@JsonIgnore
	public static boolean isInMyPdfList(int id) {
		boolean is = false;
		PdfFile pdfFile = getPdfById(id);
		if ((pdfFile) != null) {
			is = new File(pdfFile.pdfPath).exists();
			// An entry whose file is gone is pruned, so this call also keeps the list consistent
			// with the disk.
			if (!is) removeFromPdfList(id);
		}
		return is;
	}

	@JsonIgnore
	public static PdfFile getPdfById(int id) {

		for (PdfFile pdfFile : getPdfList()) {
			if (pdfFile.bookId == id) {
				return pdfFile;
			}
		}
		return null;
	}

	@JsonIgnore
	public static void setOpened(int bookId) {
		for (PdfFile pdfFile : getPdfList()) {
			if (pdfFile.bookId == bookId) {
				pdfFile.setOpenedBefore(true);
				break;
			}
		}
		// Unlike the flag set in openPdf, this change is saved at once.
		updateStorage();
	}

	@JsonIgnore
	public static String getPdfDirectory() {
		File externalFilesDir = BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		return "" + externalFilesDir;
	}

	@JsonIgnore
	public static List<Integer> getIdsList() {
		List<Integer> ids = new ArrayList<>();
		for (PdfFile pdf : getPdfList()) {
			ids.add(pdf.getBookId());
		}
		return ids;
	}

	public static boolean openPdf(int bookId, Context context) {
		if (!isInMyPdfList(bookId)) return false;
		PdfFile pdfFile = getPdfById(bookId);
		if (pdfFile.isComplete()) {

			// With this flag set, the context is cast to Activity and finished, so callers must
			// then pass an Activity; the locale switches to the book's language before
			// HomeActivity restarts.
			if (context.getResources().getBoolean(R.bool.HAS_BOOK_LANGUAGE_ON_COVER)) {
				Locale.setCurrentSelectedLanguage(BooksPersistor.getBook(bookId).getLanguageKey());
				Locale.checkLocale(context);
				context.startActivity(new Intent(context, HomeActivity.class));
				((Activity) context).finish();
			}

			File file = new File(pdfFile.getPdfPath());

			Intent target = new Intent(Intent.ACTION_VIEW);
			// The content URI uses the authority <package>.provider, which must match a
			// FileProvider declared for the app; the read-permission flag lets the viewer open it.
			Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
			target.setDataAndType(uri, "application/pdf");
			target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			final List<Integer> ids = new LinkedList<>();
			ids.add(Integer.valueOf(bookId));
			// PDF_INTERNAL picks the bundled MuPDF viewer, which gets the raw file path, the share
			// text and a writing direction from the book's language; otherwise the external
			// ACTION_VIEW intent runs.
			if (context.getResources().getBoolean(R.bool.PDF_INTERNAL)) {
				Book book = BooksPersistor.getBook(bookId);
				String title = String.format("%s%s", context.getString(R.string.share_email_title), book.getName());
				String body = title + "\n" + ShareContent.getBody(context, book);
				LanguageDirection dir = language.getLanguage(context,book.getLanguageKey()).getLanguageWriting_direction().equalsIgnoreCase("ltr") ? LanguageDirection.LTR : LanguageDirection.RTL;
				Intent intent = MuPDFActivity.getLaunchIntent(context, Uri.parse(pdfFile.getPdfPath()), bookId, body, dir, new java.util.Locale(book.getLanguageKey()));
				context.startActivity(intent);
			} else {
				context.startActivity(target);
			}

			// This flag is set only in memory here; it reaches preferences with the next
			// updateStorage call.
			pdfFile.setOpenedBefore(true);

			return true;
		} else {
		// An entry not marked complete counts as unusable: it is removed, its file is deleted, and
		// false is returned.
		removeFromPdfList(bookId);
		}
		return false;
	}

	@JsonIgnore
	private static List<PdfFile> getPdfList() {
		if (!mPdfFiles.isEmpty()) return mPdfFiles;

		String pdf = BaseApplication.sMyPrefs.pdf().get();
		List<PdfFile> pdfFileList = null;
		// updateStorage saves an empty list as the JSON string "" (the literal quote pair), so
		// that value and [] are skipped along with blank text.
		if (!TextUtils.isEmpty(pdf) && !pdf.equalsIgnoreCase("[]") && !pdf.equalsIgnoreCase("\"\"")) {

			try {
				pdfFileList = JsonParser.getInstance().getObjectMapper().readValue(pdf,
						new TypeReference<ArrayList<PdfFile>>() {});
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		if (pdfFileList != null) {
			mPdfFiles.addAll(pdfFileList);
		}
		return mPdfFiles;
	}

	@JsonIgnore
	private static void updateStorage() {
		try {
			// An empty list is written as an empty JSON string rather than [], and getPdfList
			// recognizes that value on the next load.
			String pdf = JsonParser.getInstance().getObjectMapper().writeValueAsString(mPdfFiles.isEmpty() ? "" : mPdfFiles);
			BaseApplication.sMyPrefs.pdf().put(pdf);
		} catch (JsonProcessingException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public static void copyAssets(Context context) {
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list("pdfBooks");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		for (String filename : files) {
			int bookId = 0;
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open("pdfBooks/" + filename);
				File outFile = new File(getPdfDirectory(), filename);
				out = new FileOutputStream(outFile);
				copyFile(in, out);

				PdfFile pdfFile = new PdfFile();


				// The book id comes from the last book, in the current language, whose PDF URL
				// contains the file name; with no match it stays 0.
				for (Book book : BooksPersistor.getAllBooks(context, Locale.getCurrentSelectedLanguage())) {
					if (book.getPdfUrl().contains(filename)) {
						bookId = book.getId();
					}
				}

				pdfFile.setBookId(bookId);
				pdfFile.setPdfPath(getPdfDirectory() + "/" + filename);
				pdfFile.setBookName(filename);
				pdfFile.setComplete(true);

				// This runs after the copy, so an existing entry whose file now exists is kept and
				// only unknown books are added.
				if (!isInMyPdfList(bookId)) {
					PdfFile.addToPdfList(pdfFile);
				}

				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				// On a copy failure, any entry for this bookId is removed, which also deletes its
				// file.
				PdfFile.removeFromPdfList(bookId);
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			} finally {
				closeQuietly(in);
				closeQuietly(out);
			}
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
			Log.e(TAG, "Failed to close stream.", e);
		}
	}

	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

}
