/*
 * Adapts a list of job records to a RecyclerView, with each row from cell_jobrecord showing the
 * record's title and update time. Tapping the row forwards the record to the listener set on the
 * base adapter. The delete button hands the record and its position to DeleteClickListener for a
 * confirmed delete.
 */
package app.checkitems.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soho.solvira.checkitems.R;

import app.checklist.JobRecord;
import app.data.BeanListAdapter;

import java.util.List;

public class RecordAdapter extends BeanListAdapter<JobRecord, RecordViewHolder>{

  public RecordAdapter(Context context, List<JobRecord> items){
    super(context);
    // The list is assigned directly, so this adapter and its creator share one list object.
    this.items = items;
  }

  @Override
  public void onBindViewHolder(RecordViewHolder holder, final int position) {
    final JobRecord item = getItem(position);
    holder.titleView.setText(item.getString("title"));
    holder.updateTimeView.setText(item.getString("updateTime"));

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(listener != null){
          // Row taps always pass action code -1; the listener in RecordListActivity does not read
          // the code.
          listener.onItemAction(view, item, position, -1);
        }
      }
    });

    holder.deleteButton.setOnClickListener(new DeleteClickListener(this, item, position));
  }

  @Override
  public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.cell_jobrecord, parent, false);
    return new RecordViewHolder(view);
  }
}
