/*
 * Lists opening hours per weekday. Each row shows the day string and that day's hours. The hours
 * list is read as consecutive open and close pairs, with each time passed through
 * CommonFunctions.Convert24to12. The two times of a pair are joined with " - ", and pairs are
 * separated by newlines. Position doubles as the view type.
 */
package com.draranor.mamabunz.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.mamabunz.Model.WeekdaysObject;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.CommonFunctions;

import java.util.List;

public class WeekdaysAdapter extends RecyclerView.Adapter<WeekdaysAdapter.ViewHolder> {

    private Context context;
    private List<WeekdaysObject> hoursList;

    public WeekdaysAdapter(List<WeekdaysObject> hoursList, Context context) {
        this.hoursList = hoursList;
        this.context = context;
    }

    @Override
    public WeekdaysAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.weekday_hours_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // One WeekdaysObject per row, with the day label and its flat list of times.
        WeekdaysObject weekdaysHours = hoursList.get(position);

        holder.dayStrTV.setText(weekdaysHours.getDayStr());

        List<String> _dayHours = weekdaysHours.getHoursList();
        StringBuilder _hours = new StringBuilder();
        // Even indexes append the time and " - ". Odd indexes append the time, plus a newline
        // unless it is the last entry. Four times a, b, c, d give "a - b\nc - d". An odd count
        // ends with a dangling " - ", and an empty list gives empty text.
        for (int _hr = 0; _hr < _dayHours.size(); _hr++) {
            if (_hr%2!=0) {
                if ((_hr+1) != _dayHours.size()) {
                    // A new CommonFunctions is created for every conversion.
                    _hours.append(new CommonFunctions().Convert24to12(_dayHours.get(_hr)));
                    _hours.append("\n");
                } else
                    _hours.append(new CommonFunctions().Convert24to12(_dayHours.get(_hr)));
            } else {
                _hours.append(new CommonFunctions().Convert24to12(_dayHours.get(_hr)));
                _hours.append(" - ");
            }
        }

        // The StringBuilder is passed as a CharSequence and shown as built.
        holder.hoursStrTV.setText(_hours);
    }

    @Override
    public int getItemCount() {
        return hoursList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row gets its own view type.
        return position;
    }

    /**
     * Finds the day and hours text views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dayStrTV,hoursStrTV;
        public ViewHolder(View itemView) {
            super(itemView);
            dayStrTV = itemView.findViewById(R.id.dayStrTV);
            hoursStrTV = itemView.findViewById(R.id.hoursStrTV);
        }
    }
}
