/*
 * Declares the contract for a two-level data source: groups that own ordered children, addressed
 * by group position and then child position. Groups and children share the same text fields (code,
 * name, address, color) and a pinned flag. Groups add a section-header test and an id, and
 * children add their own id. Implementations must also support moving and removing entries at
 * either level and undoing the last removal.
 */
package colombia.ancorp.prestacop.SistemaPagos;

import android.content.Context;

public abstract class AbstractExpandableDataProvider {

    public static abstract class BaseData {
        public abstract String getCodigo();
        public abstract String getNombre();
        public abstract String getDireccion();
        public abstract String getColor();
        /**
         * The pinned flag is the only item state this contract lets a caller change; every other
         * field is read-only here.
         */
        public abstract boolean isPinned();
        public abstract void setPinned(boolean pinned);
    }

    public static abstract class GroupData extends BaseData {
        public abstract boolean isSectionHeader();
        public abstract long getGroupId();
    }

    public static abstract class ChildData extends BaseData {
        public abstract long getChildId();
    }

    public abstract int getGroupCount();
    public abstract int getChildCount(int groupPosition);
    public abstract String getColor(String col,Context context);
    public abstract GroupData getGroupItem(int groupPosition);
    public abstract ChildData getChildItem(int groupPosition, int childPosition);
    public abstract void moveGroupItem(int fromGroupPosition, int toGroupPosition);
    public abstract void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);
    public abstract void removeGroupItem(int groupPosition);
    public abstract void removeChildItem(int groupPosition, int childPosition);
    public abstract long undoLastRemoval();
    public abstract Context getContext();
}
