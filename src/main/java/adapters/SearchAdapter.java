/*
 * Shows a list of strings as rows, each inflated from the list_element layout with the label in
 * its text view.
 */
package adapters;

import activities.MainActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralania.R;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<String >{

    ArrayList<String> labels;

    public SearchAdapter(MainActivity context,ArrayList<String>labels){
        // Resource id 0 is passed because getView inflates its own layout.
        super(context,0,labels);
        this.labels=labels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is never reused.
        View row= LayoutInflater.from(getContext()).inflate(R.layout.list_element,null);
        TextView textView=(TextView)row.findViewById(R.id.textView1);
        textView.setText(labels.get(position));
        return row;
    }
}
