package colombia.ancorp.prestacop.BasedeDatos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The settings screens' handle on the "admin" database (datossms, datospdf): the same file and
 * schema as baseDatos, whichever of the two opens it first.
 */
public class baseLocal extends baseDatos {

    public baseLocal(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
