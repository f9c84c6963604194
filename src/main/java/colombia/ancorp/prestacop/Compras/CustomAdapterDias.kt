package colombia.ancorp.prestacop.Compras

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import colombia.ancorp.prestacop.R
import colombia.ancorp.prestacop.meTodo

class CustomAdapterDias(private val dataSet: List<ItemDias>) :
    RecyclerView.Adapter<CustomAdapterDias.ViewHolder>() {

    /**
     * Views are looked up once per holder here, so binding only assigns text and listeners.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lblplan: TextView
        val lbltitulo: TextView
        val lblvalor: TextView
        val lblmensaje: TextView
        val btncomprar: Button

        init {
            lblplan = view.findViewById(R.id.lblpland)
            lbltitulo = view.findViewById(R.id.lbltitulod)
            lblvalor = view.findViewById(R.id.lblvalord)
            lblmensaje = view.findViewById(R.id.lblmensajed)

            btncomprar = view.findViewById(R.id.btncomprardiasd)
        }
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_lista_add_dias, viewGroup, false)
        return ViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        val dias = dataSet[position]
        // Copied at bind time, so the toast shows the price of the row this holder currently
        // displays.
        val valor=dias.valor
        viewHolder.lblplan.text = dias.plan
        viewHolder.lbltitulo.text = dias.titulo
        // Double's default formatting, e.g. 10.0 gives "Valor 10.0 USD".
        viewHolder.lblvalor.text = "Valor ${dias.valor} USD"
        viewHolder.lblmensaje.text = dias.mensaje

        // A new listener replaces the previous one on every bind, so a recycled holder never keeps
        // an old row's price.
        viewHolder.btncomprar.setOnClickListener{

            meTodo.mensajeToast(viewHolder.itemView.context, "Comprando usd $valor"  )

        }

        // Exact, case-sensitive match: only "ORO" changes the label; a recycled holder gets the
        // layout's label back.
        if(dias.plan=="ORO")   {
            viewHolder.btncomprar.text = "Suscribirse"
        } else {
            viewHolder.btncomprar.text = "Comprar"
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = dataSet.size

}
