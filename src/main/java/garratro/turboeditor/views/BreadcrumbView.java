package garratro.turboeditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garratro.turboeditor.util.StringHelper;

/**
 * A horizontal row of the current path's folders, root "/" first. Crumbs and "›" separators
 * alternate; a click on a crumb hands the path up to it to the listener.
 */
public class BreadcrumbView extends HorizontalScrollView {

    public interface IBreadcrumb {
        void onBreadcrumbClicked(String path);
    }

    private final LinearLayout row;
    private IBreadcrumb listener;

    public BreadcrumbView(Context context) {
        this(context, null);
    }

    public BreadcrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setInterface(IBreadcrumb listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the row for the path: "/a/b" gives "/", "a" and "b", clicked as "/", "/a", "/a/b".
     */
    public void updateView(String path) {
        row.removeAllViews();
        String current = "/";
        addCrumb("/", current);
        for (String folder : path.split("/")) {
            if (folder.isEmpty())
                continue;
            current = StringHelper.join(current, folder);
            addText("›");
            addCrumb(folder, current);
        }
        // Keeps the current folder in sight.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    private void addCrumb(String name, final String crumbPath) {
        addText(name).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBreadcrumbClicked(crumbPath);
            }
        });
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        row.addView(view);
        return view;
    }
}
