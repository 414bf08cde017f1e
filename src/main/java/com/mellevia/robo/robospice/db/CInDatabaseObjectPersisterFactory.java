package com.mellevia.robo.robospice.db;

import android.app.Application;

import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.ormlite.InDatabaseObjectPersister;
import com.octo.android.robospice.persistence.ormlite.InDatabaseObjectPersisterFactory;

import java.util.List;

/**
 * The ORMLite cache of RoboSpice over the app's database helper. With setAllTableCreated(true) the
 * tables are taken as present (they ship in the bundled database) and none is created up front.
 */
public class CInDatabaseObjectPersisterFactory extends InDatabaseObjectPersisterFactory {

    private final DataBaseHelper databaseHelper;
    private boolean allTableCreated;

    public CInDatabaseObjectPersisterFactory(Application application, DataBaseHelper databaseHelper, List<Class<?>> classes) {
        super(application, databaseHelper, classes);
        this.databaseHelper = databaseHelper;
    }

    public void setAllTableCreated(boolean allTableCreated) {
        this.allTableCreated = allTableCreated;
    }

    @Override
    public <DATA> ObjectPersister<DATA> createObjectPersister(Class<DATA> clazz) {
        if (allTableCreated)
            return new InDatabaseObjectPersister<DATA, Object>(getApplication(), databaseHelper, clazz);
        return super.createObjectPersister(clazz);
    }
}
