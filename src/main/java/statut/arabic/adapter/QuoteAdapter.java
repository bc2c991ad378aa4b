/*
 * Binds Quote objects to rows holding a favourite checkbox and HTML body text. It never changes
 * favourites itself: a checkbox click goes to the OnQuoteActionListener with the quote and its
 * position, and the owner updates the data and then reloads or calls setQuotes and
 * notifyDataSetChanged. The expanded flag switches every row between a two-line ellipsized preview
 * and up to 30 lines, and takes effect on the next redraw.
 */
package statut.arabic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.statut.arabic.R;

import java.util.ArrayList;

import statut.arabic.database.model.Quote;

public class QuoteAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so changes the owner makes to that list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Quote> quotes;
    private LayoutInflater inflater;
    private boolean expanded = false;
    /**
     * Must be set before any checkbox is clicked; getView calls it without a null check.
     */
    OnQuoteActionListener actionListener;

    /**
     * Keeps the row's two child views in its tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        CheckBox favouriteBox;
        TextView contentView;
    }

    public QuoteAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        inflater = LayoutInflater.from(context);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setQuotes(ArrayList<Quote> quotes) {
        this.quotes = quotes;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setActionListener(OnQuoteActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public Object getItem(int position) {
        return quotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        final ViewHolder holder;
        final Quote quote = quotes.get(pos);
        if(view == null) {
            view = inflater.inflate(R.layout.quote_index_body, null);
            holder = new ViewHolder();
            holder.contentView = (TextView) view.findViewById(R.id.qi_content);
            holder.favouriteBox = (CheckBox) view.findViewById(R.id.qi_fav_cbx);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Values other than 0 or 1 leave the box unchanged, which on a recycled row is the
        // previous quote's state.
        if(quote.getFavourite() == 1) {
            holder.favouriteBox.setChecked(true);
        } else if(quote.getFavourite() == 0) {
            holder.favouriteBox.setChecked(false);
        }

        // A new listener on each bind, so a click reports this row's quote and pos rather than
        // those the recycled view showed before.
        holder.favouriteBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onQuoteAction(v, quote, pos);
            }
        });

        // Set on every bind because recycled views keep the line settings from their previous use.
        if(!expanded) {
            holder.contentView.setMaxLines(2);
            holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.contentView.setMaxLines(30);
            holder.contentView.setEllipsize(null);
        }

        // The body is parsed as HTML, so markup in it is rendered rather than shown.
        holder.contentView.setText(Html.fromHtml(quote.getBody()));
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Data was changed notify the adapter.
        super.notifyDataSetChanged();
    }

    public interface OnQuoteActionListener {
        void onQuoteAction(View clickedView, Quote q, int pos);
    }
}
