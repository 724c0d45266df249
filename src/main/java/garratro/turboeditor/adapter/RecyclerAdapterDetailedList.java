/*
 * Keeps an unchanging array of entries and a shown list made of home plus the entries whose
 * lowercased name contains a filter text. The constructor builds that list with "" and getFilter
 * rebuilds it. Binding a row fills name, type and any size or date views and colours checked rows.
 * A click calls itemClicked, and a long click toggles the entry's check when selection is allowed.
 * Checks live in a set separate from the shown list, so entries hidden by a filter keep their
 * check and are still returned by getCurrentCheckedPosition.
 */
package garratro.turboeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.R;
import garratro.turboeditor.util.TurboFile;

/**
 * A panel's file list. The first row is the home entry, a folder named R.string.home that is never
 * checked. Rows are bound into the given layout; size and date only where it has them.
 */
public class RecyclerAdapterDetailedList extends RecyclerView.Adapter<RecyclerAdapterDetailedList.ViewHolder> implements Filterable {

    private final int layoutId;
    private final TurboFile home;
    private final TurboFile[] files;
    private final Callbacks callbacks;
    private final boolean canSelect;
    private final int checkedColor;
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    /**
     * TurboFile has no equals or hashCode, so membership is by object identity; only objects from
     * files or home are ever passed in.
     */
    private final Set<TurboFile> checked = new HashSet<>();
    /**
     * The rows shown: home, then the entries that pass the filter.
     */
    private List<TurboFile> shown;

    public RecyclerAdapterDetailedList(Context context, int layoutId, TurboFile[] files, Callbacks callbacks, boolean canSelect) {
        this.layoutId = layoutId;
        // Made here and compared with == later, so a real entry with the same name is never taken
        // for home.
        this.home = new TurboFile("", context.getString(R.string.home), 0, 0, true, false);
        this.files = files;
        this.callbacks = callbacks;
        this.canSelect = canSelect;
        this.checkedColor = ContextCompat.getColor(context, R.color.checked_row_background);
        // Every name contains "", so at first all entries are shown.
        this.shown = filtered("");
    }

    private List<TurboFile> filtered(String text) {
        List<TurboFile> list = new ArrayList<>();
        list.add(home);
        for (TurboFile file : files)
            if (file.getName().toLowerCase(Locale.ROOT).contains(text))
                list.add(file);
        return list;
    }

    private void toggle(TurboFile file) {
        // remove returns false when the entry was not checked, so one call flips it; home is left
        // unchecked but the list still redraws.
        if (file != home && !checked.remove(file))
            checked.add(file);
        notifyDataSetChanged();
    }

    /**
     * Checks every entry but home, then calls onPositionChecked.
     */
    public void checkAll() {
        // addAll on a set ignores entries already checked.
        Collections.addAll(checked, files);
        notifyDataSetChanged();
        callbacks.onPositionChecked();
    }

    /**
     * Toggles the entry's check, then calls onPositionChecked.
     */
    public void checkPosition(TurboFile file) {
        toggle(file);
        callbacks.onPositionChecked();
    }

    /**
     * Clears the checks without calling back.
     */
    public void clearSelection() {
        checked.clear();
        notifyDataSetChanged();
    }

    /**
     * The checked entries, in list order.
     */
    public Set<TurboFile> getCurrentCheckedPosition() {
        Set<TurboFile> set = new LinkedHashSet<>();
        // Walks files rather than the set so the order follows the array, not the set's hash
        // order.
        for (TurboFile file : files)
            if (checked.contains(file))
                set.add(file);
        return set;
    }

    /**
     * Shows the rows whose name contains the text, ignoring case; "" shows all. Home stays first.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs off the main thread; it reads only the final array and home, and the result
                // is swapped in by publishResults on the main thread.
                List<TurboFile> list = filtered(constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT));
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<TurboFile>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TurboFile file = shown.get(position);
        boolean isHome = file == home;

        holder.name.setText(file.getName());
        if (holder.size != null)
            holder.size.setText(file.isFile() ? FileUtils.byteCountToDisplaySize(file.getSize()) : "");
        if (holder.date != null)
            holder.date.setText(isHome ? "" : dateFormat.format(new Date(file.getTime())));
        holder.type.setText(file.isFolder() ? R.string.mark_folder : R.string.mark_file);
        // Set on every bind, as recycled views keep the last row's colour.
        holder.itemView.setBackgroundColor(checked.contains(file) ? checkedColor : Color.TRANSPARENT);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.itemClicked(file);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                if (!canSelect || file == home)
                    return false;
                checkPosition(file);
                return true;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public interface Callbacks {
        void itemClicked(TurboFile item);

        void onPositionChecked();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * findViewById gives null for an id the layout lacks, which is why size and date are
         * checked before use.
         */
        final TextView name;
        final TextView size;
        final TextView date;
        final TextView type;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.text_name);
            size = (TextView) itemView.findViewById(R.id.text_size);
            date = (TextView) itemView.findViewById(R.id.text_date);
            type = (TextView) itemView.findViewById(R.id.text_type);
        }
    }
}
