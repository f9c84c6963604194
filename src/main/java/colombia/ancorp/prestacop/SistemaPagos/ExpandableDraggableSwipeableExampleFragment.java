/*
 * Shows groups of clients in a RecyclerView where groups expand and collapse, and a long press
 * drags a group or a client. GruposAdapter holds no list of its own. Every count, id and bind asks
 * SistemaPagos.getDataProvider(), and moves are forwarded to that provider's move methods. The
 * adapter is wrapped first by the expandable manager and then by the drag manager. An observer on
 * the inner adapter calls recargar on the provider whenever the whole data set is reported
 * changed. This happens at the start and end of every drag and whenever SistemaPagos notifies
 * through mAdapter.
 */
package colombia.ancorp.prestacop.SistemaPagos;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.meTodo;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

/**
 * La lista de grupos con sus clientes: cada grupo se abre y se cierra, y un toque largo arrastra
 * un grupo o un cliente a otro lugar o a otro grupo. Los datos y sus cambios van por el
 * proveedor de SistemaPagos; un toque sobre un cliente lo cobra.
 */
public class ExpandableDraggableSwipeableExampleFragment extends Fragment {

    /**
     * El adaptador de los grupos, para que SistemaPagos refresque la lista al volver a ella: los
     * clientes se leen otra vez de la base antes de que los envoltorios rehagan la lista.
     */
    public static RecyclerView.Adapter mAdapter;

    /**
     * This manager is created with null saved state, so groups open as
     * getInitialGroupExpandedState says: every group starts expanded.
     */
    private RecyclerViewExpandableItemManager expandible;
    private RecyclerViewDragDropManager arrastre;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grupos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView lista = view.findViewById(R.id.listagrupos);
        expandible = new RecyclerViewExpandableItemManager(null);
        arrastre = new RecyclerViewDragDropManager();
        // Only a long press starts a drag, so a plain tap on a client row still reaches its click
        // listener.
        arrastre.setInitiateOnLongPress(true);
        arrastre.setInitiateOnMove(false);
        // The host must be SistemaPagos, or this cast throws ClassCastException.
        GruposAdapter grupos = new GruposAdapter((SistemaPagos) requireActivity());
        lista.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The RecyclerView sees only the outermost wrapper. The drag layer wraps the expandable
        // layer, which wraps GruposAdapter.
        lista.setAdapter(arrastre.createWrappedAdapter(expandible.createWrappedAdapter(grupos)));
        // registered after the wrappers, so it is told first (observers are told last to first)
        grupos.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                ((ExampleExpandableDataProvider) grupos.datos()).recargar();
            }
        });
        // mAdapter is published after the observer is registered, so a notifyDataSetChanged
        // through it also reloads the provider.
        mAdapter = grupos;
        lista.setItemAnimator(new DraggableItemAnimator());
        arrastre.attachRecyclerView(lista);
        expandible.attachRecyclerView(lista);
    }

    @Override
    public void onDestroyView() {
        // Both managers are released when the view goes away. mAdapter keeps pointing at this
        // adapter afterwards.
        arrastre.release();
        expandible.release();
        super.onDestroyView();
    }

    public void notifyGroupItemChanged(int groupPosition) {
        expandible.notifyGroupItemChanged(groupPosition);
    }

    public void notifyChildItemChanged(int groupPosition, int childPosition) {
        expandible.notifyChildItemChanged(groupPosition, childPosition);
    }

    /**
     * A restored group is reported to the expandable manager as an insertion at that group
     * position.
     */
    public void notifyGroupItemRestored(int groupPosition) {
        expandible.notifyGroupItemInserted(groupPosition);
    }

    /**
     * A restored child is likewise reported as an insertion, addressed by group and child
     * position.
     */
    public void notifyChildItemRestored(int groupPosition, int childPosition) {
        expandible.notifyChildItemInserted(groupPosition, childPosition);
    }

    /**
     * One holder type serves both group and child rows. estado stores the expand flags that the
     * expandable manager sets and reads through the three methods below.
     */
    static class Fila extends AbstractDraggableItemViewHolder implements ExpandableItemViewHolder {
        private final ExpandableItemState estado = new ExpandableItemState();
        final TextView nombre;
        final TextView detalle;

        Fila(View vista) {
            super(vista);
            nombre = vista.findViewById(R.id.lblnombrefila);
            detalle = vista.findViewById(R.id.lbldetallefila);
        }

        @Override
        public void setExpandStateFlags(int flags) {
            estado.setFlags(flags);
        }

        @Override
        public int getExpandStateFlags() {
            return estado.getFlags();
        }

        @NonNull
        @Override
        public ExpandableItemState getExpandState() {
            return estado;
        }
    }

    /**
     * Stable ids are turned on, and getGroupId and getChildId return the provider's own item ids.
     */
    private static class GruposAdapter extends AbstractExpandableItemAdapter<Fila, Fila>
            implements ExpandableDraggableItemAdapter<Fila, Fila> {
        private final SistemaPagos pantalla;

        GruposAdapter(SistemaPagos pantalla) {
            this.pantalla = pantalla;
            setHasStableIds(true);
        }

        /**
         * The provider is fetched from the activity on every call, so a provider replaced in
         * SistemaPagos is used at the next count or bind.
         */
        private AbstractExpandableDataProvider datos() {
            return pantalla.getDataProvider();
        }

        @Override
        public int getGroupCount() {
            return datos().getGroupCount();
        }

        @Override
        public int getChildCount(int groupPosition) {
            return datos().getChildCount(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return datos().getGroupItem(groupPosition).getGroupId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return datos().getChildItem(groupPosition, childPosition).getChildId();
        }

        @NonNull
        @Override
        public Fila onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Fila(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grupo_lista, parent, false));
        }

        @NonNull
        @Override
        public Fila onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Fila(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cliente_grupo, parent, false));
        }

        @Override
        public void onBindGroupViewHolder(@NonNull Fila fila, int groupPosition, int viewType) {
            AbstractExpandableDataProvider.GroupData grupo = datos().getGroupItem(groupPosition);
            fila.nombre.setText(grupo.getNombre());
            // The detail line shows the group's child count, for example "5 clientes".
            fila.detalle.setText(getChildCount(groupPosition) + " clientes");
            fila.itemView.setBackgroundColor(colorDeGrupo(grupo.getColor()));
        }

        @Override
        public void onBindChildViewHolder(@NonNull Fila fila, int groupPosition, int childPosition, int viewType) {
            final AbstractExpandableDataProvider.ChildData cliente = datos().getChildItem(groupPosition, childPosition);
            fila.nombre.setText(cliente.getNombre());
            fila.detalle.setText(cliente.getDireccion());
            fila.itemView.setBackgroundColor(meTodo.mirarColorFondo(cliente.getColor()));
            // The listener captures the positions from bind time. Every drag start and finish
            // calls notifyDataSetChanged, so rows are rebound with their new positions.
            fila.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pantalla.onChildItemClicked(groupPosition, childPosition);
                }
            });
        }

        /**
         * A null color and any name not matched exactly, including a different letter case such as
         * "rojo", get the default color.
         */
        private static int colorDeGrupo(String color) {
            switch (color == null ? "" : color) {
                case "Rojo":
                    return Color.parseColor("#FFCDD2");
                case "Verde":
                    return Color.parseColor("#C8E6C9");
                case "Azul":
                    return Color.parseColor("#BBDEFB");
                case "Amarillo":
                    return Color.parseColor("#FFF9C4");
                case "Morado":
                    return Color.parseColor("#E1BEE7");
                case "Blanco":
                    return Color.WHITE;
                default:
                    return Color.parseColor("#E0E0E0");
            }
        }

        @Override
        public boolean onCheckCanExpandOrCollapseGroup(@NonNull Fila fila, int groupPosition, int x, int y, boolean expand) {
            return true;
        }

        @Override
        public boolean getInitialGroupExpandedState(int groupPosition) {
            // Returning true for every position opens all groups when the list is first built.
            return true;
        }

        @Override
        public boolean onCheckGroupCanStartDrag(@NonNull Fila fila, int groupPosition, int x, int y) {
            return true;
        }

        @Override
        public boolean onCheckChildCanStartDrag(@NonNull Fila fila, int groupPosition, int childPosition, int x, int y) {
            return true;
        }

        @Override
        public ItemDraggableRange onGetGroupItemDraggableRange(@NonNull Fila fila, int groupPosition) {
            // A null range puts no limit on where a drag may go, so a client can be dropped into
            // any group.
            return null;
        }

        @Override
        public ItemDraggableRange onGetChildItemDraggableRange(@NonNull Fila fila, int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
            // The adapter does not reorder anything itself. The provider performs the move, and
            // the data is reloaded when the drag finishes.
            datos().moveGroupItem(fromGroupPosition, toGroupPosition);
        }

        @Override
        public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
            datos().moveChildItem(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
        }

        @Override
        public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
            return true;
        }

        @Override
        public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
            return true;
        }

        @Override
        public void onGroupDragStarted(int groupPosition) {
            notifyDataSetChanged();
        }

        @Override
        public void onChildDragStarted(int groupPosition, int childPosition) {
            notifyDataSetChanged();
        }

        @Override
        public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
            // The list is rebuilt and the provider reloaded whether or not the drop succeeded,
            // because result is not checked.
            notifyDataSetChanged();
        }

        @Override
        public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
            notifyDataSetChanged();
        }
    }
}
