/*
 * Supplies spinner rows that each show one category's name from a list of CategoryResponse items.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.CategoryResponse;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    public List<CategoryResponse> categoryList;
    public LayoutInflater inflter;

    //Parametrised Constructor
    public CategoryAdapter(List<CategoryResponse> categoryList, Context context) {
        this.categoryList = categoryList;
        // The inflater is built once from the given context and reused for every row.
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categoryList.indexOf(categoryList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call without a parent, so convertView is not reused and
        // no parent layout parameters are applied.
        convertView = inflter.inflate(R.layout.payment_month_set_in_spinner, null);
        TextView categoryNameTv = convertView.findViewById(R.id.category_name_tv);

        CategoryResponse category = categoryList.get(position);
        // Prefixing "" turns a null category name into the text null.
        categoryNameTv.setText("" + category.getCategoryName());
        return convertView;
    }
}
