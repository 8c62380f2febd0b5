/*
 * Builds one of many AlertDialogs, chosen by an integer dialog type stored in the fragment
 * arguments. The static newInstance factories pack the type, flag, strings, arrays and selection
 * indices into a Bundle, and onCreateDialog reads them back into fields before a switch on the
 * type configures the builder. Click handlers find the fragment currently in R.id.layout, or take
 * the host activity, cast it to the expected class and call one method on it; a ClassCastException
 * is caught, so a dialog shown over an unexpected screen just does nothing, or only prints the
 * trace. Some factories store a TextView or Button in static fields instead of the Bundle, so that
 * state is shared by every instance and holds whatever the latest such call stored.
 */
package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Forgotten_Password;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.NewAccount;
import es.com.velsator.android.xtatus_lesbian.core.activities.Photo;
import es.com.velsator.android.xtatus_lesbian.core.activities.VideoCapture;
import es.com.velsator.android.xtatus_lesbian.core.fragments.AdvancedSearchFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.DeleteAccountFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.FeedbackFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListNotificationsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ModifyPasswordFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.UserFragment;

import java.util.ArrayList;
import java.util.List;

public class MyDialogFragment extends DialogFragment{

	private final static String	LOGTAG						= "LogsAndroid";
	
    /**
     * Set by the factories that take a TextView, never restored from the Bundle, and read by types
     * 1, 2, 4 and 18, which pass it on so the target fragment can update that label; a later
     * factory call replaces it for any dialog still open.
     */
    private static TextView tv;
    /**
     * Set only by the factory that takes a Button and read only by type 17, which hands it to
     * blockUser.
     */
    private static Button btn_block;
    private EditText et_dialog;
    private String message;
    private String title;
    private String hint;
    private View view;
    /**
     * The initial empty list is replaced in onCreateDialog by the Bundle value, which is null
     * whenever the chosen factory did not store "selectedItem".
     */
    private ArrayList<Integer> selectedItem = new ArrayList<Integer>();
    private String guid;
    /**
     * Read with getInt, so it is 0 when the factory put no "flag"; depending on the type it is
     * forwarded to the target method or used as the preselected row.
     */
    private int flag;
    private String filename;
    /**
     * Parallel to listGUIDs: type 0 keeps both lists aligned index by index, so a label and its
     * GUID always sit at the same position.
     */
    private List<String> listFields;
    private List<String> listGUIDs;
    
    /**
     * These three GUIDs are read only by type 20, which forwards them unchanged together with
     * flag.
     */
    private String notificationGUID;
    private String receiverGUID;
    private String senderGUID;
    
    private TextView tv_status;
    private ImageView iv_status;
    
    /**
     * The guid is read only by type 10, where it names the image being reported.
     */
    public static MyDialogFragment newInstance(int type, String guid){
         MyDialogFragment fragment = new MyDialogFragment();
         Bundle args = new Bundle();
         args.putInt("dialogType", type);
         args.putString("guid", guid);
         fragment.setArguments(args);
         return fragment;
    }
    
    /**
     * Only the type is stored, so flag defaults to 0 and every string argument is null.
     */
    public static MyDialogFragment newInstance(int type){
         MyDialogFragment fragment = new MyDialogFragment();
         Bundle args = new Bundle();
         args.putInt("dialogType", type);
         fragment.setArguments(args);
         return fragment;
    }
    
    /**
     * The TextView goes into the static tv before the fragment exists; it is not part of the
     * Bundle.
     */
    public static MyDialogFragment newInstance(int type, TextView tv_data){
         MyDialogFragment fragment = new MyDialogFragment();
         tv = tv_data;
         Bundle args = new Bundle();
         args.putInt("dialogType", type);
         fragment.setArguments(args);
         return fragment;
    }
    
    /**
     * fields and fieldsGUID are parallel arrays: the entry at index i of one is the label for the
     * entry at index i of the other, and a chosen index is used to read both.
     */
    public static MyDialogFragment newInstance(String [] fields, String [] fieldsGUID, int flag, int type, TextView tv_data){
         MyDialogFragment fragment = new MyDialogFragment();
         Bundle args = new Bundle();
         tv = tv_data;
         args.putStringArray("fields", fields);
         args.putStringArray("fieldsGUID", fieldsGUID);
         args.putInt("flag", flag);
         args.putInt("dialogType", type);
         fragment.setArguments(args);
         return fragment;
    }
    
    /**
     * selectedItem holds indices into fields; type 0 pre-checks all of them and type 1 preselects
     * the first.
     */
    public static MyDialogFragment newInstance(String [] fields, String [] fieldsGUID, int flag, int type, ArrayList<Integer> selectedItem){
         MyDialogFragment fragment = new MyDialogFragment();
         Bundle args = new Bundle();
         args.putStringArray("fields", fields);
         args.putStringArray("fieldsGUID", fieldsGUID);
         args.putInt("flag", flag);
         args.putInt("dialogType", type);
         args.putIntegerArrayList("selectedItem", selectedItem);
         fragment.setArguments(args);
         return fragment;
    }
    
    /**
     * Argument order is (type, flag), which is the reverse of the four-argument factory below that
     * takes (flag, type, ...).
     */
    public static MyDialogFragment newInstance(int type, int flag){
         MyDialogFragment fragment = new MyDialogFragment();
         Bundle args = new Bundle();
         args.putInt("flag", flag);
         args.putInt("dialogType", type);
         fragment.setArguments(args);
         return fragment;
    }
    
    /**
     * Note that flag comes before type here; swapping them opens the wrong dialog, since both are
     * plain ints.
     */
    public static MyDialogFragment newInstance(int flag, int type, String hint, TextView tv_data){
    	tv = tv_data;
        MyDialogFragment fragment = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        args.putString("hint", hint);
        args.putInt("dialogType", type);
        fragment.setArguments(args);
        return fragment;
   }
    
    public static MyDialogFragment newInstance(int type, String title, String message){
         MyDialogFragment fragment = new MyDialogFragment();
         Bundle args = new Bundle();
         args.putString("message", message);
         args.putString("title", title);
         args.putInt("dialogType", type);
         fragment.setArguments(args);
         return fragment;
    }
    
    /**
     * The Button is stored in the static btn_block before the fragment is created, for use by type
     * 17.
     */
    public static MyDialogFragment newInstance(int type, Button btn_data, String title, String message){
         btn_block = btn_data;
      	 MyDialogFragment fragment = new MyDialogFragment();
         Bundle args = new Bundle();
         args.putString("message", message);
         args.putString("title", title);
         args.putInt("dialogType", type);
         fragment.setArguments(args);
         return fragment;
    }
    
    public static MyDialogFragment newInstance(int type, String title, String message, String notificationGUID, String receiverGUID, String senderGUID, int flag){
         MyDialogFragment fragment = new MyDialogFragment();
         Bundle args = new Bundle();
         args.putString("message", message);
         args.putString("title", title);
         args.putInt("dialogType", type);
         args.putString("notificationGUID", notificationGUID);
         args.putString("receiverGUID", receiverGUID);
         args.putString("senderGUID", senderGUID);
         args.putInt("flag", flag);
         fragment.setArguments(args);
         return fragment;
    }

	/**
	 * Reads every key unconditionally: absent string or array keys yield null and absent int keys
	 * yield 0, so each case may only rely on the keys its own factory stored.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Null unless the factory stored "fields"; types 0 and 1 index into these arrays directly.
		final String [] items = getArguments().getStringArray("fields");
		final String [] itemsGUID = getArguments().getStringArray("fieldsGUID");
		int dialogType = getArguments().getInt("dialogType");
		hint = getArguments().getString("hint");
		message = getArguments().getString("message");
		title = getArguments().getString("title");
		guid = getArguments().getString("guid");
    	flag = getArguments().getInt("flag");
    	selectedItem = getArguments().getIntegerArrayList("selectedItem");
        notificationGUID = getArguments().getString("notificationGUID");
        receiverGUID = getArguments().getString("receiverGUID");
        senderGUID = getArguments().getString("senderGUID");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		switch (dialogType) {
		// Multi-choice list: positions listed in selectedItem start checked, and their labels and
		// GUIDs seed the two lists in array order. Example: items {A,B,C} with selectedItem [2,0]
		// gives checks {true,false,true} and listFields [A,C].
		case 0:
			listFields = new ArrayList<String>();
			listGUIDs = new ArrayList<String>();
	    	// selectedItem must be non-null here, since contains is called for every position.
	    	boolean[] selectedPosition = new boolean[items.length];
	    	for (int x = 0; x < items.length; x++){
	    		if (selectedItem.contains(x)){
	    			selectedPosition[x] = true;
	    			listFields.add(items[x]);
	    			listGUIDs.add(itemsGUID[x]);
	    		}
	    		else
	    			selectedPosition[x] = false;
	    	}
	    	
			builder.setMultiChoiceItems(items, selectedPosition, new DialogInterface.OnMultiChoiceClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	            	// A check appends to both lists; an uncheck finds the GUID's first index and
	            	// removes that same index from both lists, keeping them aligned.
	            	if (isChecked){
	            		listFields.add(items[which]);
	            		listGUIDs.add(itemsGUID[which]);
	            	}
	            	else if (listGUIDs.contains(itemsGUID[which])){
	            		int deleteItmem = listGUIDs.indexOf(itemsGUID[which]);
	            		listGUIDs.remove(deleteItmem);
	            		listFields.remove(deleteItmem);
	            	}
	            }
	       }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   try{
	                		   // findFragmentById returns whatever fragment is in the container;
	                		   // if it is not a UserFragment the cast throws and the handler does
	                		   // nothing.
	                		   UserFragment fragment = (UserFragment) getFragmentManager().findFragmentById(R.id.layout);
	                		   if (fragment != null){
	                			   if (listFields.size() != 0){
		                			   // Joins with a trailing comma and then strips the last
		                			   // character, e.g. [A,C] becomes "A,C," and then "A,C"; this
		                			   // runs only when the list is non-empty, so substring never
		                			   // sees an empty string.
		                			   String fields = "";
		                			   for (String s: listFields){
		                				   fields += s + ",";
		                			   }
		                			   fields = fields.substring(0, fields.length()-1);
		                			   
		                			   String guids = "";
		                			   for (String s: listGUIDs){
		                				   guids += s + ",";
		                			   }
		                			   guids = guids.substring(0, guids.length()-1);
		                			   
		                			   fragment.editField(flag, guids, fields, null);
	                			   } else {
	                				    // With nothing checked, the entry at index 6 of both
	                				    // arrays is sent, so both arrays need at least seven
	                				    // entries.
	                				    fragment.editField(flag, itemsGUID[6], items[6], null);
	                			   }
	                		   }
	                	   } catch (ClassCastException e){
	                		   
	                	   }
	                   }
	       });
			break;
		case 1:

	        // -1 shows the list with no row checked; otherwise the first stored index is
	        // preselected.
	        int selected = -1;
	        if (selectedItem != null)
	        	selected = selectedItem.get(0);
	        	
			builder.setSingleChoiceItems(items, selected, 
				     new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int item) {
				    	// Both target classes are tried in turn; only the one matching the
				    	// fragment in R.id.layout succeeds, and the other's ClassCastException is
				    	// ignored.
				    	try{
				    		UserFragment fragment = (UserFragment) getFragmentManager().findFragmentById(R.id.layout);
				    		if (fragment != null)
				    			fragment.editField(flag, itemsGUID[item], items[item], null);
				    	} catch (ClassCastException e){
						}
				    	try{
				    		AdvancedSearchFragment fragment = (AdvancedSearchFragment) getFragmentManager().findFragmentById(R.id.layout);
				    		if (fragment != null)
				    			fragment.setTitle(flag, items[item], itemsGUID[item], tv);
				    	} catch (ClassCastException e){
						}
				    	
				    	// A single-choice list does not close on a tap by itself, so the dialog is
				    	// dismissed here once the choice has been handed on.
				    	dialog.dismiss();
				    }
				});
			break;
		// Editable text field prefilled from the static tv: an empty label or the no_data
		// placeholder shows the hint, any other text is placed in the field for editing.
		case 2:
	        LayoutInflater inflater = getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.dialog_editable_myprofile, null);
			et_dialog = (EditText) view.findViewById(R.id.data);
			
			final String text = tv.getText().toString();
			if (text.equals("") || text.equals(getActivity().getString(R.string.no_data)))
				et_dialog.setHint(hint);
			else {
				et_dialog.setText(text);
				// Moves the cursor to the end of the prefilled text.
				et_dialog.setSelection(et_dialog.getText().length());
			}
			builder.setView(view)
	               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   // Nothing is sent when the text is unchanged, or when the label held
	                	   // the placeholder and the field was left empty; e.g. a label showing
	                	   // no_data plus an empty field just closes.
	                	   if (et_dialog.getText().toString().equals(text) || (et_dialog.getText().toString().equals("") && text.equals(getActivity().getString(R.string.no_data)))){
	                		   dialog.dismiss();
	                	   } else {
		                	   try{
		                		   UserFragment fragment = (UserFragment) getFragmentManager().findFragmentById(R.id.layout);
		                		   if (fragment != null)
		                			   fragment.editField(flag, null, et_dialog.getText().toString(), tv);
		                	   } catch (ClassCastException e){
		                		   
		                	   }
	                	   }
	                   }
	               });
			break;
		// Plain title and message with OK; types 18 uses this same type to report an invalid
		// distance.
		case 3:
			builder.setTitle(title)
				.setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }
                });
			break;
		case 4:
			// Labels in the order blue, yellow, red; the tapped index is passed on as the status
			// and matches the row position MySimpleArrayAdapter uses to pick the circle drawable.
			ArrayList<String> status_type = new ArrayList<String>();
			status_type.add(getString(R.string.blue));
			status_type.add(getString(R.string.yellow));
			status_type.add(getString(R.string.red));
			MySimpleArrayAdapter adapter_changeStatus = new MySimpleArrayAdapter(getActivity().getApplicationContext(), status_type);
			// -1 leaves every status unchecked when the list opens.
			builder.setSingleChoiceItems(adapter_changeStatus, -1, 
			     new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	try{
			        		UserFragment fragment = (UserFragment) getFragmentManager().findFragmentById(R.id.layout);
			        		if (fragment != null)
			        			fragment.changeStatus(which);
			        	} catch (ClassCastException e){
						}
			        	try{
			        		AdvancedSearchFragment fragment = (AdvancedSearchFragment) getFragmentManager().findFragmentById(R.id.layout);
			        		if (fragment != null)
			        			fragment.changeStatus(which, tv);
						}catch (ClassCastException e){
						}
			        	
			            dialog.dismiss();
			        }
			});
			break;
		// Picks the photo source: row 0 means camera, any other row gallery, each receiving the
		// flag stored in the arguments.
		case 5:
			builder.setItems(R.array.dialog_photoOrigin, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	
			    	try{
			    		UserFragment fragment = (UserFragment) getFragmentManager().findFragmentById(R.id.layout);
			    		if (fragment != null){
			    			if (which == 0)
			    				fragment.takePhotoCamera(getArguments().getInt("flag"));
			    			else
			    				fragment.takePhotoGallery(getArguments().getInt("flag"));		
			    		}
			    	}
			    	catch (ClassCastException e){
			    		// TheyFragment is tried only when the UserFragment cast fails, not when
			    		// the container is empty.
			    		try{
				    		TheyFragment fragment = (TheyFragment) getFragmentManager().findFragmentById(R.id.layout);
				    		if (fragment != null){
				    			if (which == 0)
				    				fragment.takePhotoCamera(getArguments().getInt("flag"));
				    			else
				    				fragment.takePhotoGallery(getArguments().getInt("flag"));		
				    		}
			    		}
			    		catch (ClassCastException e2) {}
					}
			    	dialog.dismiss();
			    }
			});
			break;
		//Cuando pulso sobre la foto del TheyFragment seleccionar si la foto es publica o privada
		case 6:
			// Opens a second dialog of type 5 carrying a different flag per row, then closes this
			// one.
			builder.setItems(R.array.dialog_photoPrivacy, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	/*Para mostrar las opciones de "Público" o "Privado" se haran 2 distintos dialogos*/
			    	if (which == 0){
			    		// This call resolves to the (type, flag) factory, so 5 selects the
			    		// photo-source dialog and the second number becomes the flag passed to
			    		// takePhotoCamera or takePhotoGallery.
			    		MyDialogFragment selectionDialog = newInstance(5 , 319); //public
				    	selectionDialog.show(getFragmentManager(), "dialog_general");	    		
			    	}
			    	else {
			    		MyDialogFragment selectionDialog = newInstance(5, 320); //private
				    	selectionDialog.show(getFragmentManager(), "dialog_general");    		
			    	}
			    	dialog.dismiss();
			    }
			});			
			break;
		// Confirmation for account deactivation: OK calls desactivateAccount on a
		// DeleteAccountFragment in the container, Cancel only closes.
		case 7:
			builder.setTitle(title).setMessage(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try{
						DeleteAccountFragment deleteAccountFragment =(DeleteAccountFragment) getFragmentManager().findFragmentById(R.id.layout);
						
						if(deleteAccountFragment!=null){
							deleteAccountFragment.desactivateAccount();
							dialog.dismiss();
						}
						
					}catch (ClassCastException e){

					}
			}}).setNegativeButton(R.string.buttton_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}});
			break;	
			
			
		// flag is used as the preselected row of dialog_settingsLocation, and the tapped row index
		// goes to uploadLocation.
		case 8:
			builder.setTitle(R.string.textview_AccuracyLocation)
			.setSingleChoiceItems(R.array.dialog_settingsLocation, 
						flag, 
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	try{
		            		UserFragment fragment = (UserFragment) getFragmentManager().findFragmentById(R.id.layout);
		            		if (fragment != null){
		            			fragment.uploadLocation(which);
		            		}
		            			
		            	} catch (ClassCastException e){
		            		
		            	}
		            	dialog.dismiss();
		            }
		     });
			break;	
			
		case 9:
			// Loaded from the same resource as the list rows, so which indexes the matching text;
			// denounceUser receives the reason text, not its index.
			final String[] reasonDenounce = getResources().getStringArray(R.array.dialog_dennounceUser);
			builder.setTitle(R.string.dennouce_user)
			.setItems(R.array.dialog_dennounceUser, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {				        
			    	try {
						TheyFragment fragment = (TheyFragment)getFragmentManager().findFragmentById(R.id.layout);
						if (fragment!=null){
							String reason = reasonDenounce[which];
							fragment.denounceUser(reason);
						}
					} catch (ClassCastException e) {
					
					}
					dialog.dismiss();
			    }
			});
			break;
	
		case 10:
			// Same pairing as type 9: the row index picks the reason text from the array shown as
			// the list.
			final String[] reasonArray = getResources().getStringArray(R.array.dialog_dennounceImage);
			builder.setTitle(R.string.dennouce_image)
			.setItems(R.array.dialog_dennounceImage, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {				        
			    	try {
			    		// The host activity must be Photo; guid comes from the Bundle and
			    		// identifies the image being reported.
			    		Photo photo = (Photo) getActivity();
			    		String reason = reasonArray[which];
			    		photo.denounceImage(guid, reason);
					} catch (ClassCastException exc) {
						exc.printStackTrace();
					}
					dialog.dismiss();
			    }
			});
			break;
	
		case 11:
			// OK logs out through the Home host activity; on any other host only the trace is
			// printed.
			builder.setTitle(title).setMessage(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try{
						Home hm = (Home)getActivity();
						hm.logout();
					}catch (ClassCastException exc) {
						exc.printStackTrace();
					}
					dialog.dismiss();
			}});
		break;	
		// Same camera-or-gallery choice as type 5, but sent to the NewAccount host activity rather
		// than to a fragment.
		case 14:
			builder.setItems(R.array.dialog_photoOrigin, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	try{
			    		if (which == 0)
			    			((NewAccount)getActivity()).takePhotoCamera(getArguments().getInt("flag"));
			    		else
			    			((NewAccount)getActivity()).takePhotoGallery(getArguments().getInt("flag"));
			    	}
			    	catch (ClassCastException e){}
			    	dialog.dismiss();
			    }
			});
			break;
		case 15:
			// Confirmation before TheyFragment sends its photo authorisation; Cancel only closes.
			builder.setTitle(title).setMessage(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try{
						TheyFragment theyFragment = (TheyFragment) getFragmentManager().findFragmentById(R.id.layout);
						if(theyFragment!=null){
							theyFragment.sendAuthPhotos();
							dialog.dismiss();
						}
						
					}catch (ClassCastException e){
						
					}
			}}).setNegativeButton(R.string.buttton_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}});
			break;
		case 16:
			// Opens settings through the host: Home is tried first and NewAccount only if that
			// cast fails.
			builder.setTitle(title).setMessage(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try{
						Home home = (Home)getActivity();
						if(home!=null){
							home.accesSettings();
							dialog.dismiss();
						}
					}catch(ClassCastException e){
						try{
							NewAccount newAccount = (NewAccount)getActivity();
							if(newAccount!=null){
								newAccount.accesSettings();
								dialog.dismiss();
							}
						}catch (ClassCastException e2){}
					}
			}});
			break;
		case 17:
			builder.setTitle(title).setMessage(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try{
						TheyFragment fragment =(TheyFragment) getFragmentManager().findFragmentById(R.id.layout);
						
						if(fragment!=null){
							// Uses the static btn_block, so the factory taking a Button must have
							// been the latest one to set it.
							fragment.blockUser(btn_block);
							dialog.dismiss();
						}
						
					}catch (ClassCastException e){

					}
			}});
			break;	
		// Numeric entry for a distance, with a number-only keyboard and the given hint.
		case 18:
	        LayoutInflater inflater2 = getActivity().getLayoutInflater();
			view = inflater2.inflate(R.layout.dialog_editable_myprofile, null);
			et_dialog = (EditText) view.findViewById(R.id.data);
			et_dialog.setHint(hint);
			et_dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
			builder.setView(view)
	               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   try{
	                		   AdvancedSearchFragment fragment = (AdvancedSearchFragment) getFragmentManager().findFragmentById(R.id.layout);
	                		   if (fragment != null){
	                			   try {
	                				   // Accepted range is 1 to 1000 inclusive: "250" is passed on
	                				   // as text, while "0", "1001", an empty field or non-digits
	                				   // all open the same type 3 error dialog.
	                				   int distance = Integer.parseInt(et_dialog.getText().toString());
	                				   // The condition is true when the value is below 1 or above
	                				   // 1000.
	                				   if (!(1<=distance) | !(distance<=1000)){
	                					   MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, fragment.getString(R.string.dialog_error), fragment.getString(R.string.error_distance));
	                					   dialog_general.show(fragment.getFragmentManager(), "dialog_general");
	                				   } else {
	                					   fragment.setTitle(flag, et_dialog.getText().toString(), null, tv);
	                				   }
	                			   } catch (NumberFormatException e) {
	                				   MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, fragment.getString(R.string.dialog_error), fragment.getString(R.string.error_distance));
                					   dialog_general.show(fragment.getFragmentManager(), "dialog_general");
									}
	                		   }
	                		   // Closes the entry dialog whether the value was accepted or an
	                		   // error dialog was opened, but only when an AdvancedSearchFragment
	                		   // was found.
	                		   dialog.dismiss();
	                	   } catch (ClassCastException e){
	                		   
	                	   }
	                   }
	               });
			break;	
		case 19:
			builder.setTitle(title).setMessage(message)
	        .setPositiveButton(R.string.tab_suscriptions, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	try {
						TheyFragment fragment = (TheyFragment)getFragmentManager().findFragmentById(R.id.layout);
						if (fragment!=null)
							fragment.goShopping();
					} catch (ClassCastException e) {}
	            	dialog.dismiss();
	            }
	        });
			break;
	
		case 20:
			// Accept or discard a notification: the stored GUIDs and flag are forwarded unchanged
			// to the list fragment.
			builder.setTitle(title).setMessage(message)
	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	try {
						ListNotificationsFragment fragment = (ListNotificationsFragment)getFragmentManager().findFragmentById(R.id.layout);
						if (fragment!=null)
							fragment.acceptDiscartNotification(notificationGUID, receiverGUID, senderGUID, flag);
					} catch (ClassCastException e) {}
	            	dialog.dismiss();
	            }
	        });
			break;	
		case 21:
			// OK asks TheyFragment to send the location; the dialog closes even when no fragment
			// was found.
			builder.setTitle(title).setMessage(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try{
						TheyFragment theyFragment = (TheyFragment) getFragmentManager().findFragmentById(R.id.layout);
						if(theyFragment!=null){
							theyFragment.sendLocation();
						}
						
					}catch (ClassCastException e){
						
					}
					dialog.dismiss();
				}
			});
			break;	
		case 22:
			// OK sends and Cancel discards the recorded video, both through the VideoCapture host
			// activity.
			builder.setTitle(title).setMessage(message)
	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	try {
						VideoCapture videoCapture = (VideoCapture)getActivity();
						if (videoCapture!=null){
							videoCapture.sendVideoFromDialog();
							dialog.dismiss();
						}	
					} catch (ClassCastException e) {}
	            }
	        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	try {
						VideoCapture videoCapture = (VideoCapture)getActivity();
						if (videoCapture!=null){
							videoCapture.discardVideoFromDialog();
							dialog.dismiss();
						}	
					} catch (ClassCastException e) {}
	            }
	        });
			break;	
		case 23:
			// OK closes the dialog and finishes the Forgotten_Password host activity.
			builder.setTitle(title).setMessage(message)
	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	try {
		            	Forgotten_Password forgottenPassword = (Forgotten_Password)getActivity();
		            	dialog.dismiss();
		            	forgottenPassword.finish();
					} catch (ClassCastException exc) {
						exc.printStackTrace();
					}
	            	dialog.dismiss();
	            }
	        });
			break;
		case 24:
			// OK closes the dialog and returns ModifyPasswordFragment to settings through
			// goSettings.
			builder.setTitle(title).setMessage(message)
	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	try {
		            	ModifyPasswordFragment fragment = (ModifyPasswordFragment)getFragmentManager().findFragmentById(R.id.layout);
		            	dialog.dismiss();
		            	fragment.goSettings();
					} catch (ClassCastException exc) {
						exc.printStackTrace();
					}
	            	dialog.dismiss();
	            }
	        });
			break;	
		case 25:
			// OK closes the dialog and returns FeedbackFragment to settings through goSettings.
			builder.setTitle(title).setMessage(message)
	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	try {
		            	FeedbackFragment fragment = (FeedbackFragment)getFragmentManager().findFragmentById(R.id.layout);
		            	dialog.dismiss();
		            	fragment.goSettings();
					} catch (ClassCastException exc) {
						exc.printStackTrace();
					}
	            	dialog.dismiss();
	            }
	        });
			break;	
		case 26:
			// OK closes the dialog and finishes the host, which is cast to Photo with no try block
			// around the cast.
			builder.setTitle(title)
		       .setMessage(message)
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        		Photo photoActivity = (Photo)getActivity();
		        		dialog.dismiss();
		 				photoActivity.finish();
		           }
		       });
			break;
	
		// Any type without a case, such as 12 or 13, yields a dialog with nothing set on it.
		default:
			break;
		}
		
		// The created dialog is returned to DialogFragment, which shows and manages it.
		return builder.create();
	}
	
	/**
	 * Status list adapter for type 4: each row shows a coloured circle chosen by position and the
	 * label from the list.
	 */
	public class MySimpleArrayAdapter extends ArrayAdapter<String> {
		  private ArrayList<String> list;
		  private final Context context;

		  /**
		   * The context and list are kept for getView, which inflates rows and reads labels from
		   * them.
		   */
		  public MySimpleArrayAdapter(Context context, ArrayList<String> list) {
		    super(context, R.layout.dialog_changestatus, list);
		    this.list = list;
		    this.context = context;
		  }

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // A fresh row is inflated for every position requested.
		    View rowView = inflater.inflate(R.layout.dialog_changestatus, parent, false);
		    ImageView iv_status = (ImageView) rowView.findViewById(R.id.ImageView_Status);
		    // Positions 0 to 2 map to blue, yellow and red, the same order as the labels built in
		    // type 4; any later position gets no image.
		    switch (position) {
			case 0:
				iv_status.setImageResource(R.drawable.circle_blue);
				break;
			case 1:
				iv_status.setImageResource(R.drawable.circle_yellow);
				break;
			case 2:
				iv_status.setImageResource(R.drawable.circle_red);
				break;
			default:
				break;
			}
		    TextView tv_status = (TextView) rowView.findViewById(R.id.TextView_Status);
		    tv_status.setText(list.get(position));
		    return rowView;
		  }
		}

}
