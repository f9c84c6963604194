package colombia.ancorp.prestacop.BasedeDatos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The "pagos" database: one payments table per client ("a" + cedula, made by
 * meTodo.crearTablaPagos) and the day's payments, emptied at liquidation.
 */
public class basePagos extends SQLiteOpenHelper {

    public basePagos(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table resumendia(id integer primary key autoincrement, fecha text, cedula text, abono numeric,"
                + " hora text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
