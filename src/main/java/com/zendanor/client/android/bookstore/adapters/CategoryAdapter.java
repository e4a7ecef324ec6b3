/*
 * Feeds a category list view. The rows are the subcategories of a parent id, fetched from
 * BookstoreClient and preceded by three fixed rows for all, yet to download and downloaded. The
 * constructor loads the top level under id "0", and refreshPage can be called again with another
 * parent id to replace the rows and notify observers. For each row, getView asks the client again
 * for that row's own subcategories to decide whether the drill-down arrow shows. A tap on the
 * arrow hands the row's id to the hosting BaseActivity and sets the static flag.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bsa.dao.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter lists the categories, preceded by the fixed all, yet to
 * download and downloaded entries
 */
public class CategoryAdapter extends android.widget.BaseAdapter {

    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private List<Category> categories;
    /**
     * Static, so it is shared by every instance. It is set to true when any row's arrow is tapped
     * and is never reset in this class.
     */
    public static boolean saubcategoriesVisible = false;
    Context context;
    /**
     * Fixed rows kept across refreshes. refreshPage creates them on first use and sets their names
     * and ids again on each call.
     */
    Category all;
    Category yettodownload;
    Category downloaded;

    /**
     * Overwritten for every row in getView, so it holds only the list of the row drawn last.
     */
    private List<Category> subcategories;

    /**
     * Create the adapter with the top level categories
     */
    public CategoryAdapter(Context context) {
        this.context = context;
        refreshPage("0");
    }

    /**
     * Reload the sub categories of the given category
     */
    public void refreshPage(String catId) {

        // A null result becomes an empty list below, so the adapter then shows only the three
        // fixed rows.
        categories = BookstoreClient.getInstance(context).getSubCategories(catId);
        if (all == null) {
            all = new Category();
        }
        if (yettodownload == null) {
            yettodownload = new Category();

        }
        if (downloaded == null) {
            downloaded = new Category();

        }
        // Names come from string resources, so they follow the current locale. The ids are fixed
        // strings that getView puts in the arrow's tag.
        all.setName(context.getResources().getString(R.string.store_home_footer_all));
        all.setId("all");
        yettodownload.setName(context.getResources().getString(R.string.store_home_footer_yettodownload));
        yettodownload.setId("yettodownload");
        downloaded.setName(context.getResources().getString(R.string.store_home_footer_downloaded));
        downloaded.setId("downloaded");
        if (categories == null) {
            categories = new ArrayList<Category>();
        }
        // Inserting at 0, 1 and 2 pushes the fetched rows down. With two fetched subcategories
        // getCount returns 5, and position 3 is the first fetched one.
        categories.add(0, all);
        categories.add(1, yettodownload);
        categories.add(2, downloaded);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (categories != null) {
            return categories.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so callers must use the position or getItem to tell rows
        // apart.
        return -1;
    }

    @Override
    public Object getItem(int position) {
        if (categories != null) {
            return categories.get(position);
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View cellView;

        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        // A new row is inflated on every call and convertView is not used.
        cellView = vi.inflate(R.layout.category_row_layout, null);
        // cell text
        TextView categoryTextView = (TextView) cellView.findViewById(R.id.category_row_layout_textView);
        categoryTextView.setTextColor(android.graphics.Color.BLACK);
        Typeface fontFamily = Typeface.createFromAsset(context.getAssets(), "fonts/lato_regular.ttf");
        categoryTextView.setTypeface(fontFamily);
        categoryTextView.setText(categories.get(position).getName());

        final ImageView categoryLinear = (ImageView) cellView.findViewById(R.id.category_row_layout_imageView);
        // The tag carries the row's category id, which the click listener reads back, so each
        // arrow opens its own category.
        categoryLinear.setTag(categories.get(position).getId());

        // Each drawn row costs one client lookup. For the fixed rows the lookup uses the ids
        // "all", "yettodownload" and "downloaded".
        subcategories = BookstoreClient.getInstance(context).getSubCategories(categories.get(position).getId());

        // When the lookup returns null, the arrow keeps whatever visibility the layout gives it.
        if (subcategories != null) {
            if (subcategories.size() > 0) {
                Log.i("", "subcategories" + subcategories.size());
                categoryLinear.setVisibility(View.VISIBLE);
            } else {
                Log.i("", "subcategories===>" + subcategories);

                categoryLinear.setVisibility(View.INVISIBLE);
            }
        }
        categoryLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a BaseActivity, or the cast in the next line throws
                // ClassCastException.
                Log.i("", "OnClickListener" + v.getTag().toString());
                ((BaseActivity) context).showSubCategory(v.getTag().toString());
                saubcategoriesVisible = true;
            }
        });
        return cellView;
    }
}
