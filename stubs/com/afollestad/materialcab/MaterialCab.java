package com.afollestad.materialcab;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the material-cab library: a contextual action bar. The bar is a Toolbar that takes
 * the place of the activity's view with the given id (a ViewStub) and keeps that id, so the next
 * MaterialCab on the same id reuses it.
 */
public class MaterialCab {

    public interface Callback {
        boolean onCabCreated(MaterialCab cab, Menu menu);

        boolean onCabItemClicked(MenuItem item);

        boolean onCabFinished(MaterialCab cab);
    }

    private final AppCompatActivity context;
    private final int id;
    private Toolbar toolbar;
    private Callback callback;
    private boolean active;

    public MaterialCab(AppCompatActivity context, int id) {
        this.context = context;
        this.id = id;
    }

    /**
     * Shows the bar with an empty menu and no title, then lets callback fill it through setMenu
     * and setTitle.
     */
    public MaterialCab start(Callback callback) {
        this.callback = callback;
        View view = context.findViewById(id);
        if (view instanceof Toolbar) {
            toolbar = (Toolbar) view;
        } else {
            toolbar = new Toolbar(context);
            toolbar.setId(id);
            toolbar.setBackgroundColor(Color.DKGRAY);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
            toolbar.setNavigationContentDescription(android.R.string.cancel);
            ViewGroup parent = (ViewGroup) view.getParent();
            int index = parent.indexOfChild(view);
            parent.removeView(view);
            parent.addView(toolbar, index, view.getLayoutParams());
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return MaterialCab.this.callback.onCabItemClicked(item);
            }
        });
        toolbar.setTitle(null);
        toolbar.getMenu().clear();
        toolbar.setVisibility(View.VISIBLE);
        active = true;
        callback.onCabCreated(this, toolbar.getMenu());
        return this;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Replaces the bar's menu with the items of menuRes.
     */
    public MaterialCab setMenu(int menuRes) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
        return this;
    }

    public MaterialCab setTitle(String title) {
        toolbar.setTitle(title);
        return this;
    }

    /**
     * Hides the bar and tells the callback.
     */
    public void finish() {
        toolbar.setVisibility(View.GONE);
        active = false;
        callback.onCabFinished(this);
    }
}
