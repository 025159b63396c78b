/*
 * Supplies spinner rows for a list of GenderObject entries. The closed spinner always uses the
 * item_spinner_sex row, while each dropdown row picks one of two layouts from its item's mStatus
 * flag. Both methods read the list passed to the constructor, so positions must stay within it.
 */
package vn.com.mimenix.clipvn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.GenderObject;

public class AdapterSpinnerSex extends ArrayAdapter<GenderObject> {

    private int mRes;
    private ArrayList<GenderObject> mItems;
    private Context mCtx;

    public AdapterSpinnerSex(Context context, int resourceId, ArrayList<GenderObject> objects) {
        super(context, resourceId, objects);
        mCtx = context;
        mRes = resourceId;
        mItems = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View mView;
        // When mStatus is false the plain layout and its title view are used, and when it is true
        // the alternate layout with title1 is used. convertView is never reused, so every call
        // inflates a new view.
        if (!mItems.get(position).mStatus) {
            mView = LayoutInflater.from(mCtx).inflate(R.layout.item_spinner_sex, parent, false);
            TextView mTvContent = (TextView) mView.findViewById(R.id.title);
            mTvContent.setText(mItems.get(position).mGender);
        } else {
            mView = LayoutInflater.from(mCtx).inflate(R.layout.item_spinner_sex1, parent, false);
            TextView mTvContent = (TextView) mView.findViewById(R.id.title1);
            mTvContent.setText(mItems.get(position).mGender);
        }

        return mView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner ignores mStatus and always shows the plain layout, so an item with
        // mStatus true looks different only in the open dropdown.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.item_spinner_sex, parent, false);
        TextView mTvContent = (TextView) view.findViewById(R.id.title);
        mTvContent.setText(mItems.get(position).mGender);
        return view;
    }

}
