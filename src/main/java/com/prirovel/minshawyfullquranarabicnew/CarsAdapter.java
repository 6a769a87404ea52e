/*
 * Binds three parallel string arrays to list rows, one row per position, each showing an index, an
 * English text and an Arabic text. getView inflates a row only when no recycled view is given and
 * caches its three TextViews in a ViewHolder set as the view's tag. setHighlightedSong stores one
 * position and redraws the list so that only the matching row gets the gradient background.
 */
package com.prirovel.minshawyfullquranarabicnew;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Adapter for displaying index, English and Arabic texts in a ListView.
 */
public class CarsAdapter extends BaseAdapter {

    private final LayoutInflater myInflater;
    /**
     * Parallel arrays read at the same index; getCount uses englishText's length, so the other two
     * must be at least as long.
     */
    private final String[] indexText;
    private final String[] englishText;
    private final String[] arabicText;
    private int highlightedPosition = -1; // No song highlighted initially

    CarsAdapter(Context c, String[] index, String[] english, String[] arabic) {
        this.indexText = index;
        this.englishText = english;
        this.arabicText = arabic;
        myInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        return englishText.length;
        //return (number of songs in the list)
    }

    @Override
    public Object getItem(int i) {
        // Joins the three texts with one space after the index and three spaces before the Arabic
        // text.
        return (indexText[i] + " " + englishText[i] + "   " + arabicText[i]);
    }

    @Override
    public long getItemId(int i) {
        return i;
        //returns the index (id) of the item
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view already holds its ViewHolder in its tag, so inflation and the
        // findViewById lookups happen only for new rows.
        if (view == null) {
            //create a new view (cars_detail_layout) from an xml file
            view = myInflater.inflate(R.layout.cars_detail_layout, null);
            holder = new ViewHolder();

            holder.indexText = view.findViewById(R.id.IndexTextView);
            holder.englishText = view.findViewById(R.id.englishTextView);
            holder.arabicText = view.findViewById(R.id.arabicTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.indexText.setText(indexText[i]);
        holder.englishText.setText(englishText[i]);
        holder.arabicText.setText(arabicText[i]);

        try {
            // Recycled rows keep their last background, so each row that is not highlighted is
            // reset to transparent here.
            if (i == highlightedPosition) {
                view.setBackgroundResource(R.drawable.gradiant_background3);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception err) {
        }
        return view;
    }

    public void setHighlightedSong(int position) {


        try {
            highlightedPosition = position;
            // notifyDataSetChanged rebinds the visible rows, which removes the gradient from the
            // previously highlighted row.
            notifyDataSetChanged();
        } catch (Exception err) {
        }
    }

    static class ViewHolder {


        public TextView indexText;
        public TextView englishText;
        public TextView arabicText;

        public ViewHolder() {

        }
    }
}
