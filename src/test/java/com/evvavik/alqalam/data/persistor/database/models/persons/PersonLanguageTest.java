/*
 * Checks the person persistors against the database under Robolectric. A second persist call
 * replaces the stored row for the same person and language while adding the other rows of its
 * list. BookPersonPersistor keeps two links of one person to one book when their roles differ.
 * Each test stops LibraryServer before it writes.
 */
package com.evvavik.alqalam.data.persistor.database.models.persons;

import static org.junit.Assert.assertEquals;

import com.evvavik.alqalam.data.persistor.database.models.book.BookPerson;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPersonPersistor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class PersonLanguageTest {

    /** A later sync updates a stored translation and still stores the new ones of its batch. */
    @Test
    public void storedTranslationIsUpdatedAndTheBatchKept() {
        LibraryServer.stop();
        PersonLanguagePersistor.persist(Arrays.asList(new PersonLanguage(1, "old", "b", "ar")));
        // The second list repeats person 1 in Arabic with a new name and brief, and adds person 3
        // in English. The lookups below show that the first row was replaced rather than ignored,
        // and that the new row was stored beside it.
        PersonLanguagePersistor.persist(Arrays.asList(new PersonLanguage(1, "new", "b2", "ar"),
                new PersonLanguage(3, "other", "b3", "en")));
        assertEquals("new", PersonLanguagePersistor.getPersonLanguage(1, "ar").getName());
        assertEquals("b2", PersonLanguagePersistor.getPersonLanguage(1, "ar").getBrief());
        assertEquals("other", PersonLanguagePersistor.getPersonLanguage(3, "en").getName());
    }

    /** A person with two roles in one book keeps both links. */
    @Test
    public void aPersonWithTwoRolesInABookKeepsBoth() {
        LibraryServer.stop();
        PersonLanguagePersistor.persist(Arrays.asList(new PersonLanguage(7, "both", "b", "ar")));
        // Both links share book 9001 and person 7 and differ only in role, so each lookup by role
        // below needs its own stored link.
        BookPersonPersistor.persist(Arrays.asList(new BookPerson(9001, PersonRule.AUTHOR, 7),
                new BookPerson(9001, PersonRule.TRANSLATOR, 7)));
        // The name is looked up from the book and the role through the link, reaching person 7's
        // Arabic row.
        assertEquals("both", PersonLanguagePersistor.getPersonLanguageName(9001, PersonRule.AUTHOR, "ar"));
        assertEquals("both", PersonLanguagePersistor.getPersonLanguageName(9001, PersonRule.TRANSLATOR, "ar"));
    }
}
