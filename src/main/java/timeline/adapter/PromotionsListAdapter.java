/*
 * Feeds an expandable list whose groups are categories and whose children are the products mapped
 * to each category. Group rows show the category image and name. Child rows show the product
 * image, title, price and category text, plus a check mark when the product is selected. Positions
 * index the categories list directly, and children come from the map keyed by the category object,
 * so each category in the list needs an entry in the map. Images load through the shared Volley
 * ImageLoader from AppController.
 */
package timeline.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bralania.R;

import java.util.ArrayList;
import java.util.HashMap;

import timeline.app.AppController;
import timeline.model.Category;
import timeline.model.Product;

public class PromotionsListAdapter extends BaseExpandableListAdapter  {
    /**
     * Fetched once when the adapter is built; both row methods fetch it again if it is still null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Context context;
    ArrayList<Category> categories;
    HashMap<Category, ArrayList<Product>> productChildren;

    public PromotionsListAdapter(Context context, ArrayList<Category> categories, HashMap<Category, ArrayList<Product>> productChildren) {
        this.context = context;
        this.categories = categories;
        this.productChildren = productChildren;
    }

    // This Function used to inflate parent rows view
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final Category c = (Category) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the inflater applies no layout params from the row's
            // root; a supplied convertView is reused instead of inflating.
            convertView = infalInflater.inflate(R.layout.category_row, null);
        }
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        NetworkImageView categoryImage = (NetworkImageView) convertView.findViewById(R.id.categoryImage);
        TextView categoryName = (TextView) convertView.findViewById(R.id.categoryName);

        // The URL is set on every bind because rows are recycled; otherwise a reused row would
        // keep the previous category's image.
        categoryImage.setImageUrl(c.getImageUrl(), imageLoader);


        categoryName.setText(c.getName());


        return convertView;
    }

    // This Function used to inflate child rows view
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Product p = (Product) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.product_row, null);
        }
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        NetworkImageView product_image = (NetworkImageView) convertView.findViewById(R.id.productImage);
        ImageView checkedImage = (ImageView) convertView.findViewById(R.id.product_checked);

        // Visibility is set in both branches, since a recycled row may still show the check mark
        // of another product.
        if(p.isSelected()) {
            checkedImage.setVisibility(View.VISIBLE);
        }
        else {
            checkedImage.setVisibility(View.GONE);
        }


        TextView productTitle = (TextView) convertView.findViewById(R.id.productTitle);
        TextView productPrice = (TextView) convertView.findViewById(R.id.productPrice);
        TextView productCategoryName = (TextView) convertView.findViewById(R.id.productCategoryName);

        product_image.setImageUrl(p.getImageUrl(), imageLoader);
        productTitle.setText(p.getName());
        // Concatenating with an empty string turns the price, whatever its type, into a String for
        // setText.
        productPrice.setText("" + p.getPrice());
        productCategoryName.setText(p.getInCategory());



        return convertView;
    }

    @Override
    public Object getChild(int groupPosititon, int childPosititon) {
        // Resolves the category at the group position, then its product list; if the map has no
        // entry for that category, get returns null and this line throws.
        return productChildren.get(categories.get(groupPosititon)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false, so they shift
        // whenever the lists change.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Log.d("DEV", "groupPosition: "+groupPosition);
        return productChildren.get(categories.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
