/*
 * Role codes matched against BookPerson.person_rule_id: 1 for authors, 2 for translators.
 */
package com.evvavik.alqalam.data.persistor.database.models.persons;

public interface PersonRule {

    int AUTHOR = 1;

    int TRANSLATOR = 2;
}
