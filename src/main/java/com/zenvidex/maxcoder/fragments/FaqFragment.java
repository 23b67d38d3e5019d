/*
 * Builds the FAQ screen: question and answer string arrays are paired by index into Faq items,
 * shown in an expanding list through FaqAdapter, and opened or closed by a shared click listener.
 * The listener is created in both newInstance and onAttach, so a restored fragment has one before
 * onCreateView hands it to the adapter.
 */
package com.zenvidex.maxcoder.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.adapters.FaqAdapter;
import com.zenvidex.maxcoder.extras.Faq;
import com.zenvidex.maxcoder.widgets.ExpandingListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaqFragment extends Fragment {
	private Context mContext;
	private View.OnClickListener mClickListener;
	private ExpandingListView mListView;
	
	public static FaqFragment newInstance(Context context) {
		FaqFragment fragment = new FaqFragment();
		fragment.mContext = context;
		fragment.mClickListener = fragment.initClickListener();
		
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here too, as the system restores the fragment without newInstance
		mContext = activity;
		mClickListener = initClickListener();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_faq, container, false);
		
		List<String> questions = Arrays.asList(getResources().getStringArray(R.array.faq_questions));
		List<String> answers = Arrays.asList(getResources().getStringArray(R.array.faq_answers));
		
		List<Faq> faqs = new ArrayList<>(questions.size());
		
		// Loops over the questions' count, so the answers array needs at least as many entries;
		// extra answers are ignored and a shorter answers array throws IndexOutOfBoundsException.
		for(int i=0; i<questions.size(); i++) {
			Faq faq = new Faq(questions.get(i), answers.get(i));
			faqs.add(faq);
		}
		mListView = (ExpandingListView) v.findViewById(android.R.id.list);
				
		FaqAdapter adapter = new FaqAdapter(mContext, faqs, mClickListener);			
				
		mListView.setAdapter(adapter);			
				
			
				
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		return v;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes the items added by the host, so the FAQ screen shows no options.
		menu.clear();
	}
	
	private View.OnClickListener initClickListener() {
		return new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					int id = v.getId();
					
					// The clicked view sits inside a list row; the row, its parent, is what the
					// list maps to a position and what expandView and collapseView act on.
					View parent = (View) v.getParent();
					// Get associated FAQ
					Faq faq = (Faq) mListView.getItemAtPosition
								(mListView.getPositionForView(parent));

					switch (id) {
						case R.id.expanding_layout:
						case R.id.item_title:
		
							// The Faq's own expanded flag picks the direction, so a click on the
							// row layout or its title flips the current state.
							if (faq.isExpanded()) {
								mListView.collapseView(parent);
							} else {
								mListView.expandView(parent);
							}

							break;
					}
				}
			};
		}
	}
