package com.artifex.mupdfdemo;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;

import com.artifex.mupdfdemo.managers.LanguageDirection;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test book: src/test/data/book.pdf, four 300x400 pages ("Chapter One".."Chapter Four", the
 * outline's entries, with "Section Two A" under Chapter Two). Page 0 and 3 hold "fox", page 1 the
 * Persian word کتابها in presentation forms, page 2 the Arabic لما with the lam-meem initial
 * ligature (U+FCCC). It was made with PDFBox and DejaVu Sans.
 */
public class PdfBook {
    public static final String BODY = "A sample book";

    /** The viewer's intent for the book stored where the app keeps book PDFs (PdfFile.getPdfDirectory). */
    public static Intent intent(int bookId) throws Exception {
        // FileProvider keeps the folders of the first test that used it; each test has new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        dir.mkdirs();
        File file = new File(dir, bookId + ".pdf");
        Files.copy(Paths.get("src/test/data/book.pdf"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return MuPDFActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath()), bookId, BODY, LanguageDirection.LTR, Locale.ENGLISH);
    }

    public static PageView pageView(MuPDFActivity activity) {
        return (PageView) ((ViewGroup) activity.findViewById(R.id.page_container)).getChildAt(0);
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
