package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Image;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {	

	private static final String LOGTAG = "LogsAndroid";
	private ImageLoader imageLoader = ImageLoader.getInstance();		
	private List<Image> totalImages = new ArrayList<Image>();
	private Context mContext;
	private DisplayImageOptions options;	
	private DisplayImageOptions optionsPrivate;
	private ImageView iv_padlock;
	private ImageView iv_padlockCorner;
	private ImageView iv_padlockCornerOpen;
	private ImageView iv_isAvatar;
	private ImageView imageView;
	private int auth;
	private int fragmentParent;
   
	public PhotoAdapter(Context c, List<Image> totalImages, int auth, int fragmentParent) {
      
		mContext = c;
		this.auth = auth;
		this.fragmentParent = fragmentParent;		
		this.totalImages = totalImages;

		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.xtatus_lesbian)
				.showImageForEmptyUri(R.drawable.xtatus_lesbian).showImageOnFail(R.drawable.xtatus_lesbian)
				.cacheInMemory().cacheOnDisc().build();
		// Another member's private photo is shown pixelated and is not kept on the disc
		this.optionsPrivate = new DisplayImageOptions.Builder().showStubImage(R.drawable.xtatus_lesbian)
				.showImageForEmptyUri(R.drawable.xtatus_lesbian).showImageOnFail(R.drawable.xtatus_lesbian)
				.cacheInMemory().build();

	}

	@Override
	public int getCount() {

		return this.totalImages.size();
		
	}   

	@Override
	public Object getItem(int position) {

		return null;
		
	}

	@Override
	public long getItemId(int position) {

		return position;
		
	}	

	// inflate the grid cell for each item referenced by the Adapter
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		

		if (convertView == null) {
			
	        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        convertView = inflater.inflate(R.layout.item_grid_image, null);
	        	        
		}

		this.imageView = (ImageView) convertView.findViewById(R.id.image);
		this.iv_padlock = (ImageView) convertView.findViewById(R.id.padlock);
		this.iv_padlockCorner = (ImageView) convertView.findViewById(R.id.padlock_corner);
		this.iv_padlockCornerOpen = (ImageView) convertView.findViewById(R.id.padlock_corner_open);
		this.iv_isAvatar = (ImageView) convertView.findViewById(R.id.is_avatar);
		      
        
        // EN FUNCIÓN DE SI YO SOY MI PROPIO USUARIO Y SI ESTOY EN EL TAB O EN LA GALERIA
        // MOSTRARÉ UNOS ICONOS U OTROS
        if(this.auth == 1){
        	
        	this.iv_padlock.setVisibility(View.GONE);	
        	
        	//SI SOY YO Y ME MUESTRA UNA IMAGEN PÚBLICA
        	if(this.totalImages.get(position).isPublic == 1){
        			
            	this.iv_padlockCorner.setVisibility(View.GONE);
            	this.iv_padlockCornerOpen.setVisibility(View.GONE);
            	
            	//SI la IMAGEN ES LA DE PERFIL LO MUESTRO
            	if(this.totalImages.get(position).isAvatar == 1){
            		
            		this.iv_isAvatar.setVisibility(View.VISIBLE);
            		
            	}else{
            		
            		this.iv_isAvatar.setVisibility(View.GONE);
            		
            	}
            	
            //SI SOY YO Y ME MUESTRA UNA IMAGEN PRIVADA
        	}else{
        		
        		//UNA IMAGEN PRIVADA NUNCA SE MARCA COMO IMAGEN DE PERFIL
            	this.iv_isAvatar.setVisibility(View.GONE);
        		
            	//SI SOY YO Y ME MUESTRA UNA IMAGEN PRIVADA EN LA GALERIA
            	//GAL: 0, TAB: 1
        		if(this.fragmentParent == 0){
        			
            		this.iv_padlockCorner.setVisibility(View.VISIBLE);
            		this.iv_padlockCornerOpen.setVisibility(View.GONE);  
            		
                //SI SOY YO Y ME MUESTRA UNA IMAGEN PRIVADA EN EL TAB
            	}else{
            		
            		this.iv_padlockCorner.setVisibility(View.GONE);
            		this.iv_padlockCornerOpen.setVisibility(View.VISIBLE);
            		
            	}
        		
        	}        	
        	
        	this.imageLoader
			.displayImage("http://203.0.113.10/rivendel/user_images/" + this.totalImages.get(position).filename,
					imageView, this.options);

        }else{

        	this.iv_padlockCorner.setVisibility(View.GONE);
           	this.iv_padlockCornerOpen.setVisibility(View.GONE);
           	//SI LA IMAGEN ES PRIVADA MUESTRO EL CANDADO
        	if(this.totalImages.get(position).isPublic == 0){
        		
        		this.iv_padlock.setVisibility(View.VISIBLE);
        		this.iv_isAvatar.setVisibility(View.GONE);
        		
        	}else{
        		
        		this.iv_padlock.setVisibility(View.GONE);
        		
        		//SI LA IMAGEN ES LA DE PERFIL LO MUESTRO
        		if(this.totalImages.get(position).isAvatar == 1){
        			
        			this.iv_isAvatar.setVisibility(View.VISIBLE);
        			
        		}else{
        			
        			this.iv_isAvatar.setVisibility(View.GONE);
        			
        		}       		
        		
        	}        

        	this.imageLoader
			.displayImage("http://203.0.113.10/rivendel/user_images/" + this.totalImages.get(position).filename,
					imageView, this.totalImages.get(position).isPublic == 0 ? this.optionsPrivate : this.options, new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							
							//SI LA IMAGEN ES PRIVADA LA PIXELO REDUCIENDOLA Y VOLVIENDOLA A AMPLIAR
							
							if(PhotoAdapter.this.totalImages.get(position).isPublic == 0) {
						    
							    Bitmap resized = Bitmap.createScaledBitmap(loadedImage, Math.max(1, loadedImage.getWidth()/50), Math.max(1, loadedImage.getHeight()/50), true);
							    Bitmap blurred = Bitmap.createScaledBitmap(resized, loadedImage.getWidth(), loadedImage.getHeight(), true);	

							    ((ImageView)view).setImageBitmap(blurred);
							    
							}else{
								
								((ImageView)view).setImageBitmap(loadedImage);
								
							}						
							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {							
							
						}
					});
        	
        	
        	
        
        }       
		
		return convertView;
		
    }	
	

}
