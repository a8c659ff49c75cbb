/*
 * Supplies one Page fragment per entry of pageTypes, in list order. getItem packs the entry into
 * the "type" argument, and Page reads it back to pick that element of the intro_pages string
 * array. Every value must therefore be a valid index into that array.
 */
package adapters;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import easy.to.read.kjv.bible.R;

import java.util.List;

/**
 * The intro's pages, one for each page type (0 to 6) in the order given.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference; getCount reads its size on every call, so changing the list needs the
     * usual notifyDataSetChanged.
     */
    private final List<Integer> pageTypes;

    public IntroPagerAdapter(FragmentManager fm, int behavior, List<Integer> pageTypes) {
        super(fm, behavior);
        this.pageTypes = pageTypes;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("type", pageTypes.get(position));
        Page page = new Page();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }

    /** One intro page: the text of its page type. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(20);
            // A type outside the array throws ArrayIndexOutOfBoundsException, and requireArguments
            // throws if the fragment was created without getItem's bundle.
            text.setText(getResources().getStringArray(R.array.intro_pages)[requireArguments().getInt("type")]);
            return text;
        }
    }
}
