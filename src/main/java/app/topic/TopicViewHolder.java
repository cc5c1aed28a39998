package app.topic;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

import solvira.recycleview.CarouselMarker;

/**
 * Holds the views of cell_topic for TopicAdapter.
 */
public class TopicViewHolder extends RecyclerView.ViewHolder implements CarouselMarker {
	public TextView titleView, subTitleView;
	public ProgressBar progressBar;
	public TextView infoView;
	public ImageView deleteButton, editButton;
	/**
	 * Views are looked up once per cell so that binding only sets values.
	 */
	public TopicViewHolder(View parent, final TopicAdapter adapter) {
		super(parent);
		titleView = (TextView)parent.findViewById(R.id.tvTitle);
		subTitleView = (TextView)parent.findViewById(R.id.tvSubTitle);
		deleteButton = (ImageView)parent.findViewById(R.id.ivDel);
		editButton = (ImageView)parent.findViewById(R.id.ivEdit);
		progressBar = (ProgressBar)parent.findViewById(R.id.pbProgress);
		infoView = (TextView)parent.findViewById(R.id.tvInfo);
	}
}
