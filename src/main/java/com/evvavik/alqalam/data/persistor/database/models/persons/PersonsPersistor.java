/*
 * Public entry that saves persons through Person's batch update and drops its boolean result.
 */
package com.evvavik.alqalam.data.persistor.database.models.persons;

import java.util.List;

public class PersonsPersistor {

    public static void persist(final List<Person> persons) {
        Person.update(persons);
    }
}
