/*
 * Backs a searchable ListView of clients: each row shows a name and an address and opens
 * hacerPagosCliente when tapped. It keeps two lists. mClientes is the source that the filter
 * searches, and mClientesTodos is what getCount, getItem, getItemId and getView show. getFilter
 * returns one shared CustomFilter: its performFiltering builds the matching subset, and its
 * publishResults swaps that subset into mClientesTodos and refreshes the list.
 */
package colombia.ancorp.prestacop.HacerPagos;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import colombia.ancorp.prestacop.R;

import java.util.ArrayList;

public class AdaptadorListaBuscable extends BaseAdapter implements Filterable {

    private Context context;
    private CustomFilter filtro;
    /**
     * Source list that CustomFilter searches; the shown code assigns it only in the constructor.
     */
    private ArrayList<clienteDireccion> mClientes;
    /**
     * Displayed list; it starts as the constructor's second argument and is replaced by each
     * published filter result.
     */
    private ArrayList<clienteDireccion> mClientesTodos;

    public AdaptadorListaBuscable(Context context, ArrayList<clienteDireccion> lisClientes, ArrayList<clienteDireccion> listClientes1) {
        this.context = context;
        this.mClientes = lisClientes;
        this.mClientesTodos = listClientes1;
    }




    @Override
    public int getCount() {
        return mClientesTodos.size();
    }

    @Override
    public Object getItem(int position) {
        return mClientesTodos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are held as strings, so an id that is not numeric makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(mClientesTodos.get(position).getId());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View row = LayoutInflater.from(context).inflate(R.layout.adaptador_lista_buscable,null);
        final clienteDireccion clientes=mClientesTodos.get(position);

        TextView lblnombre=(TextView) row.findViewById(R.id.lblnombrelistabuscable);
        TextView lbldireccion=(TextView) row.findViewById(R.id.lbldireccionlistabuscable);
        LinearLayout linearLayout=(LinearLayout) row.findViewById(R.id.linearbuscable);
        lblnombre.setText(clientes.getNombre());
        lbldireccion.setText(clientes.getDireccion());

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client is read again from the displayed list when the row is tapped, and
                // posicion is its index in that possibly filtered list, not in mClientes.
                clienteDireccion clienteDireccion=mClientesTodos.get(position);
                Intent intent=new Intent(context, hacerPagosCliente.class);
                intent.putExtra("nombre",clienteDireccion.getNombre());
                intent.putExtra("id",clienteDireccion.getId());
                intent.putExtra("posicion",position);
                context.startActivity(intent);


            }
        });

        return row;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so every caller gets the same filter.
        if(filtro==null){
            filtro= new CustomFilter();
        }

        return filtro;
    }

    class CustomFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                // The query and each name are both upper-cased, so matching is a case-insensitive
                // substring test; for example "an" becomes "AN" and matches any name whose
                // upper-case form contains AN.
                constraint = constraint.toString().toUpperCase();
                ArrayList<clienteDireccion> filtros = new ArrayList<>();
                for (Integer i = 0; i < mClientes.size(); i++) {

                    if (mClientes.get(i).getNombre().toUpperCase().contains(constraint)) {
                        // Each match is copied into a new clienteDireccion with the same name,
                        // address, position and id, so the result list holds new objects rather
                        // than the source ones.
                        clienteDireccion mClientestodos = new clienteDireccion(mClientes.get(i).getNombre(), mClientes.get(i).getDireccion(), mClientes.get(i).getPosition(), mClientes.get(i).getId());
                        filtros.add(mClientestodos);
                    }


                }
                results.count = filtros.size();
                results.values = filtros;
            }else{
                // sin texto de busqueda se vuelve a mostrar la lista completa
                results.count = mClientes.size();
                // The source list itself is returned, so after publishing, mClientesTodos and
                // mClientes refer to the same list object.
                results.values = mClientes;
            }


            return results;


        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Both branches of performFiltering put an ArrayList<clienteDireccion> in values, so
            // this cast holds; notifyDataSetChanged then makes the ListView call getCount and
            // getView again on the new list.
            mClientesTodos = (ArrayList<clienteDireccion>) results.values;
            notifyDataSetChanged();
        }
    }
}
