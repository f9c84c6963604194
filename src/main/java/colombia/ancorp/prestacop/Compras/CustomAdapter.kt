/*
 * Binds each ItemUsd to a card from item_lista_add_usd, showing its title, "Valor X USD" and its
 * message. The buy button only shows a toast naming the value. The list is fixed at construction,
 * and its size is the item count.
 */
package colombia.ancorp.prestacop.Compras

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import colombia.ancorp.prestacop.R
import colombia.ancorp.prestacop.meTodo

/**
 * The USD top-ups of the purchase screen, one card each; the ItemUsd twin of CustomAdapterDias.
 */
class CustomAdapter(private val dataSet: List<ItemUsd>) :
    RecyclerView.Adapter<CustomAdapter.ViewHolder>() {

    /**
     * Holds the four views, looked up once per inflated card, so binding does no findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lbltitulo: TextView = view.findViewById(R.id.lbltitulousd)
        val lblvalor: TextView = view.findViewById(R.id.lblvalorusd)
        val lblmensaje: TextView = view.findViewById(R.id.lblmensajeusd)
        val btncomprar: Button = view.findViewById(R.id.btncomprarusd)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_lista_add_usd, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val usd = dataSet[position]
        viewHolder.lbltitulo.text = usd.titulo
        viewHolder.lblvalor.text = "Valor ${usd.valor} USD"
        viewHolder.lblmensaje.text = usd.mensaje
        // The listener is set again on every bind, so a recycled card always refers to the item it
        // now shows.
        viewHolder.btncomprar.setOnClickListener {
            meTodo.mensajeToast(viewHolder.itemView.context, "Comprando usd ${usd.valor}")
        }
    }

    override fun getItemCount() = dataSet.size
}
