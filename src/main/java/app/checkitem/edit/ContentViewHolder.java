/*
 * Holds the name text, require-note switch and delete icon of one content entry row, looked up
 * once so ContentEditAdapter can bind reused rows without searching again.
 */
package app.checkitem.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

/**
 * 勾選項目內容
 */
public class ContentViewHolder extends RecyclerView.ViewHolder{
	public TextView nameText;
	public Switch requireSwitch;
	public ImageView deleteButton;

	public ContentViewHolder(View itemView) {
		super(itemView);
		nameText=itemView.findViewById(R.id.tvName);
		requireSwitch=itemView.findViewById(R.id.swRequire);
		deleteButton=itemView.findViewById(R.id.ivDel);
	}
}
