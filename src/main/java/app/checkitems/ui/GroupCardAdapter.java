/*
 * Binds each CheckMain group to a card whose body lists that group's check results. On every bind
 * the adapter reads the group's results through CheckItemDao and closes the cursor and database.
 * It then inflates one record row per result and fills it with HTML built from the result's
 * fields. Rows differ by selectMode: mode 0 is centered on the theme card colour, other modes get
 * a level strip coloured by resultlevel, and mode 60 shows updateTime instead of itemValue. Taps
 * on a card header go to the BeanListAdapter listener.
 */
package app.checkitems.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.soho.solvira.checkitems.R;

import app.checklist.CheckItemDao;
import app.checklist.CheckItemResult;
import app.checklist.CheckMain;
import app.util.AppUtils;
import app.util.CachedView;
import app.data.BeanListAdapter;
import app.data.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 報表檢視
 */
public class GroupCardAdapter extends BeanListAdapter<CheckMain, GroupCardViewHolder> {
    /**
     * The list is kept by reference, not copied, so rows reflect whatever the caller's list holds
     * at bind time.
     */
    public GroupCardAdapter(Context context, List<CheckMain> items) {
        super(context);
        // getItem(position) reads this list, so the list passed here decides what each position
        // binds.
        this.items = items;
    }

    @Override
    public GroupCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because the RecyclerView attaches the cell itself; parent still
        // supplies the layout params.
        View cell = inflater.inflate(R.layout.cell_checkmain, parent, false);
        return new GroupCardViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(GroupCardViewHolder holder, final int position) {
        final CheckMain bean = getItem(position);
        CheckItemResult result;
        // A recycled holder still holds the rows of its previous item, so they must be removed
        // first or rows would pile up.
        holder.contentContainer.removeAllViews();

        holder.groupTitle.setText(bean.getString("content"));

        String topicId = bean.getString("topicId");
        // A database connection is opened on every bind and closed below before any rows are
        // built, so none stays open between binds.
        DatabaseManager bh = new CachedView(context);
        List<CheckItemResult> items = new ArrayList<>();
        // topicId and itemGroup together select only the results of this one group.
        Cursor c = CheckItemDao.queryItemsByGroup(
                bh.getDatabase(), topicId, bean.getString("itemGroup")
        );
        // After fillResults only the items list is used, so the cursor and database can be closed
        // before any views are built.
        CheckItemDao.fillResults(items, c);

        if (c != null) {
            c.close();
        }
        bh.close();

        final LayoutInflater inflater = LayoutInflater.from(context);
        // One params object is shared by every row added below; each row fills the width and takes
        // its own height.
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        String html;
        for (int i = 0; i < items.size(); i++) {
            result = items.get(i);

            int selectMode = result.getInt("selectMode");
            // Inflated without a parent; the full-width layout params are supplied when the row is
            // added to the container.
            View cell = inflater.inflate(R.layout.cell_checkmain_record, null);
            String sign;
            // selectMode 0 rows get the card color and a blank full-width marker; every other mode
            // gets the block marker.
            if (selectMode == 0) {
                ((CardView) cell.findViewById(R.id.cvRoot)).setCardBackgroundColor(AppUtils.getThemeColor(context));
                sign = "　";
            } else {
                sign = "▓";
            }
            // With sign "▓" and content "A&B" the row starts <font color=red>▓</font><b>
            // A&amp;B</b><br>; htmlEncode keeps the text from being read as markup by
            // Html.fromHtml.
            html = String.format(
                    "<font color=red>%1$s</font><b> %2$s</b><br>",
                    sign, TextUtils.htmlEncode(result.getString("content"))
            );

            String itemValue;
            // A value is shown only when recordMode is above 0. Multiple values stored as "A@@B"
            // are shown as "A, B".
            if (result.getInt("recordMode") > 0) {
                // Mode 60 rows show the updateTime string in place of itemValue.
                if (60 == selectMode) {
                    itemValue = String.format(
                            "　 <font color=#c32ff5>%1$s</font>",
                            result.getString("updateTime")
                    );
                } else {
                    itemValue = String.format(
                            "　 <font color=#c32ff5>%1$s</font>",
                            TextUtils.htmlEncode(result.getString("itemValue")).replaceAll("@@", ", ")
                    );
                }
                html += itemValue;
            }
            String itemDesc = result.getString("itemDesc");
            if (!TextUtils.isEmpty(itemDesc)) {
                // Each newline of itemDesc becomes a line break followed by the same full-width
                // indent, so "x\ny" shows as two indented lines under the content.
                html += String.format(
                        "<br>　 %1$s",
                        TextUtils.htmlEncode(itemDesc).replaceAll("\n", "<br>　 ")
                );
            }

            TextView tvCheckRecord = cell.findViewById(R.id.tvCheckRecord);

            // resultlevel
            if (result.getInt("selectMode") == 0) {
                tvCheckRecord.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {
                // resultlevel is used directly as a color int for the level strip.
                LinearLayout llLevel = cell.findViewById(R.id.llLevel);
                llLevel.setBackgroundColor(result.getInt("resultlevel"));
            }

            // fromHtml turns the built markup into styled text; the red sign, bold content and
            // purple value come from the tags above.
            tvCheckRecord.setText(Html.fromHtml(html));
            holder.contentContainer.addView(cell, params);
        }

        // A new listener is set on every bind and replaces the one from the holder's previous
        // item, so a tap reports the bean and position bound last.
        holder.headRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks; the command is always -1.
                if (listener != null) {
                    listener.onItemAction(v, bean, position, -1);
                }
            }
        });
    }
}
