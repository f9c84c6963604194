package colombia.ancorp.prestacop.BasedeDatos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The "admin" database: clients, loans, expenses, cash box, day summary and settings tables.
 * Screens read clientes, caja, resumen and balancesrecogidos by column position, so the column
 * order below is part of the contract.
 */
public class baseDatos extends SQLiteOpenHelper {

    public baseDatos(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table clientes(codigo integer primary key autoincrement, nombre text, cedula text, telefono text,"
                + " cota numeric, saldo numeric, direccion text, cobrador text, posicion integer, fecha text, plazo integer,"
                + " observacion text, modalidad text, diapago text, reporte text default '0', calificacion text,"
                + " cantidadprestamos integer default 0, dato1 numeric, dato2 text, dato3 text, porcentaje numeric,"
                + " alarma text default '0', grupo text default 'Principal', descontar_dias integer default 0)");
        db.execSQL("create table gastos(codigo integer primary key autoincrement, articulo text, valor numeric, fecha text,"
                + " cobrador text, dato1 text)");
        db.execSQL("create table prestamos(codigo integer primary key autoincrement, nombre text, cedula text, fecha text,"
                + " saldo numeric, modalidad text, plazo integer, cobrador text, concepto text default 'Prestamo')");
        // row 1: the cash box (entro = cash, saldo = late-interest type, dato1-3 = interest settings);
        // row 2: the route (dato1 = route, dato2 = collector, dato3 = Drive folder id)
        db.execSQL("create table caja(codigo integer primary key, fecha text, entro text, salio text, saldo text,"
                + " dato1 text, dato2 text, dato3 text)");
        db.execSQL("create table resumen(id integer primary key autoincrement, fecha text, motivo text, valor numeric,"
                + " nombre text, valor2 numeric, texto text, interes text)");
        db.execSQL("create table balancesrecogidos(id integer primary key autoincrement, fecha text, cobrado numeric,"
                + " totalcalle numeric, prestamos numeric, gastos numeric, otro numeric, dato1 text, dato2 text)");
        db.execSQL("create table usuario(codigo integer primary key, otro text)");
        db.execSQL("create table tablax(codigo integer primary key, nombre text, fecha text)");
        db.execSQL("create table datossms(id text primary key, mensaje text, diasatraso text, diasvencido text,"
                + " diasemana text, fecha text, dato1 text, dato2 text)");
        db.execSQL("create table datospdf(id text primary key, html text, contrato text, fecha text)");
        db.execSQL("create table if not exists grupos(id integer primary key, nombre text not null, posicion text not null,"
                + " color text not null, dato1 text not null, dato2 text not null)");
        // clientes already has its grupo column, so every client starts in the default group
        db.execSQL("insert into grupos(nombre, posicion, color, dato1, dato2) values ('Principal', '0', 'Gris', '0', '0')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
