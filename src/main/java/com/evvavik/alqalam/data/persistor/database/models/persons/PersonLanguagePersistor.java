/*
 * Public entry points for PersonLanguage data, each delegating to its package-level static
 * methods. The author and translator lists fix the role code from PersonRule.
 */
package com.evvavik.alqalam.data.persistor.database.models.persons;

import java.util.List;

public class PersonLanguagePersistor {

    public static void persist(final List<PersonLanguage> personLanguages) {
        PersonLanguage.update(personLanguages);
    }

    public static PersonLanguage getPersonLanguage(final int id, String language) {
        return PersonLanguage.getPersonLanguage(id, language);
    }

    /**
     * personRelation is passed as the role id. When no person matches or the lookup fails, an
     * empty string is returned instead of null.
     */
    public static String getPersonLanguageName(int bookId, int personRelation, String languageKey){
        PersonLanguage personLanguage = PersonLanguage.getPersonLanguageByBookId(bookId, personRelation, languageKey);
        return personLanguage == null ? "" : personLanguage.getName();
    }

    public static List<PersonLanguage> getAllAuthors(final String language) {
        return PersonLanguage.getAllPersons(language, PersonRule.AUTHOR);
    }

    public static List<PersonLanguage> getAllTranslators(final String language) {
        return PersonLanguage.getAllPersons(language, PersonRule.TRANSLATOR);
    }
}
