/*
 * Renders a list of label and value rows, one row per title, for a profile data screen and for the
 * advanced search parameters screen. Both constructors hand the titles list to ArrayAdapter, so
 * the row count is the number of titles and the value is read from data at the same position; data
 * must therefore be at least as long as titles. getView chooses which views of tabledata_row to
 * show from flag, and for some modes from the row position. When built from the profile screen, it
 * also wires the denounce and block buttons to dialogs.
 */
package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.fragments.AdvancedSearchParamsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TableDataFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

import java.util.ArrayList;

public class ListArrayAdapter_Data extends ArrayAdapter<String>{

	private ArrayList<String> listTitles = new ArrayList<String>();
	private ArrayList<String> listData = new ArrayList<String>();	
	/**
	 * Layout mode chosen by the caller: 0, 1, 3, 4, 6 and 7 each have their own branch in getView,
	 * and any other value falls to the default.
	 */
	private int flag;
	private TableDataFragment tableDataFragment;
	private AdvancedSearchParamsFragment advancedSearchFragment;
	/**
	 * Profile whose social.is_blocked drives the block button. Only the TableDataFragment
	 * constructor sets it, and the click listener wired for that screen reads it, so it must be
	 * non-null there.
	 */
	private UserProfile user;
	

	// Debug
	@SuppressWarnings("unused")
	private static final String LOGTAG = "LogsAndroid";
	
	/**
	 * Leaves tableDataFragment and user null, so rows get no button listeners and the block button
	 * text is never set.
	 */
	public ListArrayAdapter_Data(AdvancedSearchParamsFragment fragment, ArrayList<String> titles, ArrayList<String> data, int flag) {
		super(fragment.getActivity(), R.layout.table_data, titles);

		this.listTitles = titles;
		this.advancedSearchFragment = fragment; 
		this.listData = data;
		this.flag = flag;
	}

	public ListArrayAdapter_Data(TableDataFragment fragment, ArrayList<String> titles, ArrayList<String> data, int flag, UserProfile user) {
		super(fragment.getActivity(), R.layout.table_data, titles);

		this.listTitles = titles;
		this.tableDataFragment = fragment;
		this.listData = data;
		this.flag = flag;
		this.user = user;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			v = mInflater.inflate(R.layout.tabledata_row, null);
		}

		TextView title = (TextView) v.findViewById(R.id.TextView_Title);
		TextView titleImage = (TextView) v.findViewById(R.id.TextView_TitleImage);
		// Advanced search rows get 20 pixels of vertical padding on the icon title text.
		if(this.advancedSearchFragment != null){
			titleImage.setPadding(5, 20, 5, 20);
		}
		LinearLayout ll_title = (LinearLayout) v.findViewById(R.id.LinearLayout_TitleImage);
		TextView data = (TextView) v.findViewById(R.id.TextView_Data);
		Button  dennounce = (Button) v.findViewById(R.id.Button_Dennounce);
		final Button  block = (Button) v.findViewById(R.id.Button_Block);
		TextView dataMultiLine = (TextView) v.findViewById(R.id.TextView_Data_MultiLine);		
		ImageView iv_advancedSearch = (ImageView) v.findViewById(R.id.ImageView_Row);
		
		if (this.user != null) {
			// according to is_blocked -> block/unblock
			if (this.user.social.is_blocked == 0) {
				block.setText(R.string.tab_block);
				block.setBackgroundResource(R.drawable.shape_button_orange);
			}
			else {
				block.setText(R.string.tab_unblock);
				block.setBackgroundResource(R.drawable.shape_button_green);
			}
		}

		switch(this.flag){
		case 0:
			// Position 2 hides every text view and shows the denounce and block buttons, while all
			// other rows in this mode show their title and value and hide both buttons.
			if (position == 2) {
				title.setVisibility(View.GONE);
				data.setVisibility(View.GONE);
				dataMultiLine.setVisibility(View.GONE);
				ll_title.setVisibility(View.GONE);
				dennounce.setVisibility(View.VISIBLE);
				block.setVisibility(View.VISIBLE);
			}
			else {
				ll_title.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				data.setVisibility(View.VISIBLE);
				title.setText(this.listTitles.get(position));				
				data.setText(this.listData.get(position));
				dataMultiLine.setVisibility(View.GONE);
				dennounce.setVisibility(View.GONE);
				block.setVisibility(View.GONE);
			}
			break;
		// Mode 1 puts every value in the multi-line view and hides the single-line one. The
		// visibility of the title and multi-line views is left as the layout or the recycled row
		// has it.
		case 1:			
			dennounce.setVisibility(View.GONE);
			block.setVisibility(View.GONE);
			
			title.setText(this.listTitles.get(position));
			dataMultiLine.setText(this.listData.get(position));
			data.setVisibility(View.GONE);	

			ll_title.setVisibility(View.GONE);
			break;

		// Mode 3 differs from mode 4 only in which row gets the multi-line value: position 2 here,
		// position 3 in mode 4.
		case 3:
			dennounce.setVisibility(View.GONE);
			block.setVisibility(View.GONE);

			title.setText(this.listTitles.get(position));
			ll_title.setVisibility(View.GONE);

			if (position == 2) {
				dataMultiLine.setVisibility(View.VISIBLE);
				dataMultiLine.setText(this.listData.get(position));
				data.setVisibility(View.GONE);	
			}			
			else {
				data.setVisibility(View.VISIBLE);
				data.setText(this.listData.get(position));
				dataMultiLine.setVisibility(View.GONE);
			}
			break;
			
		case 4:
			dennounce.setVisibility(View.GONE);
			block.setVisibility(View.GONE);

			title.setText(this.listTitles.get(position));
			ll_title.setVisibility(View.GONE);

			if (position == 3) {
				dataMultiLine.setVisibility(View.VISIBLE);
				dataMultiLine.setText(this.listData.get(position));
				data.setVisibility(View.GONE);	
			}			
			else {
				data.setVisibility(View.VISIBLE);
				data.setText(this.listData.get(position));
				dataMultiLine.setVisibility(View.GONE);
			}
			break;

		case 6:
			// Positions 0, 1 and 3 get bold values, the others plain ones.
			if (position == 0 || position == 1 || position == 3) {
				data.setTypeface(Typeface.DEFAULT_BOLD);
			}
			else {
				data.setTypeface(Typeface.DEFAULT);
			}
			ll_title.setVisibility(View.GONE);
			dataMultiLine.setVisibility(View.GONE);
			dennounce.setVisibility(View.GONE);
			block.setVisibility(View.GONE);

			title.setText(this.listTitles.get(position));			
			data.setText(this.listData.get(position));			
			break;

		// Mode 7 is the advanced search layout: the label goes in the text beside an icon, and the
		// icon is chosen by position 0 to 6. Positions above 6 set no icon.
		case 7:
			title.setVisibility(View.GONE);
			titleImage.setText(this.listTitles.get(position));						
			data.setText(this.listData.get(position));	

			switch (position) {

			case 0:
				iv_advancedSearch.setImageResource(R.drawable.ic_resize_vertical_gray);
				break;

			case 1:			
				iv_advancedSearch.setImageResource(R.drawable.ic_resize_horizontal_gray);
				break;

			case 2:
				iv_advancedSearch.setImageResource(R.drawable.ic_eye_on_gray);
				break;

			case 3:
				iv_advancedSearch.setImageResource(R.drawable.ic_tint_gray);
				break;

			case 4:
				iv_advancedSearch.setImageResource(R.drawable.ic_move_gray);
				break;

			case 5:
				iv_advancedSearch.setImageResource(R.drawable.ic_web_gray);
				break;

			case 6:
				iv_advancedSearch.setImageResource(R.drawable.ic_app_lesbian);
				break;				
			}

			dataMultiLine.setVisibility(View.GONE);
			dennounce.setVisibility(View.GONE);
			block.setVisibility(View.GONE);
			break;
			
		// Any flag without its own branch, including 2 and 5, shows a plain title and value and
		// hides everything else.
		default:
			title.setText(this.listTitles.get(position));
			data.setText(this.listData.get(position));
			
			ll_title.setVisibility(View.GONE);
			dataMultiLine.setVisibility(View.GONE);
			dennounce.setVisibility(View.GONE);
			block.setVisibility(View.GONE);
			break;
		}
		
		// Listeners are attached only for the profile screen. They are set on every getView call,
		// replacing the previous ones on a recycled row.
		if (tableDataFragment != null) {
			dennounce.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Create an instance of the dialog fragment and show it
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(9);
					// Passes 9 to newInstance and shows the dialog through the hosting activity's
					// support fragment manager under the tag dialog_general.
					dialog_general.show(tableDataFragment.getActivity().getSupportFragmentManager(), "dialog_general");
				}
			});
			
			// The strings are read here, on each getView call, into finals that the anonymous
			// listener can capture.
			final String titleBlock = tableDataFragment.getString(R.string.block_user);
			final String blockMessage = tableDataFragment.getString(R.string.block_info);
			final String unblockMessage = tableDataFragment.getString(R.string.unblock_info);
			

			block.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// is_blocked is read at click time, not when the row was drawn. Both dialogs
					// get code 17, the same title and the block button itself, and they differ
					// only in the message.
					if (user.social.is_blocked == 0) {
						// Create an instance of the dialog fragment and show it
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(17, block, titleBlock, blockMessage);
						dialog_general.show(tableDataFragment.getActivity().getSupportFragmentManager(), "dialog_general");
					}
					else {
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(17, block, titleBlock, unblockMessage);
						dialog_general.show(tableDataFragment.getActivity().getSupportFragmentManager(), "dialog_general");
					}
				}
			});
		}

		return v;
	}
}
