/*
 * Builds an advanced-search filter form with two age bars and a list of seven fields (height,
 * weight, eye color, hair color, complexion, distance, status), and gathers the chosen values in
 * JSON_search. Tapping a list row either starts a GetTitlesProfileTask for that field or opens a
 * MyDialogFragment, and getTitles turns a server reply into a selection dialog. The picked value
 * comes back through the hosting AdvancedSearchFragment into setTitle or changeStatus. Those show
 * it in the row's TextView and put its key into JSON_search. getSearch adds the two ages and
 * returns the object as JSON text.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.ListArrayAdapter_Data;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetTitlesProfileTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedSearchParamsFragment extends Fragment {
	
	//Strings
	private static final String LOGTAG = "LogsAndroid";  //Para poder hacer logs
	
	private String[] titles;
	private ArrayList<String> listTitles;
	/**
	 * Right-hand value text for each row, index-aligned with listTitles; every entry starts empty.
	 */
	private ArrayList<String> listData;
	private String selectedItem;
	
	/**
	 * Filters built up as the user picks values. The keys are pHeight, pWeight, pEyeColor,
	 * pHairColor, pComplexion, pDistance and pStatus, plus pAgeFrom and pAgeTo, which are added on
	 * each getSearch.
	 */
	private JSONObject JSON_search;

	
	//Layout objects
	private ArrayAdapter<String> adapter;
	private ListView lv_filters;
	private Button btn_deleteFilters;
	/**
	 * Last row label passed to setTitle or changeStatus.
	 */
	TextView tv_data;

	private SeekBar sb_ageFrom;
	private SeekBar sb_ageTo;
	
	private TextView tv_ageFrom;
	private TextView tv_ageTo;
	
	//Control variables
	private boolean flagAge = false;
	
	//Other objects
    Activity activity;
    FragmentActivity fragmentActivity;
    UserProfile myProfile;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.advancedsearch, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs only on first creation; when restoring from saved state none of the views,
		// listeners or JSON_search are assigned here.
		if (savedInstanceState == null){
	    	// Activity
	        activity = getActivity();
	       	activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	        fragmentActivity = getActivity();
	        
	        //Init layout objects
			lv_filters = (ListView) getView().findViewById(R.id.ListView_Search);
			btn_deleteFilters = (Button) getView().findViewById(R.id.Button_DeleteFilters);
			sb_ageFrom = (SeekBar) getView().findViewById(R.id.SeekBar_AgeFrom);
			sb_ageTo = (SeekBar) getView().findViewById(R.id.SeekBar_AgeTo);
			tv_ageFrom = (TextView) getView().findViewById(R.id.TextView_AgeFrom);
			tv_ageTo = (TextView) getView().findViewById(R.id.TextView_AgeTo);
	       	//Get profile data
	       	if(activity instanceof Home)
	       		myProfile = ((Home)activity).getMyProfile();
	       	
			// The order here sets the list positions, but click handling matches rows by title
			// text, not by position.
			listTitles = new ArrayList<String>();
			listTitles.add(getString(R.string.textview_heigth));
			listTitles.add(getString(R.string.textview_weight));
			listTitles.add(getString(R.string.textview_eyeColor));
			listTitles.add(getString(R.string.textview_hairColor));
			listTitles.add(getString(R.string.textview_complexion));		
			listTitles.add(getString(R.string.textview_distance));				
			listTitles.add(getString(R.string.textview_xtatus));			

			listData = new ArrayList<String>();
			listData.add("");
			listData.add("");
			listData.add("");
			listData.add("");
			listData.add("");
			listData.add("");
			listData.add("");

			
			// The 7 matches the number of rows in listTitles and listData.
			adapter = new ListArrayAdapter_Data(this, listTitles, listData, 7);
			lv_filters.setAdapter(adapter);
			
			JSON_search = new JSONObject();
			
			// Drops every chosen filter by replacing the object; the ages are written again on the
			// next getSearch.
			btn_deleteFilters.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					//Clean search object
					JSON_search = new JSONObject();
					
					adapter.notifyDataSetChanged();
				}
			});
			
			sb_ageFrom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void	onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
					flagAge = true;
					// Ages start at 18: progress 0 shows 18 and progress 7 shows 25.
					tv_ageFrom.setText(""+(progress+18));
					
					// Keeps from no greater than to by dragging the other bar along. For example,
					// if from moves to 10 while to is 5, to becomes 10; its listener then tests 10
					// < 10, which is false, so the chain stops.
					if(progress>sb_ageTo.getProgress())
						sb_ageTo.setProgress(progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}
			});
			
			sb_ageTo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void	onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
					flagAge = true;
					tv_ageTo.setText(""+(progress+18));					
					
					// Mirror of the rule above: lowering to below from pulls from down with it.
					if(progress < sb_ageFrom.getProgress())
						sb_ageFrom.setProgress(progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}
			});
			
			lv_filters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,	int pos, long arg3) {
					// The tapped row's value label, handed on so the value picked later can be
					// shown in it.
					TextView tv_data = (TextView)view.findViewById(R.id.TextView_Data);

					if(listTitles.get(pos).equals(getString(R.string.textview_complexion))){
						// The last argument is the code that setTitle uses to store the choice: 33
						// complexion, 34 height, 35 weight, 36 eye color, 37 hair color. The
						// request sends the profile guid and the field name.
						GetTitlesProfileTask complexionTask = new GetTitlesProfileTask(AdvancedSearchParamsFragment.this, 1, tv_data, 33);
				      	complexionTask.execute(new String[] {"https://server.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pComplexion"});	
					}
					
					if(listTitles.get(pos).equals(getString(R.string.textview_heigth))){
						GetTitlesProfileTask heightTask = new GetTitlesProfileTask(AdvancedSearchParamsFragment.this, 1, tv_data, 34);
						heightTask.execute(new String[] {"https://server.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pHeight"});
					}
					
					if(listTitles.get(pos).equals(getString(R.string.textview_weight))){
						GetTitlesProfileTask weigthTask = new GetTitlesProfileTask(AdvancedSearchParamsFragment.this, 1, tv_data, 35);
						weigthTask.execute(new String[] {"https://server.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pWeight"});
					}
					
					if(listTitles.get(pos).equals(getString(R.string.textview_eyeColor))){
						GetTitlesProfileTask eyeColorTask = new GetTitlesProfileTask(AdvancedSearchParamsFragment.this, 1, tv_data, 36);
						eyeColorTask.execute(new String[] {"https://server.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pEyeColor"});
					}
					
					if(listTitles.get(pos).equals(getString(R.string.textview_hairColor))){
						GetTitlesProfileTask hairColorTask = new GetTitlesProfileTask(AdvancedSearchParamsFragment.this, 1, tv_data, 37);
						hairColorTask.execute(new String[] {"https://server.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pHairColor"});
					}
					
					if(listTitles.get(pos).equals(getString(R.string.textview_xtatus))){
				        // Status is picked from a dialog, and the choice comes back through
				        // changeStatus as item 0, 1 or 2.
				        MyDialogFragment dialog_general = MyDialogFragment.newInstance(4, tv_data);
				        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
					}
					
					if(listTitles.get(pos).equals(getString(R.string.textview_distance))){
						// Distance uses code 327, which setTitle stores under pDistance.
						MyDialogFragment selectionDialog = MyDialogFragment.newInstance(327,18,getString(R.string.distance_hint),tv_data);
						selectionDialog.show(getActivity().getSupportFragmentManager(), "dialog_general");
					}
				}
			});
		}
	}
	
	/**
	 * The ages come from the labels, so if a bar was never moved its label holds whatever text the
	 * layout set. On a JSONException an error dialog is shown, and the JSON is still returned.
	 */
	public String getSearch(){
		try{
			JSON_search.put("pAgeFrom", tv_ageFrom.getText());
			JSON_search.put("pAgeTo", tv_ageTo.getText());
		}catch (JSONException e){
	        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
	        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");	
	    }
		
		return JSON_search.toString();
	}
	
	/************************************* METODOS *************************************/
	
	public void getTitles(JSONObject respJSON, int multipleSelection, TextView tv_data, int flagEditProfile){		
		// This local hides the listTitles field, so the form's rows are left untouched.
		List<String> listTitles = new ArrayList<String>();
		List<String> listTitlesGUID = new ArrayList<String>();

		try{
			if(respJSON.getString("get_listFieldValues").equals("ok")){
				for(int x=0; x<respJSON.getJSONArray("values").length(); x++){
					listTitles.add(respJSON.getJSONArray("values").getJSONObject(x).getString("data"));
					listTitlesGUID.add(respJSON.getJSONArray("values").getJSONObject(x).getString("guid"));
				}

				String[] titles = new String[listTitles.size()];
				listTitles.toArray(titles);
				
				String[] titlesGUID = new String[listTitlesGUID.size()];
				listTitlesGUID.toArray(titlesGUID);
				
				MyDialogFragment selectionDialog = MyDialogFragment.newInstance(titles, titlesGUID, flagEditProfile, multipleSelection, tv_data);
				selectionDialog.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
			}else{
		        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
		        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");				
			}
		}catch (JSONException e){
	        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
	        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");	
	    }
		
	}
	
	/**
	 * Shows newField in the tapped row and stores newFieldGUID under the key chosen by flagEdit
	 * (33 to 37). With any other code the label and the JSON are left unchanged, though tv_data is
	 * still recorded.
	 */
	public void setTitle(int flagEdit, String newField, String newFieldGUID,  TextView tv_data){
		this.tv_data = tv_data;
		
		switch(flagEdit){
			case 36:
				
				try{
					tv_data.setText(newField);
					
					JSON_search.put("pEyeColor",newFieldGUID);
				}catch(JSONException e){
			        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				break;
				
			case 34:
				try{
					
					tv_data.setText(newField);
					JSON_search.put("pHeight", newFieldGUID);
					
				}catch(JSONException e){
			        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				break;
				
			case 35:
				try{
					tv_data.setText(newField);
										
					JSON_search.put("pWeight", newFieldGUID);
				}catch(JSONException e){
			        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				break;
				
			case 33:
				try{
					tv_data.setText(newField);
										
					JSON_search.put("pComplexion", newFieldGUID);
				}catch(JSONException e){
			        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				break;
				
			case 37:
				try{
					tv_data.setText(newField);
										
					JSON_search.put("pHairColor", newFieldGUID);
				}catch(JSONException e){
			        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				break;
				
			case 327:
				try{
					tv_data.setText(newField);
										
					// Unlike the other cases, distance stores the shown text newField, not
					// newFieldGUID.
					JSON_search.put("pDistance", newField);
				}catch(JSONException e){
			        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				break;
				
				
		}
	}
	
	/**
	 * Maps status choice 0, 1 or 2 to its label and to pStatus "0", "1" or "2"; any other item
	 * changes nothing but the recorded tv_data.
	 */
	public void changeStatus(int item, TextView tv_data){
		this.tv_data = tv_data;
		
		switch(item){
			case 0:
				try{
					tv_data.setText(this.getString(R.string.xtatus_blue));
										
					JSON_search.put("pStatus", "0");
				}catch(JSONException e){
			        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				break;
				
			case 1:
				try{
					tv_data.setText(this.getString(R.string.xtatus_yellow));
										
					JSON_search.put("pStatus", "1");
				}catch(JSONException e){
			        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				break;
				
			case 2:
				try{
					tv_data.setText(this.getString(R.string.xtatus_red));
										
					JSON_search.put("pStatus", "2");
				}catch(JSONException e){
			        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				break;
		}
		
	}
}
