/*
 * Builds and edits a photo collage: it places the chosen images into the frames of a layout
 * definition and lets the user select, swap, replace or edit a frame's image. The background can
 * be a blurred copy of one image, a plain colour or a colour-tinted pattern. onCreate loads the
 * layout list for the image count, and onViewCreated applies a layout through setLayoutDef, which
 * rebuilds the view tree and calls addImageView once per frame. The click listeners, swap mode,
 * changeImage and goToEdit all share selectedFrame. Panels are switched through showView and
 * hideView, which hide sibling panels before showing one.
 */
package com.Mivelio.PictureGridCollage.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.adapter.BackgroundAdapter;
import com.Mivelio.PictureGridCollage.adapter.ColorAdapter;
import com.Mivelio.PictureGridCollage.baseclass.BaseActivity;
import com.Mivelio.PictureGridCollage.component.BlurBuilder;
import com.Mivelio.PictureGridCollage.component.CustomClipView;
import com.Mivelio.PictureGridCollage.component.TouchImageView;
import com.Mivelio.PictureGridCollage.model.Frame;
import com.Mivelio.PictureGridCollage.model.LayoutDefMain;
import com.Mivelio.PictureGridCollage.model.LayoutDefinition;
import com.Mivelio.PictureGridCollage.model.SaveSerializableFile;
import com.Mivelio.PictureGridCollage.model.Sticker;
import com.Mivelio.PictureGridCollage.utility.ICallBack;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.ArrayList;

public class PhotoGridFrag extends BaseCollageFragment
{
	/**
	 * Multiplies the requested decode size in setImageParams, so images are loaded at three times
	 * their on-screen size; a frame 100 units wide at scale 2 requests 600 px.
	 */
	private final float extraScale = 3f;
	/**
	 * Blocks goToEdit from launching the edit screen twice; onResume clears it again.
	 */
	private boolean editClicked;
	private boolean isFirstTimeColorViewShown;
	private ArrayList<LayoutDefinition> layoutDefinitions;
	/**
	 * Set by the Swap button; the next tap on another frame exchanges bitmaps with selectedFrame.
	 */
	private boolean swap;
	/**
	 * Frame whose clip view is highlighted, or null when none is selected.
	 */
	private Frame selectedFrame;
	private Frame oldSelectedFrame;
	
	@BindView(R.id.bSwap) TextView bSwap;
	@BindView(R.id.bottomBarEditImage) View bottomBarEditImage;
  @BindView(R.id.txtSwapDialog) TextView txtSwapDialog;
	 @BindView(R.id.contBgColor) View contBgColor;
   @BindView(R.id.rvBgs) RecyclerView rvBgs;
   @BindView(R.id.contBg) View contBg;
    @BindView(R.id.contBottomBar) View contBottomBar;
  private BackgroundAdapter bgAdapter;
  @BindView(R.id.sbBgColor) SeekBar sbBgColor;
  private int bgRes;
  private ArrayList<Sticker> stickers;
  /**
   * Width scale from layout units to pixels of the layout last applied; setImageParams uses it for
   * both dimensions.
   */
  private float scale = 1;
  @BindView(R.id.styles) TextView txtStyles;
	@BindView(R.id.cross) ImageView cross;
	@BindView(R.id.background) TextView txtBackgrond;
	@BindView(R.id.textlayoutnumber) TextView textlayoutnumber;
	@BindView(R.id.view1) View view1;


	@BindView(R.id.effects) TextView txtEffects;
	  @BindView(R.id.sbBorderMargin) SeekBar sbBorderMargin;
	  @BindView(R.id.sbCont) View sbCont;
	  private PopupWindow popupMessage;
	  private String action;
	  /**
	   * Margin and radius outlive layout changes, because setLayoutDef applies them again to every
	   * new set of frames.
	   */
	  private int padding = 3;
	  private int radius = 0;
  @BindView(R.id.sbBorderRadius) SeekBar sbBorderRadius;
  
  
  public void onDestroyView() {
	  hidePopup();
	  // Only a live bitmap is recycled, so a second call after an earlier recycle does nothing.
	  if(blurBitmap!=null && !blurBitmap.isRecycled()){
	  blurBitmap.recycle();
	  // The next view builds its blurred background again.
	  firstcheck = true;
	  }
	  super.onDestroyView();
  }

	@Override public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// imagesPaths must already hold the chosen images, because their count selects the layout
		// list; only the first category's definitions are used.
		LayoutDefMain layoutDefMain = SaveSerializableFile.getInstance().getFrameList(getActivity(), imagesPaths.size());
		layoutDefinitions = layoutDefMain.categories.get(0).layoutDefinitions;
		bgRes =0;
		
	}

  
	
	/**
	 * The host activity is cast to both BaseActivity and MainActivity, so it must be a
	 * MainActivity.
	 */
	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		((BaseActivity)getActivity()).getSupportActionBar().show();
		((BaseActivity)getActivity()).showMenuDone(true);
		((BaseActivity)getActivity()).showMenuHome(false);
		((MainActivity)getActivity()).showAdView();
		((BaseActivity)getActivity()).setSaveButton(true);
		View inflatedView = inflater.inflate(R.layout.frag_photo_collage, container, false);
		ButterKnife.bind(this,inflatedView);
		return inflatedView;
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	   
		// The counter starts at the first layout, e.g. "1/8" for eight definitions.
		textlayoutnumber.setText("1/"+layoutDefinitions.size());
		// Swapping needs at least two different images, so the button is hidden for a single
		// image.
		if(imagesPaths.size()==1)
			bSwap.setVisibility(View.GONE);
		isFirstTimeColorViewShown = true;
		initPopup();
		rvBgs.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		sbBorderMargin.setProgress(padding);
		sbBorderRadius.setProgress(radius);
		sbBorderMargin.setOnSeekBarChangeListener(seekBarChangeListener);
		sbBorderRadius.setOnSeekBarChangeListener(seekBarChangeListener);
		// When the view is recreated with a layout already chosen, applySameIfSelected is true so
		// the new, empty container is rebuilt even though the definition is unchanged.
		if(oldSelectedLayoutDefinition == null)
		{
			setLayoutDef(layoutDefinitions.get(0),0, false); //selected layout set on initiate of fragment
		}else{
			setLayoutDef(oldSelectedLayoutDefinition,layoutDefinitions.indexOf(oldSelectedLayoutDefinition), true);
		}
		
		// Simulates a tap on Styles so the layout list gets its adapter.
		onClick(txtStyles);
		setBgList();
		frameLayout.setBackgroundResource(R.color.white);
		
	    // Position 0 of the colour list means the blurred background; any other position is a real
	    // colour, applied alone or as a tint over the current pattern.
	    ColorAdapter coloradapter =new ColorAdapter(getActivity(), new ICallBack() {
			@Override
			public void onComplete(Object object, int position) {
				colorPosition =position;
				// While blur is active, view1 is shown and the pattern list is disabled;
				// setBgCallback also ignores pattern taps because blurcheck is true.
				if(colorPosition==0){
					blurcheck = true;
					view1.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    			    frameLayout.setBackground(new BitmapDrawable(getResources(),blurBitmap));
	    			} else {
	    				frameLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),blurBitmap));
	    			}
	    			
					rvBgs.setEnabled(false);
				}
				else{
					rvBgs.setEnabled(true);
				 blurcheck = false;	
			      view1.setVisibility(View.GONE);	
			      if(bgPosition==0)
			    	  frameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), bgColors[colorPosition]));
				  else
				  {
					 // The pattern is decoded mutable because colorBitmap draws into the same
					 // bitmap.
					 BitmapFactory.Options options = new BitmapFactory.Options();
			         options.inMutable=true;
					 Bitmap bmp = BitmapFactory.decodeResource(getResources(), bgPatterns[bgPosition],options);
					 bmp = colorBitmap(bgColors[colorPosition], bmp);
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    			    frameLayout.setBackground(new BitmapDrawable(getResources(),bmp));
		    			} else {
		    				frameLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),bmp));
		    			}
				  }
			}
		}
		}
			
			);
 		colors.setAdapter(coloradapter);
		// Hides all panels again, including the layout list opened by the simulated Styles tap, so
		// the screen starts with no panel open.
		hidePopup();
	}
	  
	  
	  
	private void initPopup()
	{
	}

	/**
	 * Closes the four panel containers without touching the bottom bars or the selected frame.
	 */
	protected void hidePopup()
	{
		contBg.setVisibility(View.GONE);
		contBgColor.setVisibility(View.GONE);
		layoutlayout.setVisibility(View.GONE);
		sbCont.setVisibility(View.GONE);
	}


	
   /**
    * Rebuilds the whole collage only when a different definition is chosen or applySameIfSelected
    * forces it; otherwise tapping the current layout does nothing.
    */
   @Override protected void setLayoutDef(LayoutDefinition selectedLayoutDefinition, int num, boolean applySameIfSelected)
	{

		if(selectedLayoutDefinition != oldSelectedLayoutDefinition || applySameIfSelected)
		{
		    textlayoutnumber.setText((num+1)+"/"+layoutDefinitions.size());
			// Bitmaps of the previous layout are released before the definition is replaced, so
			// the old frames are not used again.
			destroyBitmaps(); oldSelectedLayoutDefinition = selectedLayoutDefinition;

			frameLayout.removeAllViews();
			RelativeLayout.LayoutParams relativeLayoutParams = setLayoutParams(selectedLayoutDefinition);

			frameLayoutChild = new FrameLayout(getActivity());
			ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			frameLayoutChild.setLayoutParams(childLayoutParams);
			
			Drawable frameForeground = selectedLayoutDefinition.getForegroundDrawable(getResources());
			if(frameForeground != null)
				frameLayoutChild.setForeground(frameForeground);
			
			frameLayout.addView(frameLayoutChild);

			// Example: a container 900 px wide for a layout 300 units wide gives 3, so a frame at
			// x=100 is placed at 300 px.
			float widthScale = relativeLayoutParams.width / selectedLayoutDefinition.width;
			float heightScale = relativeLayoutParams.height / selectedLayoutDefinition.height;
			scale = widthScale;

			boolean isAllFramesHaveShapes = true;
			for (int i = 0; i < selectedLayoutDefinition.frames.size(); i++)
			{
				Frame frame = selectedLayoutDefinition.frames.get(i);
				String imagePath;
				// Frames beyond the number of images reuse the first image; three frames with two
				// images get paths 0, 1, 0.
				if (imagesPaths.size()-1 < i)
				{
					imagePath = imagesPaths.get(0);
				} else
				{
					imagePath = imagesPaths.get(i);
				}
				addImageView(frame, widthScale, heightScale, imagePath, frameLayoutChild);
				// The flag stays true only when every frame has a path or is a blur frame; in that
				// case the radius slider is disabled.
				if((frame.path == null) && !frame.isBlur)
					isAllFramesHaveShapes = false;
			}

			// A tap on the collage outside any image closes the panels and clears the selection.
			frameLayoutChild.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hidePopup();
					closeEditViewAndDeselectSelectedImage();
					
				}
			});
			// These must run after the frames are built, because both walk
			// oldSelectedLayoutDefinition and reach each frame's parent clip view.
			setMargin(padding);
			setRadius(radius);
			if(isAllFramesHaveShapes)
				sbBorderRadius.setEnabled(false);
			else
				sbBorderRadius.setEnabled(true);

		}
	
	}

    /**
     * The path is read in a space frame.width by frame.height, and the SRC_IN colour filter fills
     * the shape solid red.
     */
    private Drawable createShapeDrawable(Frame frame, Path path)
	{
		PathShape pShape = new PathShape(path, frame.width, frame.height);
		ShapeDrawable mShape = new ShapeDrawable();
		mShape.setShape(pShape);
		mShape.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
		return mShape;
	}

	/**
	 * Blurred background built from the first frame added while firstcheck is true; colour
	 * position 0 shows it and onDestroyView recycles it.
	 */
	Bitmap blurBitmap;

	
	/**
	 * Each frame gets a FrameLayout at its scaled position and size, which holds a CustomClipView
	 * that takes the margin and radius, which in turn holds the image view.
	 */
	private void addImageView(final Frame frame, float widthScale, float heightScale, final String imagePath, FrameLayout frameLayoutChild)
	{
		FrameLayout.LayoutParams layoutParamsForFrame = new FrameLayout.LayoutParams((int) (frame.width * widthScale), (int) (frame.height * heightScale));
		final FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setX(frame.x * widthScale);
		frameLayout.setY(frame.y * heightScale);
		frameLayout.setLayoutParams(layoutParamsForFrame);
		
		
		FrameLayout.LayoutParams layoutParamsForMargin = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		final CustomClipView frameLayoutForMargin = new CustomClipView(frame, getActivity());
		frameLayoutForMargin.setLayoutParams(layoutParamsForMargin);
		
		// The first image also provides the blurred background: blurred, scaled to cover the frame with 20% extra, and cropped through a white mask
		if(firstcheck){
			
			// Cleared first, so later frames and later layouts reuse this background until
			// onDestroyView resets the flag.
			firstcheck =false;
		 Bitmap	bm1=  imageUtility.checkExifAndManageRotation(imagePath, layoutParamsForFrame.width, layoutParamsForFrame.height);
			Bitmap bm2 = BlurBuilder.blur(getActivity(), bm1);
			// Cover scaling example: a blurred 400x300 image for a 200x200 frame has ratio 1.333,
			// takes the landscape branch and gets height 200 and width 266.7, which already covers
			// the width; after the 1.2 factor it is 320x240, drawn at x=-60, y=-20 so it stays
			// centred.
			float diffImageRatio = (float)bm2.getWidth()/bm2.getHeight();
			float newWidth, newHeight;
			if(bm2.getWidth() > bm2.getHeight()){
				newHeight = layoutParamsForFrame.height;
				newWidth = newHeight*diffImageRatio;
				if(newWidth<layoutParamsForFrame.width){
					newWidth = layoutParamsForFrame.width;
					newHeight = newWidth/diffImageRatio;
				}
			}else{
				newWidth = layoutParamsForFrame.width;
				newHeight = newWidth/diffImageRatio;
				
				if(newHeight<layoutParamsForFrame.height){
					newHeight = layoutParamsForFrame.height;
					newWidth = newHeight*diffImageRatio;
				}
			}
			newWidth = 1.2f*newWidth;
			newHeight = 1.2f* newHeight;
			float x = (layoutParamsForFrame.width-newWidth)/2;
			float y = (layoutParamsForFrame.height-newHeight)/2;
			bm2 = Bitmap.createScaledBitmap(bm2, (int)newWidth, (int)newHeight, true);
			// The white bitmap is resized to exactly the frame size, so it works as a fully opaque
			// mask for the frame.
			Bitmap bm3 = Bitmap.createBitmap((int)newWidth, (int)newHeight, Bitmap.Config.ARGB_8888);
			bm3.eraseColor(Color.WHITE);
			bm3 = Bitmap.createScaledBitmap(bm3, layoutParamsForFrame.width, layoutParamsForFrame.height, true);

			// A mutable copy is needed so a Canvas can draw on it.
			Bitmap bmOverlay = bm3.copy(bm3.getConfig(), true);
			Canvas mCanvas = new Canvas(bmOverlay); 
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
			// SRC_IN keeps the blurred pixels only where the mask is opaque, so the enlarged image
			// is cut to the frame bounds.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			mCanvas.drawBitmap(bm2, x, y, paint);
			bm2.recycle();
			
			blurBitmap = bmOverlay;
			}

				ImageView imageViewForImage;
				// Blur frames get the same enlarged, masked blur, stored in frame.bitmap; their
				// view is hidden and gets no click listener, and setMargin and setRadius skip
				// them.
				if(frame.isBlur){
					imageViewForImage =new ImageView(getActivity());
			
					Bitmap bm1=  imageUtility.checkExifAndManageRotation(imagePath, layoutParamsForFrame.width, layoutParamsForFrame.height);
					Bitmap bm2 = BlurBuilder.blur(getActivity(), bm1);
					float diffImageRatio = (float)bm2.getWidth()/bm2.getHeight();
					float newWidth, newHeight;
					if(bm2.getWidth() > bm2.getHeight()){
						newHeight = layoutParamsForFrame.height;
						newWidth = newHeight*diffImageRatio;
						if(newWidth<layoutParamsForFrame.width){
							newWidth = layoutParamsForFrame.width;
							newHeight = newWidth/diffImageRatio;
						}
					}else{
						newWidth = layoutParamsForFrame.width;
						newHeight = newWidth/diffImageRatio;
						
						if(newHeight<layoutParamsForFrame.height){
							newHeight = layoutParamsForFrame.height;
							newWidth = newHeight*diffImageRatio;
						}
					}
					newWidth = 1.2f*newWidth;
					newHeight = 1.2f* newHeight;
					float x = (layoutParamsForFrame.width-newWidth)/2;
					float y = (layoutParamsForFrame.height-newHeight)/2;
					bm2 = Bitmap.createScaledBitmap(bm2, (int)newWidth, (int)newHeight, true);
					Bitmap bm3 = Bitmap.createBitmap((int)newWidth, (int)newHeight, Bitmap.Config.ARGB_8888);
					bm3.eraseColor(Color.WHITE);
					bm3 = Bitmap.createScaledBitmap(bm3, layoutParamsForFrame.width, layoutParamsForFrame.height, true);
							
					Bitmap bmOverlay = bm3.copy(bm3.getConfig(), true);
					Canvas mCanvas = new Canvas(bmOverlay); 
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					mCanvas.drawBitmap(bm2, x, y, paint);
					bm2.recycle();
					imageViewForImage.setImageBitmap(bmOverlay);
					frame.setDetails(imagePath, imageViewForImage);
					frame.bitmap = bmOverlay;
					
						imageViewForImage.setVisibility(View.GONE);
				
				}else{
					// Other frames get a TouchImageView; setDetails gets the path and view before
					// setImageParams loads the image into frame.imageView.
					imageViewForImage =new TouchImageView(getActivity());
				frame.setDetails(imagePath, imageViewForImage);
					FrameLayout.LayoutParams layoutParamsForImage = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					imageViewForImage.setLayoutParams(layoutParamsForImage);
				
					setImageParams(frame);
					imageViewForImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Swap relies on a frame having been selected when swap mode was armed: the
					// selected frame takes the tapped frame's bitmap, then the tapped frame
					// becomes selected and takes the saved one. Only bitmaps move; image paths
					// stay with their frames.
					if(swap){
                       if(frame != selectedFrame){
                    	   Bitmap bmSelected = selectedFrame.bitmap;
							changeImage(frame.bitmap);
                            deselectFrame();
                            selectedFrame = frame;
                            changeImage(bmSelected);
                            CustomClipView frameLayoutForCurvesAndErase = (CustomClipView) selectedFrame.imageView.getParent();
                            frameLayoutForCurvesAndErase.isSelected(true);
                            swap = false;
                            hidePopup();
                            txtSwapDialog.setVisibility(View.GONE);
                       }else{
                    	   closeEditViewAndDeselectSelectedImage();
                       }
					}else{
                       // Tapping the selected frame again deselects it; tapping another frame
                       // selects it and shows the image edit bar.
                       if(frame == selectedFrame)
                       {
                    	   closeEditViewAndDeselectSelectedImage();
                       }else{
           					hidePopup();
        					showView(bottomBarEditImage);

                    	   deselectFrame();
                           selectedFrame = frame;
                           CustomClipView frameLayoutForCurvesAndErase = (CustomClipView) selectedFrame.imageView.getParent();
                           frameLayoutForCurvesAndErase.isSelected(true);
                        }
					}
				}
			});
		}

		frameLayoutForMargin.addView(imageViewForImage);
		frameLayout.addView(frameLayoutForMargin);
		
		frameLayoutChild.addView(frameLayout);
	}

	/**
	 * True until the blurred background has been built; onDestroyView sets it again after
	 * recycling the bitmap.
	 */
	boolean firstcheck = true;
	
	/**
	 * The adapter is created once and only re-attached when the list holds another adapter, so a
	 * recreated view reuses it.
	 */
	public void setBgList() {
		if (bgAdapter == null) {
			bgAdapter = new BackgroundAdapter(getActivity(), setBgCallback);
		}
		if (rvBgs.getAdapter() != bgAdapter)
			rvBgs.setAdapter(bgAdapter);
	}
	/**
	 * Any progress change, by user or by code, is applied at once; setProgress in onViewCreated
	 * runs before this listener is attached.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	  {
	   
	   @Override
	   public void onStopTrackingTouch(SeekBar seekBar){}
	   
	   @Override
	   public void onStartTrackingTouch(SeekBar seekBar){}
	   
	   @Override
	   public void onProgressChanged(SeekBar seekBar, int i, boolean b)
	   {
		  if(seekBar == sbBorderMargin)
		  {setMargin(i);}
		  else if(seekBar == sbBorderRadius)
		  {setRadius(i);}
	   }
	  };

	/**
	 * Colour position 0 selects the blurred background, so bgColors[0] is not read by the colour
	 * callbacks. It only keeps the other indices aligned with the adapter.
	 */
	private int[] bgColors = new int[]{R.color.color1, R.color.color1, R.color.color2,R.color.color3,R.color.color4,R.color.color5, R.color.color6,R.color.color7,R.color.color8,R.color.color9,R.color.color10,R.color.color11,R.color.color12,R.color.color13,
			R.color.color14,R.color.color15,R.color.color16,R.color.color17,R.color.color18,R.color.color20
	};

	/**
	 * Index 0 means no pattern: both colour callbacks use a plain colour when bgPosition is 0 and
	 * never decode bg0.
	 */
	private int[] bgPatterns = new int[]{R.drawable.bg0,R.drawable.bg1,R.drawable.bg2,R.drawable.bg3,R.drawable.bg4,R.drawable.bg5,R.drawable.bg6,R.drawable.bg7,R.drawable.bg8,R.drawable.bg9,R.drawable.bg10,R.drawable.bg11,R.drawable.bg12
	};
	/**
	 * True while the blurred background is chosen; pattern taps are ignored then.
	 */
	boolean blurcheck =false;
	/**
	 * Starts at the first real colour, because position 0 is the blur option; bgPosition 0 means a
	 * plain colour.
	 */
	int colorPosition =1;
	int bgPosition =0;
	
	 /**
	  * The close buttons go back one level through closeOpenView; the other buttons open a panel
	  * or start an action.
	  */
	 @OnClick({R.id.crossbackground,R.id.bCloseColorSB, R.id.cross, R.id.crossborder,R.id.bGallery, R.id.bEdit, R.id.styles, R.id.effects, R.id.bSwap, R.id.background, R.id.bClose})
   protected void onClick(View view)
   {
	   switch(view.getId())
	   {
		   case R.id.bClose:
			   closeEditViewAndDeselectSelectedImage();
			   break;
	   // Goes back from the colour slider to the background panel.
	   case R.id.bCloseColorSB:
			showView(contBg);
			break;
		   case R.id.bGallery:
			   // Single-image JPEG or PNG picker; the choice comes back to the activity under
			   // REQUEST_CODE_CHOOSE.
			   Matisse.from(getActivity())
					   .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
					   .theme(R.style.Matisse_Zhihu)
					   .countable(false)
					   .maxSelectable(1)
					   .selectEqualToMax(true)
					   .allowPreviewOnImageClick(false)
					   .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
					   .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					   .thumbnailScale(0.85f)
					   .imageEngine(new GlideEngine())
					   .forResult(MainActivity.REQUEST_CODE_CHOOSE);

			   break;
		   case R.id.bEdit:
			   goToEdit(ACTION_EDIT);
			   break;
		   case R.id.crossborder:
			   closeOpenView();
			   break;
		   case R.id.styles:
			   showView(layoutlayout);
			   setLayoutDefList();
			   break;
		   case R.id.effects:
			   showView(sbCont);
			   break;
		   // Only arms swap mode and shows the hint; the exchange happens on the next frame tap.
		   case R.id.bSwap:
			   swap = true;
			   txtSwapDialog.setVisibility(View.VISIBLE);
			   break;
		   case R.id.background:
			   showView(contBg);
			   break;  
		   case R.id.cross:
			   closeOpenView();
			   break; 
		   case R.id.crossbackground:
			   closeOpenView();
			   break;  
	   }
   }

	
	/**
	 * Closes the innermost open level in this order: edit bar, background panel, layout list,
	 * sliders. When none is open, it leaves the screen by popping the back stack.
	 */
	public void closeOpenView(){
		if(bottomBarEditImage.getVisibility() != View.GONE){ //If the Image selected then
			 closeEditViewAndDeselectSelectedImage();
		 }else if(contBg.getVisibility()!=View.GONE){
			 hideView(contBg);
			 
		 }else if(layoutlayout.getVisibility()!=View.GONE){
			 hideView(layoutlayout);
			 
		 }else if(sbCont.getVisibility()!=View.GONE){
			 hideView(sbCont);
			 
		 }else{
			 getActivity().getSupportFragmentManager().popBackStack();
		 }
		
	}
	/**
	 * paths must not be empty, because only its first entry is used; nothing happens without a
	 * selection. If the same path appears several times in imagesPaths, only its first entry is
	 * replaced. isEdited is cleared only when a live bitmap was recycled.
	 */
	public void changeImage(ArrayList<String> paths) {
		if (selectedFrame != null) {
			if (selectedFrame.bitmap != null
					&& (!selectedFrame.bitmap.isRecycled())) {
				selectedFrame.bitmap.recycle();
				selectedFrame.bitmap = null;
				selectedFrame.isEdited = false;
			}
			// update the image path in the list and in the frame
			for (int i = 0; i < imagesPaths.size(); i++) {
				if (imagesPaths.get(i).equals(selectedFrame.imagePath)) {
					imagesPaths.remove(i);
					imagesPaths.add(i, paths.get(0));
					break;
				}
			}
			selectedFrame.imagePath = paths.get(0);
			setImageParams(selectedFrame);
		}

	}

	
	/**
	 * A cached bitmap is shown directly. Otherwise Glide shows the image at the requested size
	 * while a background fetch stores a bitmap in frame.bitmap for later swaps and edits. Example:
	 * 100 units wide at scale 3 and extraScale 3 requests 900 px.
	 */
	private void setImageParams(Frame frame) {
		if(frame.bitmap != null && !frame.bitmap.isRecycled()){
			frame.imageView.setImageBitmap(frame.bitmap);
			
		}else{
			frame.reqWidth = (int) (frame.width * scale * extraScale) ;
			frame.reqHeight = (int) (frame.height * scale * extraScale);
			int reqSize = Math.max(frame.reqWidth, frame.reqHeight);
				
				Glide.with(getActivity()).load(frame.imagePath).apply
			    		(new RequestOptions().
			    				placeholder(R.color.black).
			    				override(frame.reqWidth, frame.reqHeight))
			    		.into(frame.imageView);
			
		frame.asyncTask = imageUtility.fetchBitmapInBackground(new ICallBack() {
			@Override
			public void onComplete(Object object, int position) {
				// The result is dropped when it is null or the fragment is no longer attached.
				if(object!=null&&getActivity()!=null){
					frame.bitmap = (Bitmap)object;
				}
			}
		}, frame.imagePath, frame.reqWidth, frame.reqHeight);
		}
		
	}

	/**
	 * Requires a selected frame. isEdited is set only when returning from the edit screen, and
	 * action is cleared so later swaps do not mark frames as edited.
	 */
	public void changeImage(Bitmap bitmap) {
		 
		selectedFrame.bitmap = bitmap;
		if(action!=null && action.equals(ACTION_EDIT))
		{  selectedFrame.isEdited = true;
			action=null;
		}
		setImageParams(selectedFrame);
	}

	/**
	 * Ignored while the blurred background is active; position 0 gives the plain current colour,
	 * other positions decode the pattern mutable and tint it with that colour.
	 */
	private ICallBack setBgCallback = new ICallBack() {
		@Override
		public void onComplete(Object object, int position) {
			if(blurcheck == false)
		{
		bgPosition =position;
		if(bgPosition==0)
			frameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), bgColors[colorPosition]));
		else{
	         BitmapFactory.Options options = new BitmapFactory.Options();
	         options.inMutable=true;
			 Bitmap bmp = BitmapFactory.decodeResource(getResources(), bgPatterns[bgPosition],options);
			 bmp = colorBitmap(bgColors[colorPosition], bmp);
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    			    frameLayout.setBackground(new BitmapDrawable(getResources(),bmp));
    			} else {
    				frameLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),bmp));
    			}
		  }
		}
		 
		}
	};
	 
	

	@Override
	public void onResume() {
		super.onResume();
		editClicked = false;
	}

	
	/**
	 * The selected frame is handed over through BaseActivity's static field. editClicked is set
	 * even for other actions, so no further edit starts until onResume.
	 */
	public void goToEdit(String action) {
		if(!editClicked)
		{
			this.editClicked = true;
			this.action = action;
			BaseActivity.selectedFrame = selectedFrame; 
			if(action.equals(ACTION_EDIT))
				((BaseActivity)getActivity()).launchSubActivityForResult(EditFrag.class.getName(), null, SubActivity.PHOTO_EDIT);
		}
	}

	public void setLayoutDefList(){
		setLayoutDefList(layoutDefinitions);
	}
	

	/**
	 * The same margin is set on all four sides of each non-blur clip view, so abutting frames end
	 * up twice as far apart as the outer edge; progress 3 gives 6 px between neighbours.
	 */
	public void setMargin(final int progress)
	  {
		 padding = progress;
		    for (int i = 0; i < oldSelectedLayoutDefinition.frames.size(); i++)
		    {
		 
			    	 Frame frame = oldSelectedLayoutDefinition.frames.get(i);
			       if(!frame.isBlur){
			 CustomClipView frameLayoutForCurvesAndErase =  (CustomClipView) frame.imageView.getParent();
			 FrameLayout.LayoutParams paramsImage = (FrameLayout.LayoutParams) frameLayoutForCurvesAndErase.getLayoutParams();
			 paramsImage.setMargins(padding, padding, padding, padding);
			 frameLayoutForCurvesAndErase.setLayoutParams(paramsImage);
			       }
		    }
	  }
	
	/**
	 * Stores the radius on each non-blur clip view and invalidates it so it redraws with rounded
	 * clipping.
	 */
	public void setRadius(int progress){
		radius = progress;
		 
		    for (int i = 0; i < oldSelectedLayoutDefinition.frames.size(); i++)
		    {
		    	 Frame frame = oldSelectedLayoutDefinition.frames.get(i);
		    	 if(!frame.isBlur){
			 CustomClipView frameLayoutForCurvesAndErase = (CustomClipView) frame.imageView.getParent();
			 frameLayoutForCurvesAndErase.setClipChildren(true);
		     frameLayoutForCurvesAndErase.RADIUS_IN_PIXELS = progress;
		     frameLayoutForCurvesAndErase.invalidate();
		    	 }
		    }
	}

	/**
	 * selectedFrame ends up null even when nothing was selected.
	 */
	public void deselectFrame()
	{
		if(selectedFrame != null)
		{
			CustomClipView frameLayoutForCurvesAndErase = (CustomClipView) selectedFrame.imageView.getParent();
			frameLayoutForCurvesAndErase.isSelected(false);
		}
			selectedFrame = null;
		
	}
   /**
    * Returns to the main bottom bar and cancels any armed swap along with the selection.
    */
   private void closeEditViewAndDeselectSelectedImage()
   {
       deselectFrame();
       showView(contBottomBar);
       swap = false;
       txtSwapDialog.setVisibility(View.GONE);

   }
   
   /**
    * The two bottom bars exclude each other, and opening a background, colour or slider panel
    * first hides the background, colour, layout and slider panels.
    */
   public void showView(View view)
   {
	   	if(view == bottomBarEditImage){contBottomBar.setVisibility(View.GONE);}
	   	else if(view == contBottomBar){bottomBarEditImage.setVisibility(View.GONE);}
	   	else if (view == rvFrames || view == sbCont || view == contBg || view == contBgColor)
	   	{
	   		contBg.setVisibility(View.GONE);
	   		contBgColor.setVisibility(View.GONE);
	   		layoutlayout.setVisibility(View.GONE);
	   		sbCont.setVisibility(View.GONE);
	   	}
	   	if(view.getVisibility() != View.VISIBLE){	view.setVisibility(View.VISIBLE);	

	   	}
   }
   
   /**
    * Takes the same branches as showView, so hiding either bottom bar leaves both hidden.
    */
   public void hideView(View view)
   {
	   	if(view == bottomBarEditImage){contBottomBar.setVisibility(View.GONE);}
	   	else if(view == contBottomBar){bottomBarEditImage.setVisibility(View.GONE);}
	   	else if (view == rvFrames|| view == sbCont || view == contBg || view == contBgColor)
	   	{
	   		contBg.setVisibility(View.GONE);
	   		contBgColor.setVisibility(View.GONE);
	   		layoutlayout.setVisibility(View.GONE);
	   		sbCont.setVisibility(View.GONE);
	   	}
	if(view.getVisibility() != View.GONE){view.setVisibility(View.GONE);

	}
   }
   
	/**
	 * Clears the selection highlight and swap mode before handing over to the base class.
	 */
	@Override public void onDoneClick()
	{
		closeEditViewAndDeselectSelectedImage();
		super.onDoneClick();
	}
	/**
	 * Draws the bitmap onto itself with an ADD filter, so each channel becomes pixel plus colour,
	 * capped at 255; (100,50,0) plus (100,100,100) gives (200,150,100). The bitmap is changed in
	 * place and must be mutable.
	 */
	private Bitmap colorBitmap(int color, Bitmap photo){
  	  Paint paint = new Paint();
  	  ColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), color), PorterDuff.Mode.ADD);
  	  paint.setColorFilter(filter);
  	  Canvas canvas = new Canvas(photo);
  	  canvas.drawBitmap(photo, 0, 0, paint);
  	  return photo;
  	}
}
