/*
 * Supplies page range strings to a spinner: the closed spinner uses the layout given to the
 * constructor, while dropdown rows use the platform single-choice list item, styled as one black
 * line ellipsized at the end.
 */
package statut.arabic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PageRangeAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    public PageRangeAdapter(Context context, int rangeLayoutResource, List<String> ranges) {
        super(context, rangeLayoutResource, ranges);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Styling is applied only to newly inflated rows, since recycled rows already carry it;
        // the base class then sets the range text on the row, which is itself a TextView.
        if(convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            TextView tv = (TextView)convertView;
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(Color.BLACK);
        }
        return super.getDropDownView(position, convertView, parent);
    }
}
