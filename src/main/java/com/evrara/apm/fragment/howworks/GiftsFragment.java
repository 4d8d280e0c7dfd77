/*
 * Detail page that lists the gifts of one how-it-works entry, following the same steps as the
 * actions page. The gift list is copied from the entry in onCreate, the list view is built in
 * onCreateView, and the entry's text is set in onViewCreated. Because of this, setHowWorks has to
 * run before the fragment is created.
 */
package com.evrara.apm.fragment.howworks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrara.apm.R;
import com.evrara.apm.adapters2.GiftAdapter;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.model.APMGifts;

public class GiftsFragment extends HowWorksDetailFragment {
    private ListView listView;

    private GiftAdapter adapter;
    private APMGifts gifts;

    public GiftsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on howWorks having been set before onCreate, as the pager adapter does.
        gifts = howWorks.getGifts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apm_f_howworks_gifts, container, false);

        listView = view.findViewById(R.id.ListView);
        BadgeManagerImpl.styleListScrollbar(view.getContext(), listView, false);

        setupList();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Calling super first assigns contentView; when there is no content, the view is hidden.
        super.onViewCreated(view, savedInstanceState);
        if(howWorks.getContent() != null) {
            contentView.setText(howWorks.getContent());
            contentView.setVisibility(View.VISIBLE);
        }
        else {
            contentView.setVisibility(View.GONE);
        }
    }

    private void setupList() {
        // No gifts, or a null list, means no adapter is ever attached.
        if(gifts != null && gifts.size() > 0) {
            // The adapter is created only once; any later call just refreshes it.
            if(adapter == null) {
                adapter = new GiftAdapter(getActivity().getApplicationContext(), R.layout.apm_c_gift, gifts);
                adapter.setSelectable(false);
                listView.setAdapter(adapter);
            }
            else {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
