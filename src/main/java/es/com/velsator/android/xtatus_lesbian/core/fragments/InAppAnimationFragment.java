/*
 * Builds one of four pages, choosing its content from the int "position" in the fragment's
 * arguments. For positions 0 to 3, each case sets a picture, shows one of two caption views with
 * its own text and colour, and sets four dot indicators. In the dot row, only the current page's
 * dot gets a page-specific drawable; the rest get a light circle. Any other position leaves the
 * inflated layout exactly as its XML defines it. The fragment must be created with an arguments
 * bundle, since getArguments is used without a null check.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;

public class InAppAnimationFragment extends Fragment {
	
	/***
	 * AUXILIAR VARIABLES
	 */
	private static final String LOGTAG = "LogsAndroid";

    /**
     * Page index read in onCreateView; only the values 0 to 3 change the view.
     */
    private int position;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	//Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.inapp_animation, container, false);
        // getInt returns 0 when the "position" key is missing, so that case renders the first
        // page.
        Bundle args = getArguments();
        position = args.getInt("position");
        
        ImageView imageview = (ImageView) rootView.findViewById(R.id.image_inapp);
        // Two caption slots: page 0 uses the one below the image, and pages 1 to 3 use the one to
        // its right. Each case sets the unused one to GONE so it takes no space.
        TextView textviewBelow = (TextView) rootView.findViewById(R.id.textview_inappBelow);
        TextView textviewRigth = (TextView) rootView.findViewById(R.id.textview_inappRigth);
        
        // Each case sets all four dots, so exactly one is highlighted on pages 0 to 3; for
        // example, position 2 highlights point3 and lights the other three.
        ImageView point1 = (ImageView)rootView.findViewById(R.id.point1);
        ImageView point2 = (ImageView)rootView.findViewById(R.id.point2);
        ImageView point3 = (ImageView)rootView.findViewById(R.id.point3);
        ImageView point4 = (ImageView)rootView.findViewById(R.id.point4);
        
        //Choose the page of the animation by its position
        switch (position) {
			case 0:
				//Load the mechanics of LIKE the form of animation:
				imageview.setImageResource(R.drawable.inapp_like);
 						
				textviewBelow.setVisibility(View.VISIBLE);
				textviewRigth.setVisibility(View.GONE);
				
				// Page 0 uses its own colour and string resources; the other three cases follow
				// the same pattern with their own resources.
				textviewBelow.setTextColor(getResources().getColor(R.color.inapp_like_text));
				textviewBelow.setText(R.string.inapp_like);

				point1.setImageResource(R.drawable.circle_inapp_like);
				point2.setImageResource(R.drawable.circle_light);
				point3.setImageResource(R.drawable.circle_light);
				point4.setImageResource(R.drawable.circle_light);
				
				break;
				
			case 1:
				//Load the mechanics of VIDEO the form of animation:
				imageview.setImageResource(R.drawable.inapp_video);
 						
				// From this page on, the right-hand caption is used and the one below the image is
				// hidden.
				textviewBelow.setVisibility(View.GONE);
				textviewRigth.setVisibility(View.VISIBLE);
				
				textviewRigth.setTextColor(getResources().getColor(R.color.inapp_video_text));
				textviewRigth.setText(R.string.inapp_video);

				point1.setImageResource(R.drawable.circle_light);
				point2.setImageResource(R.drawable.circle_inapp_video);
				point3.setImageResource(R.drawable.circle_light);
				point4.setImageResource(R.drawable.circle_light);
				
				break;
				
			case 2:
				//Load the mechanics of CAMERA the form of animation:
				imageview.setImageResource(R.drawable.inapp_camera);
 						
				textviewBelow.setVisibility(View.GONE);
				textviewRigth.setVisibility(View.VISIBLE);
				
				textviewRigth.setTextColor(getResources().getColor(R.color.inapp_camera_text));
				textviewRigth.setText(R.string.inapp_camera);

				point1.setImageResource(R.drawable.circle_light);
				point2.setImageResource(R.drawable.circle_light);
				point3.setImageResource(R.drawable.circle_inapp_camera);
				point4.setImageResource(R.drawable.circle_light);
				
				break;
				
			case 3:
				//Load the mechanics of LOCATOR: the form of animation:
				imageview.setImageResource(R.drawable.inapp_location);
					 						
				textviewBelow.setVisibility(View.GONE);
				textviewRigth.setVisibility(View.VISIBLE);
				
				textviewRigth.setTextColor(getResources().getColor(R.color.inapp_location_text));
				textviewRigth.setText(R.string.inapp_location);

				point1.setImageResource(R.drawable.circle_light);
				point2.setImageResource(R.drawable.circle_light);
				point3.setImageResource(R.drawable.circle_light);
				point4.setImageResource(R.drawable.circle_inapp_location);
					
				break;
				
	
        }
        
        // Also returned for positions outside 0 to 3, with no image, caption or dot changed.
        return rootView;
    }
    
}
