package global.proverbs.naxr.com.worldproverbs.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import f.a.a.c_2;

import global.proverbs.naxr.com.worldproverbs.ui.Proverb;

public class ProverbDbHelper extends SQLiteOpenHelper {

    static {
        c_2.a()
                .f(Proverb.class);

    }

    public ProverbDbHelper(Context context) {
        // Database file name and schema version 1. Raising the version makes SQLiteOpenHelper call
        // onUpgrade on existing databases.
        super(context, "worldProverb.db", null,  1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        c_2.a().g(db).d();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        c_2.a().g(db).o();
    }
}
