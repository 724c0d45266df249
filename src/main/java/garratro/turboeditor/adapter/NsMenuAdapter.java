/*
 * Holds the drawer rows in insertion order and builds each row's view from one of two layouts by
 * its kind. Headers report disabled so the list ignores their clicks. An account row's "more"
 * button calls ItemInterface with the row's title and its position among all rows, headers
 * included.
 */
package garratro.turboeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garratro.turboeditor.R;

/**
 * The drawer list: protocol headers, which cannot be clicked, and account rows with a "more"
 * button.
 */
public class NsMenuAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final LayoutInflater inflater;
    private final ItemInterface itemInterface;
    /**
     * Grows only; each add calls notifyDataSetChanged so the list redraws. Header FTP, item a,
     * header SFTP, item b puts b at position 3.
     */
    private final List<Row> rows = new ArrayList<>();

    public NsMenuAdapter(Context context, ItemInterface itemInterface) {
        this.inflater = LayoutInflater.from(context);
        this.itemInterface = itemInterface;
    }

    public void addHeader(String title) {
        rows.add(new Row(title, null, true));
        notifyDataSetChanged();
    }

    public void addItem(String title, String subtitle) {
        rows.add(new Row(title, subtitle, false));
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives the title, not the row.
        return rows.get(position).title;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).isHeader ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getViewTypeCount and getItemViewType make the list hand a header's recycled view only to
        // a header, so the inflate-or-reuse below gets the matching layout.
        final Row row = rows.get(position);
        if (row.isHeader) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.item_drawer_header, parent, false);
            ((TextView) convertView.findViewById(R.id.header_title)).setText(row.title);
        } else {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.item_drawer_account, parent, false);
            ((TextView) convertView.findViewById(R.id.account_title)).setText(row.title);
            ((TextView) convertView.findViewById(R.id.account_subtitle)).setText(row.subtitle);
            // Set again on every bind because a recycled view may hold an earlier row's listener.
            convertView.findViewById(R.id.button_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemInterface.moreClicked(v, row.title, position);
                }
            });
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return !rows.get(position).isHeader;
    }

    public interface ItemInterface {
        /**
         * pos counts headers too, so it is not an index among accounts alone.
         */
        void moreClicked(View v, String tag, int pos);
    }

    private static class Row {
        final String title;
        final String subtitle;
        final boolean isHeader;

        Row(String title, String subtitle, boolean isHeader) {
            this.title = title;
            this.subtitle = subtitle;
            this.isHeader = isHeader;
        }
    }
}
