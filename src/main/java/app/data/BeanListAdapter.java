/*
 * Base RecyclerView adapter that holds its rows in an in-memory list and leaves view creation and
 * binding to subclasses. Move and remove edit the list first and then notify the RecyclerView, so
 * the displayed rows follow the data.
 */
package app.data;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BeanListAdapter<T extends MapBean, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    // Callback for an action on a bean shown in the list
    public interface OnItemActionListener<B>
    {
        void onItemAction(View view, B bean, int position, int actionCode);
    }
    protected OnItemActionListener<T>   listener  = null;
    protected List<T>                   items     = new ArrayList<T>();
    public Context                      context;

    public                              BeanListAdapter(Context _context)
    {
        context = _context;
    }

    @Override
    public int      getItemCount()
    {
        return items.size();
    }
    public void     setListener(OnItemActionListener<T> listener)
    {
        this.listener = listener;
    }
    public boolean  moveItem(int fromPosition, int toPosition)
    {
        // The item is removed first, so toPosition indexes the shortened list: moving 0 to 2 in
        // [A,B,C] gives [B,C,A]. Out-of-range positions throw.
        items.add(toPosition, items.remove(fromPosition));
        // 更新界面
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
    public void     removeItem(int position){
        if(position < items.size()) {
            items.remove(position);
            // 更新界面
            notifyItemRemoved(position);
            // Rows after the removed one shift up, so they are rebound to refresh their positions:
            // removing position 1 of five rows notifies positions 1 to 3.
            if(position != items.size()){//删除的不是最后一项
                int positionStart = position;
                int itemCount = items.size()-position;
                notifyItemRangeChanged(positionStart,itemCount);
            }
        }
    }
    public T        getItem(int position)
    {
        return items.get(position);
    }

}
