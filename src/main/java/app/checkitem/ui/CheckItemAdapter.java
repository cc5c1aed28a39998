/*
 * Binds CheckItem rows to view holders chosen by each item's selectMode, which is also used as the
 * RecyclerView view type. getItemViewType returns selectMode, onCreateViewHolder maps it to a
 * holder class and layout, and onBindViewHolder casts back to that same class, so the two mappings
 * must stay in step. Photo, GPS and scan rows send taps to the listener set by the activity, with
 * an action id equal to their selectMode. Rows with selectMode 1 are gathered as required items
 * when the adapter is built, and photo and GPS taps are refused until each of them has a value.
 */
package app.checkitem.ui;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soho.solvira.checkitems.R;

import app.checklist.CheckItem;
import app.data.BeanListAdapter;
import app.data.ViewHolder;
import app.util2.DialogUtil;
import app.util2.PermissionUtil;

import java.util.List;

public class CheckItemAdapter extends BeanListAdapter<CheckItem, ViewHolder> {
    /**
     * Maps 0..n-1 to list positions of selectMode 1 items, built once in the constructor; for
     * modes [1, 30, 1] it holds {0→0, 1→2}.
     */
    public SparseIntArray selectPositions = new SparseIntArray();
    public String photoDirectory = "";

    public CheckItemAdapter(Context context, List<CheckItem> items) {
        super(context);

        // The list is kept by reference, so the activity's list and the adapter see the same
        // CheckItem objects.
        this.items = items;
        int index = 0;
        for(int i=0; i<this.items.size(); i++){
            int selectMode = this.items.get(i).getInt("selectMode");
            if(selectMode == 1){
                selectPositions.put(index, i);
                index++;
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        final CheckItem item = getItem(position);

        int selectMode = item.getInt("selectMode");
        if(999999 == selectMode){
            final PhotoItemHolder photoHolder = (PhotoItemHolder)vh;
            photoHolder.bind(context, item, position, this);
            photoHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Required items are checked first, then whether the row already holds its
                    // full number of photos.
                    if(!checkRequiredItems()){
                        return;
                    }

                    if(listener != null){
                        if(photoHolder.isFull()){
                            DialogUtil.showShortToast(context, R.string.MustDelPhotoFile);
                            return;
                        }
                        listener.onItemAction(v, item, position, 999999);
                    }
                }
            });
        }else
        if(60 ==selectMode){
            final SignatureItemHolder signatureHolder = (SignatureItemHolder)vh;
            signatureHolder.bind(context, item, position, this);
        }else
        if(0 == selectMode){
            final BaseItemHolder itemHolder = (BaseItemHolder)vh;
            itemHolder.bindItem(context, item);
        }else
        if(52 == selectMode){
            final GpsItemHolder gpsItemHolder = (GpsItemHolder)vh;
            gpsItemHolder.bindItem(context, item);
            gpsItemHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!checkRequiredItems()){
                        return;
                    }
                    // When location permission is not yet held, the tap stops here and no GPS
                    // action is sent.
                    if(!PermissionUtil.requestLocationPermission(context)){
                        return;
                    }
                    if(listener != null){
                        listener.onItemAction(v, item, position, 52);
                    }
                }
            });
        }else
        if(53 == selectMode){
            final AllCodeItemHolder itemHolder = (AllCodeItemHolder) vh;
            itemHolder.bindItem(context, item);
            // Scan rows skip the required-items check, unlike photo and GPS rows.
            itemHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemAction(v, item, position, 53);
                    }
                }
            });
        }
        else
        if(31 ==selectMode){
            final TextInputItemHolder itemHolder = (TextInputItemHolder)vh;
            itemHolder.bind(context, item, position, this);
        }else {
            final SelectItemHolder selectItemHolder = (SelectItemHolder)vh;
            selectItemHolder.bind(context, item, position, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        CheckItem item = getItem(position);
        return item.getInt("selectMode");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder vh = null;

        switch (viewType) {
            case 0:
                vh = new BaseItemHolder(
                        inflater.inflate(R.layout.cell_checkitem_showonly, parent, false));
                break;
            case 31:
                vh = new TextInputItemHolder(
                        inflater.inflate(R.layout.cell_checkitem_single_input, parent, false));
                break;
            case 52:
                vh = new GpsItemHolder(inflater.inflate(R.layout.cell_checkitem, parent, false));
                break;
            case 53:
                vh = new AllCodeItemHolder(inflater.inflate(R.layout.cell_checkitem, parent, false));
                break;

            case 60:
                vh = new SignatureItemHolder(
                        inflater.inflate(R.layout.cell_checkitem_photo, parent, false));
                break;
            case 999999:
                vh = new PhotoItemHolder(
                        inflater.inflate(R.layout.cell_checkitem_photo, parent, false));
                break;
            // Any mode not listed, including 1, 10, 20, 30 and 40, uses SelectItemHolder with the
            // shared cell_checkitem layout.
            default:
                vh = new SelectItemHolder(inflater.inflate(R.layout.cell_checkitem, parent, false));
        }

        return vh;
    }

    /**
     * Returns false at the first required item whose itemValue is empty, after showing
     * SelectCheckFirst with its content; with no selectMode 1 items it returns true.
     */
    public boolean checkRequiredItems(){
        for(int i=0; i<selectPositions.size(); i++){
            CheckItem requiredItem = getItem(selectPositions.get(i));
            if(requiredItem.getString("itemValue").length() == 0){
                DialogUtil.showShortToast(context, String.format(context.getString(R.string.SelectCheckFirst),
                        requiredItem.getString("content")));

                return false;
            }
        }

        return true;
    }
}
