package com.evvavik.alqalam.data.persistor.database.models.persons;

import static org.junit.Assert.assertEquals;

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
        PersonLanguagePersistor.persist(Arrays.asList(new PersonLanguage(1, "new", "b2", "ar"),
                new PersonLanguage(3, "other", "b3", "en")));
        assertEquals("new", PersonLanguagePersistor.getPersonLanguage(1, "ar").getName());
        assertEquals("b2", PersonLanguagePersistor.getPersonLanguage(1, "ar").getBrief());
        assertEquals("other", PersonLanguagePersistor.getPersonLanguage(3, "en").getName());
    }
}
