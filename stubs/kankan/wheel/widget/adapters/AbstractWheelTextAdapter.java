// Stand-in for the app-modified android-wheel library (no registry serves it): the base of the app's wheel
// adapters, with the app's theme hook, written from the app's callers.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the wheel one text row per item: the row is inflated from the item layout (a TextView) and
 * shows getItemText. The current theme is handed to applyTheme once, when the adapter is created.
 */
public abstract class AbstractWheelTextAdapter {

    protected final Context context;
    protected final int itemResource;
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResource = itemResource;
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme != null) {
            applyTheme(theme);
        }
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * Takes the theme's picker styling; called from the constructor.
     */
    protected void applyTheme(AppTheme theme) {
    }

    /**
     * Returns the row for index, reusing convertView when given, with the item's text set.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // There is no range check here, whereas the library's getItem returns null for an index
        // outside 0 to getItemsCount() minus one.
        View view = convertView != null ? convertView : createItemView(index, parent);
        if (view instanceof TextView) {
            ((TextView) view).setText(getItemText(index));
        }
        return view;
    }

    /**
     * Creates a new row view, not yet bound to an item.
     */
    protected View createItemView(int index, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(itemResource, parent, false);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /**
     * The items changed (added, removed or reordered).
     */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }

    /**
     * The items are the same but their rows must be drawn again (e.g. a new selection colour).
     */
    protected void notifyDataInvalidatedEvent() {
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onInvalidated();
        }
    }
}
