package bark.cleaner.n2.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up a row's child views once and keeps them under the row, in a keyed tag, so the row's
 * plain tag stays free for its adapter.
 */
public class ViewHolder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View row, int id) {
        SparseArray<View> holder = (SparseArray<View>) row.getTag(bark.cleaner.n2.R.id.view_holder);
        if (holder == null) {
            holder = new SparseArray<View>();
            row.setTag(bark.cleaner.n2.R.id.view_holder, holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = row.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
