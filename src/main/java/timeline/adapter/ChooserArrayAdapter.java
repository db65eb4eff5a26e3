/*
 * Fills a list with one row per app that can handle an intent: the base ArrayAdapter inflates or
 * reuses the row, then getView replaces its text with the app label and puts the app icon beside
 * it.
 */
package timeline.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of ResolveInfo items: the app's label with its icon on the left.
 */
public class ChooserArrayAdapter extends ArrayAdapter<Object> {

    private final PackageManager pm;
    private final int textViewResourceId;

    public ChooserArrayAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.pm = context.getPackageManager();
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every item must be a ResolveInfo, or this cast throws ClassCastException.
        ResolveInfo info = (ResolveInfo) getItem(position);
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(textViewResourceId);
        textView.setText(info.loadLabel(pm));

        Drawable icon = info.loadIcon(pm);
        float density = getContext().getResources().getDisplayMetrics().density;
        // setCompoundDrawables uses the drawable's bounds as given, so they are set first; at
        // density 2 the icon is 64 by 64 pixels and the padding 16.
        int size = (int) (32 * density);
        icon.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(icon, null, null, null);
        textView.setCompoundDrawablePadding((int) (8 * density));
        return view;
    }
}
