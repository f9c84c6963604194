/*
 * Shows a purchase screen with two horizontal lists of fixed offers: USD top-ups, and day or plan
 * packages, each list with its own adapter. It then reads the user's balance node once from
 * Firebase Realtime Database. onCreate binds every label and the progress bar before verCuenta
 * runs, because the read's callback writes into them. The callback turns the stored days, licence
 * code and USD amount into a status message, plan name, balance and remaining days, and then hides
 * the progress bar. The up arrow in the toolbar closes the activity.
 */
package colombia.ancorp.prestacop.Compras

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import colombia.ancorp.prestacop.R
import colombia.ancorp.prestacop.inicio
import colombia.ancorp.prestacop.meTodo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class comprasPrestaCOP : AppCompatActivity() {
    /**
     * Offers for the USD list. They are filled in onCreate before the adapter is built, and their
     * order is the display order.
     */
    val listaAddUsd: MutableList<ItemUsd> = ArrayList()
    /**
     * Offers for the days list, with the same rules as listaAddUsd.
     */
    val listaAddDias: MutableList<ItemDias> = ArrayList()
    lateinit var progress: ProgressBar
    lateinit var lblmessage: TextView
    lateinit var lblsaldo: TextView
    lateinit var lblplanactual: TextView
    lateinit var lbldiasdisponibles: TextView
    lateinit var context: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_compras)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        context=this
        // Each lateinit view is assigned here, before verCuenta, whose callback writes to them.
        // Reading one any earlier throws UninitializedPropertyAccessException.
        progress =findViewById(R.id.progress)
        lblmessage=findViewById(R.id.lblmessage)
        lblsaldo=findViewById(R.id.lblsaldo)
        lblplanactual=findViewById(R.id.lblplanactual)
        lbldiasdisponibles=findViewById(R.id.lbldiasrestantes)
        listaAddUsd.add(ItemUsd("Compra de 15 usd", "Se agrergaran 15 usd en la cuenta", 15.0))
        listaAddUsd.add(ItemUsd("Compra de 10 usd", "Se agrergaran 10 usd en la cuenta", 10.0))
        listaAddUsd.add(ItemUsd("Compra de 1.5 usd", "Se agrergaran 1.5 usd en la cuenta", 1.5))
        listaAddDias.add(ItemDias("BRONCE", "Compra de 365 dias", "Se agrergaran 365 dias en la cuenta", 15.0))
        listaAddDias.add(ItemDias("BRONCE", "Compra de 30 dias", "Se agrergaran 30 dias en la cuenta", 1.5))
        listaAddDias.add(ItemDias("ORO", "Suscribirse al plan ORO", "Se iniciara el plan ORO, mes a mes se debe pagar la factura", 10.0))
        findViewById<RecyclerView>(R.id.reciclerusd).apply{
            layoutManager=LinearLayoutManager(context).apply{
                orientation= LinearLayoutManager.HORIZONTAL
            }
            adapter= CustomAdapter(listaAddUsd)
        }
        findViewById<RecyclerView>(R.id.reciclerdias).apply{
            layoutManager=LinearLayoutManager(context).apply{
                orientation= LinearLayoutManager.HORIZONTAL
            }
            adapter= CustomAdapterDias(listaAddDias)
        }
        verCuenta()
    }
    private fun verCuenta() {
        // The progress bar stays visible and the checking message stays shown until onDataChange
        // replaces them.
        progress.visibility = View.VISIBLE
        lblmessage.text="Verificando estado de la cuenta"
        // The read targets usuarios/<inicio.id>/saldo. A single-value listener fires once, so
        // later changes in the database do not refresh the screen.
        val referenc = FirebaseDatabase.getInstance().reference.child("usuarios")
                .child(inicio.id)
        referenc.child("saldo").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val dds =dataSnapshot
                Log.i("data------>",dataSnapshot.value.toString())
                var fecha = dds.child("fecha").value.toString()
                var dias: Int = dds.child("diaspagos").value.toString().toInt()
                var lic: Int = dds.child("licencia").value.toString().toInt()
                var usd: Double = dds.child("usd").value.toString().toDouble()
                // Remaining days are the stored diaspagos minus what meTodo.diasCorridos returns
                // for fecha. For example, 30 stored and 12 returned leaves 18.
                dias -= meTodo.diasCorridos(fecha)
                var plan="GRATIS"
                // licencia: 3 = ORO, 2 = BRONCE, 1 = gratis, 0 = sin activar, -1 = suspendida
                if (dias > 0) {
                    // Only codes 3 and 2 change plan. With 18 days and licencia 3, the message
                    // becomes "Eres ORO 18 dias disponibles". A code outside 3, 2, 1, 0 and -1
                    // keeps the checking message.
                    if (lic == 3) {
                        this@comprasPrestaCOP.lblmessage.text=("Eres ORO $dias dias disponibles")
                        plan="ORO"
                    }
                    if (lic == 2) {
                        this@comprasPrestaCOP.lblmessage.text=("Eres BRONCE $dias dias disponibles")
                        plan="BRONCE"
                    }
                    if (lic == 0) {
                        this@comprasPrestaCOP.lblmessage.text=("Cuenta sin activar")
                    }
                    if (lic == 1) {
                        this@comprasPrestaCOP.lblmessage.text=("Tu cuenta es gratis!")
                    }
                    if (lic == -1) {
                        this@comprasPrestaCOP.lblmessage.text=("Tu cuenta esta suspendida")
                    }
                } else {
                   // At zero days or fewer, every licence code shows the free message and plan
                   // stays GRATIS.
                   this@comprasPrestaCOP.lblmessage.text=("Tu cuenta es gratis!")
                }
                this@comprasPrestaCOP.lblsaldo.text=(usd.toString()+" USD")
                this@comprasPrestaCOP.lblplanactual.text=(plan)
                // This shows dias exactly as computed, so -4 appears as "-4 dias".
                this@comprasPrestaCOP.lbldiasdisponibles.text=(dias.toString()+" dias")
                this@comprasPrestaCOP.progress.visibility = View.INVISIBLE
            }

            // This only logs, and the labels and progress bar keep their current state.
            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("error vercuenta",databaseError.message)
            }
        })
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow closes the activity, and the call still falls through to super.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
