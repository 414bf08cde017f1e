/*
 * Supplies the model classes that the parent spice service registers, and puts the bundled
 * database from assets into the app's database directory at startup. getClasses fills the list
 * with this app's models only when the parent hands it back empty. checkCopyDataBase first deletes
 * any file named alqalam.db in the database directory. It then copies the asset unless the target
 * file exists and a preference records an earlier successful copy. That flag lives in
 * BaseApplication's shared preferences object, so the preferences must be injected before
 * checkCopyDataBase runs.
 */
package com.evvavik.alqalam.business.app;

import android.app.Application;
import android.util.Log;

import com.evvavik.alqalam.business.app.specificAppSpiceService.SpecificAppSpiceService;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.DatabaseUtils;
import com.evvavik.alqalam.data.persistor.database.ResponseData;
import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.data.persistor.database.models.Reference;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.category.Category;

import java.io.File;
import java.util.List;

public class AppSpiceService extends SpecificAppSpiceService {
    public static final String TAG = AppSpiceService.class.getName();

    @Override
    public List<Class<?>> getClasses() {
        // A non-empty list from the parent is returned as is; an empty one is filled by appending
        // to the same list object the parent returned, so the models are added on top of whatever
        // that object is.
        List<Class<?>> classes = super.getClasses();
        if (!classes.isEmpty())
            return super.getClasses();
        // Put here the list of your classes
        classes.add(Category.class);
        classes.add(News.class);
        classes.add(Book.class);
        classes.add(Index.class);
        classes.add(Chapter.class);
        classes.add(Subject.class);
        classes.add(Reference.class);
        classes.add(ResponseData.class);
        classes.add(VoiceReference.class);
        return classes;
    }

    public static void checkCopyDataBase(Application application) {

        File db = application.getDatabasePath("alqalam.db");
        File fd = application.getDatabasePath(DatabaseUtils.getDatabaseName(application));
        if (db.exists()) {
            db.delete();
        }
        // Both checks are needed: a file left behind by an interrupted copy exists while the flag
        // is still false, so that case falls through and the asset is copied again.
        if (fd.exists() && BaseApplication.sMyPrefs.isDbCopiedSuccessfully().get()) {
            // do nothing - database already exist
            Log.i(TAG, "Database: Database already copied");
        } else {
            // Start copy your pre-built database to real database
            try {
                String path = application.getDatabasePath(DatabaseUtils.getDatabaseName(application)).getPath();
                Utils.copyDataBase(DatabaseUtils.getDatabaseName(application), application.getResources().getAssets()
                        .open(DatabaseUtils.getDatabaseName(application)), path);
                BaseApplication.sMyPrefs.isDbCopiedSuccessfully().put(true);
                Log.i(TAG, "Database: copied successfully");
            } catch (Exception e) {
                Log.i(TAG, "Database: " + e.getMessage());
                // Recording false on any failure, including a missing asset, makes the next
                // startup retry the copy.
                BaseApplication.sMyPrefs.isDbCopiedSuccessfully().put(false);
            }
        }
    }

}
