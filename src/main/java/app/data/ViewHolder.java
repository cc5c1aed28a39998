/*
 * Concrete RecyclerView view holder that only wraps the given item view.
 */
package app.data;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
        super(itemView);
    }
}
