/*
 * Holds the views of one topic row, looked up by id from the cell_topic layout, so TopicAdapter
 * can bind them without searching again. It also implements CarouselMarker.
 */
package app.topic;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

import solvira.recycleview.CarouselMarker;

public class TopicViewHolder extends RecyclerView.ViewHolder implements CarouselMarker {
	public TextView titleView, subTitleView;
	public ProgressBar progressBar;
	public TextView infoView;
	/**
	 * TopicAdapter shows these two buttons only in maintain mode.
	 */
	public ImageView deleteButton, editButton;
	public TopicViewHolder(View parent) {
		super(parent);
		titleView = parent.findViewById(R.id.tvTitle);
		subTitleView = parent.findViewById(R.id.tvSubTitle);
		deleteButton = parent.findViewById(R.id.ivDel);
		editButton = parent.findViewById(R.id.ivEdit);
		progressBar = parent.findViewById(R.id.pbProgress);
		infoView = parent.findViewById(R.id.tvInfo);
	}
}
