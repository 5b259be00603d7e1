/*
 * Binds a mixed list of TransactionsRVItems. TransactionsHeader entries render as a pie chart of
 * earned, redeemed and cancelled totals, and Transaction entries render as cards. getItemViewType
 * maps each item's runtime class to HEADER_ITEM or NORMAL_ITEM, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder dispatches on the holder's class and casts the item to the
 * matching model. Transaction cards are colored by their type code and open a detail dialog when
 * tapped. They slide up or down depending on whether their position is below or above the last
 * bound card, which is tracked in previous_position. The context must be an Activity for the tap
 * handler's cast to succeed.
 */
package com.draranor.mamabunz.Adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.draranor.mamabunz.Model.Transaction;
import com.draranor.mamabunz.Model.TransactionsHeader;
import com.draranor.mamabunz.Model.TransactionsRVItems;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.AnimationUtil;
import com.draranor.mamabunz.Utils.GeneralDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapterRecycler extends RecyclerView.Adapter {

    /**
     * The position of the last bound transaction card, starting at 0. Header binds never update
     * it, so a card at position 0 on first bind animates as scrolling up.
     */
    int previous_position = 0;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int HEADER_ITEM = 0;
    private static final int NORMAL_ITEM = 1;
    private List<TransactionsRVItems> transactions;
    private Context context;

    public TransactionAdapterRecycler(List<TransactionsRVItems> transactions, Context context) {
        this.transactions = transactions;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {

        // The header check comes first; an item that is neither type falls through to the base
        // adapter's default.
        TransactionsRVItems item = transactions.get(position);
        if (item instanceof TransactionsHeader)
            return HEADER_ITEM;
        else if (item instanceof Transaction)
            return NORMAL_ITEM;

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Each recognised type inflates its own layout and wraps it in its own holder class.
        if (viewType == HEADER_ITEM) {
            View v = inflater.inflate(R.layout.transactions_header, parent, false);
            return new HeaderHolder(v);
        } else if (viewType == NORMAL_ITEM) {
            View v = inflater.inflate(R.layout.myactivity_layout, parent, false);
            return new TransactionItemHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Keeps each bound holder out of the recycled pool.
        holder.setIsRecyclable(false);
        TransactionsRVItems item = transactions.get(position);

        // Holder class and item class match because both come from the same getItemViewType result
        // for this position.
        if (holder instanceof HeaderHolder) {

            HeaderHolder headerHolder = (HeaderHolder) holder;
            TransactionsHeader transactionsHeader = (TransactionsHeader) item;
            PopulatePieChart(headerHolder.pieChart, transactionsHeader);

        } else if (holder instanceof TransactionItemHolder) {
            TransactionItemHolder transactionItemHolder = (TransactionItemHolder) holder;
            final Transaction transaction = (Transaction) item;

            transactionItemHolder._partnerNameTV.setText(transaction.gettitle());
            transactionItemHolder._partnerLocation.setText(transaction.getbranchTitle());
            transactionItemHolder._transDate.setText(transaction.getdate());
            transactionItemHolder._transactionID.setText(transaction.gettransactionid());
            transactionItemHolder._points.setText(transaction.getPoints());
            transactionItemHolder._Amount.setText(transaction.getAmount());
            transactionItemHolder._invoiceID.setText(transaction.getinvoice());

            // Type code "1" is earned, "2" is redeemed, and "3" or "4" is cancelled. Each sets the
            // indicator bar color, the icon and the icon tint to the same color resource. Any
            // other code leaves them as inflated, and toLowerCase has no effect on these digit
            // codes.
            String type = transaction.getType();
            if (type.toLowerCase().equals("1")) {
                transactionItemHolder.transIndicatorView.setBackgroundColor(ContextCompat.getColor(context, R.color.earned));
                transactionItemHolder._typImg.setImageResource(R.drawable.ic_earned);
                ImageViewCompat.setImageTintList(transactionItemHolder._typImg, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.earned)));
            } else if (type.toLowerCase().equals("2")) {
                transactionItemHolder.transIndicatorView.setBackgroundColor(ContextCompat.getColor(context, R.color.redeemed));
                transactionItemHolder._typImg.setImageResource(R.drawable.ic_redeemed);
                ImageViewCompat.setImageTintList(transactionItemHolder._typImg, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.redeemed)));
            } else if (type.toLowerCase().equals("3") || type.toLowerCase().equals("4")) {
                transactionItemHolder.transIndicatorView.setBackgroundColor(ContextCompat.getColor(context, R.color.cancelled));
                transactionItemHolder._typImg.setImageResource(R.drawable.arrow_side);
                ImageViewCompat.setImageTintList(transactionItemHolder._typImg, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cancelled)));
            }

            transaction.getbranchTitle().toLowerCase();

            // Every card gets the same logo background.
            transactionItemHolder._imgView.setBackgroundResource(R.drawable.ic_logo_primary);

            // The listener captures this position's final transaction, so a tap always shows that
            // row's values.
            transactionItemHolder._card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the platform android.app FragmentManager of the hosting Activity.
                    FragmentManager fm = ((Activity) context).getFragmentManager();
                    // The first argument selects the "transDetails" dialog form, followed by eight
                    // transaction fields in a fixed order: branch, title, type, points, amount,
                    // id, invoice and date.
                    GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance("transDetails", transaction.getbranchTitle(), transaction.gettitle(),
                            transaction.getType(), transaction.getPoints(),transaction.getAmount(),transaction.gettransactionid(),transaction.getinvoice(),transaction.getdate());
                    generalDialogFragment.show(fm, "transDetails");
                    // Cancelable is set right after show, so a tap outside or back dismisses the
                    // dialog.
                    generalDialogFragment.setCancelable(true);
                }
            });

            // Here you apply the animation when the view is bound
            if (position > previous_position) {
                //scrolling down
                AnimationUtil.animateY(holder, true);
            } else {
                //scrolling up
                AnimationUtil.animateY(holder, false);
            }
            // Updated after the direction is chosen, so the next bind compares against this card.
            // Binding 5 after 4 slides down, and binding 3 next slides up.
            previous_position = position;

        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Builds three slices in a fixed order, earned, redeemed and cancelled, with empty labels. The
     * color array uses the same order, so slice i gets color i. Totals of 10, 5 and 5 give one
     * half and two quarters of the ring.
     */
    private void PopulatePieChart(PieChart pieChart, TransactionsHeader header) {

        int[] JC_COLORS;
        List<PieEntry> pieEntries = new ArrayList<>();

        List<Integer> entryValues = new ArrayList<>();
        entryValues.add(header.getTotalEarnedTrans());
        entryValues.add(header.getTotalRedeemedTrans());
        entryValues.add(header.getTotalCancelledTrans());

        for (int i = 0; i < entryValues.size(); i++) {
            // Each Integer total is unboxed and widened to the float that PieEntry takes.
            pieEntries.add(new PieEntry(entryValues.get(i), ""));
        }

        JC_COLORS = new int[]{context.getResources().getColor(R.color.earned), context.getResources().getColor(R.color.redeemed), context.getResources().getColor(R.color.cancelled)};
        PieDataSet dataSet = new PieDataSet(pieEntries,"");
        dataSet.setColors(JC_COLORS);
        PieData data = new PieData(dataSet);

        pieChart.getDescription().setEnabled(false);
        // These settings make a thin ring with a large hole and the Transactions string in the
        // center. Values and the legend are hidden, and the chart animates along X over 500 ms.
        pieChart.setTransparentCircleRadius(2f);
        pieChart.setEntryLabelTextSize(20f);
        pieChart.setHoleRadius(75.0f);
        data.setDrawValues(false);
        pieChart.setEntryLabelColor(ContextCompat.getColor(context, R.color.offwhite));
        pieChart.getLegend().setEnabled(false);
        pieChart.animateX(500);
        pieChart.setCenterTextSize(13f);
        pieChart.setCenterTextColor(ContextCompat.getColor(context, R.color.BrandColor));

        pieChart.setCenterText(context.getString(R.string.Transactions));

        // The data is set last and invalidate redraws the chart with the new slices.
        pieChart.setData(data);
        pieChart.invalidate();

    }

    /**
     * Caches the card's views; layout and _rel both hold R.id.layout.
     */
    public class TransactionItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        CardView _card;
        RelativeLayout _rel;
        View transIndicatorView;
        TextView _partnerNameTV, _partnerLocation, _transDate, _transactionID, _points, _Amount, _invoiceID;
        ImageView _typImg, _imgView;

        public TransactionItemHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            _card = (CardView) itemView.findViewById(R.id.myactivity_card);
            _rel = (RelativeLayout) itemView.findViewById(R.id.layout);
            transIndicatorView = itemView.findViewById(R.id.transIndicatorView);
            _partnerNameTV = itemView.findViewById(R.id.brand);
            _partnerLocation = itemView.findViewById(R.id.branchTitle);
            _transDate = itemView.findViewById(R.id.date);
            _transactionID = itemView.findViewById(R.id.ptsValue);
            _points = itemView.findViewById(R.id.ptsValue);
            _Amount = itemView.findViewById(R.id.value);
            _imgView = itemView.findViewById(R.id.brandlogo);
            _typImg = itemView.findViewById(R.id.typImg);
            _invoiceID = itemView.findViewById(R.id.invoiceID);
        }
    }

    /**
     * Holds only the pie chart of the header row.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        PieChart pieChart;
        HeaderHolder(View view) {
            super(view);
            pieChart = view.findViewById(R.id.pieChart);
        }
    }
}
