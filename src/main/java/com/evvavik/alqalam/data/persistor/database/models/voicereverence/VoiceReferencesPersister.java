/*
 * Public facade over VoiceReferenceQuery that also edits stored ranges. The range setters load a
 * reference by id, change one bound and save it back through persist, so each call is a separate
 * read and write, and setting both start and end takes two calls. Other lookups pass straight
 * through, except that the selection lookup reduces its result to an id, with 0 for no match, and
 * the page lookup takes its book and content ids from the Page.
 */
package com.evvavik.alqalam.data.persistor.database.models.voicereverence;

import android.util.Log;

import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;

import java.util.List;

import my.smart.reader.models.Page;

public class VoiceReferencesPersister {
    private final static String TAG = VoiceReferencesPersister.class.getSimpleName();

    public static void persist(List<VoiceReference> voiceReferenceList) {
        VoiceReferenceQuery.update(voiceReferenceList);
    }

    public static void persist(VoiceReference voiceReference) {
        VoiceReferenceQuery.update(voiceReference);
    }

    public static VoiceReference getVoiceReference(int id) {
        return VoiceReferenceQuery.getVoiceReference(id);
    }

    public static void delete(Integer id) {
        VoiceReferenceQuery.delete(id);
    }

    /**
     * isAtEnd true lists only references whose start and end are both -1; false lists all
     * references of the book.
     */
    public static List<VoiceReference> getVoiceReferencesOfBook(Integer bookId, boolean isAtEnd) {
        if (isAtEnd) {
            return VoiceReferenceQuery.getUnConfiguredVoiceReferences(bookId);
        }

        return VoiceReferenceQuery.getVoiceReferencesOfBook(bookId);
    }

    public static int getVoiceReferencesOfSelection(int bookId, int start, int end) {
        VoiceReference voiceReference = VoiceReferenceQuery.getVoiceReferencesOfSelection(bookId, start, end);
        if (voiceReference != null) {
            Log.d(TAG, String.format("voice> reference> id:%s, start: %s, End: %s", voiceReference.getId(), voiceReference.getStart(), voiceReference.getEnd()));
        }

        // 0 stands for no reference inside the selection, or for a failed query.
        return voiceReference != null ? voiceReference.getId() : 0;
    }


    public static void setRangeStart(int voiceRefId, int start) {
        VoiceReference voiceReference = getVoiceReference(voiceRefId);
        // An unknown id or a failed load leaves the database untouched; setRangeEnd follows the
        // same rule.
        if (voiceReference == null) return;

        voiceReference.setStart(start);
        persist(voiceReference);
    }

    public static void setRangeEnd(int voiceRefId, int end) {
        VoiceReference voiceReference = getVoiceReference(voiceRefId);
        if (voiceReference == null) return;

        voiceReference.setEnd(end);
        persist(voiceReference);
    }

    public static void updateReference(VoiceReference voiceReference) {
        persist(voiceReference);
    }

    /**
     * page must not be null, since its ids are read before the query's own exception handling
     * runs.
     */
    public static VoiceReference getVoiceReferenceAtPage(Page page, int offset) {
        return VoiceReferenceQuery.getVoiceReferenceFromOffset(page.getBookId(), page.getContentId(), offset);
    }
}
