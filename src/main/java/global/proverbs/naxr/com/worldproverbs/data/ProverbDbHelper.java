package global.proverbs.naxr.com.worldproverbs.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import global.proverbs.naxr.com.worldproverbs.ui.Proverbs;

public class ProverbDbHelper extends SQLiteOpenHelper {

    static {
        // Annotations on: Proverbs maps its fields to the columns that ProverbRepository reads.
        CupboardFactory.setCupboard(new CupboardBuilder().useAnnotations().build());
        CupboardFactory.cupboard()
                .register(Proverbs.class);

    }

    public ProverbDbHelper(Context context) {
        // Database file name and schema version 1. Raising the version makes SQLiteOpenHelper call
        // onUpgrade on existing databases.
        super(context, "worldProverb.db", null,  1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CupboardFactory.cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
    }
}
