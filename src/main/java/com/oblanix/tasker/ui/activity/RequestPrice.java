/*
 * Lets a tasker view or edit an order's price and up to four photos, stored in a local database
 * row keyed by order id. onCreate reads the intent's next state, work type and order id, then
 * loads the stored price and image paths. It shows the filled slots plus one empty slot for
 * adding. Tapping or long-pressing a slot opens album/camera or edit/delete dialogs. A picked
 * image is shrunk to a thumbnail on a worker thread and uploaded; on success the slot's view,
 * local-path map and server-name map are updated. Confirm writes the price and both maps back to
 * the database and closes the screen.
 */
package com.oblanix.tasker.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.FileUtils;
import com.oblanix.tasker.common.ImageUtils;
import com.oblanix.tasker.common.StringUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.config.OrderState;
import com.oblanix.tasker.database.DatabaseHanler;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.DBTaskerDataItem;
import com.oblanix.tasker.network.Entity.UploadFile;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.config.LocalResource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**订单报价页面
 */
public class RequestPrice extends BaseSubActivity{
	
	private static final String TAG = "RequestPrice";
	private  Context mContext; //用于对话框弹出的Context
	private EditText mEdtPrice;
	private List<ImageView> ivList;
	private InputMethodManager imManager;
	/**
	 * Static, so the slot being acted on is shared across instances; every dialog, delete and
	 * upload-success step works on this view, and onCreate restores it from the saved curSlot tag.
	 */
	private static View mCurView;
	/**
	 * Set by the upload handler just before the request starts, and shown in mCurView when the
	 * upload succeeds.
	 */
	private static Bitmap mSelBitmap;
	/**
	 * Thumbnail path of the image being uploaded; on success it is stored in localImgMap under the
	 * current slot.
	 */
	private static String mSelBitmapPath;
	/**
	 * Both maps are keyed by the slot tag 1 to 4, not by the list index; confirm reads keys 1 to
	 * 4, and an absent key becomes a null entry in the saved arrays.
	 */
	private Map<Integer, String> urlImgMap = new HashMap<Integer,String> ();//服务器返回图片文件名
	private Map<Integer, String> localImgMap = new HashMap<Integer,String> ();//本地图片路径
	/**
	 * The file actually uploaded: the cached or newly made thumbnail chosen by the worker thread
	 * in onActivityResult.
	 */
	private File imgFile ;
	private final int TAG_BTN_IMAGE_1 = 1;
	private final int TAG_BTN_IMAGE_2 = 2;
	private final int TAG_BTN_IMAGE_3 = 3;
	private final int TAG_BTN_IMAGE_4 = 4;
	private final int FLAG_NULL = 0;//没有修改
	private final int FLAG_EDIT = 1;//编辑修改
	private final  int FLAG_ADD = 2;//新增
	public final static int MAX_IMAGES_COUNT = 4;//最多上传图片
	/**
	 * Number of filled slots. ivList.get(mCurPhotoCount) is the empty slot shown for adding, so
	 * with 2 photos the third view is the add slot.
	 */
	private int mCurPhotoCount = 0;//当前新增图片数
	/**
	 * FLAG_ADD makes a successful upload grow mCurPhotoCount; FLAG_EDIT replaces a slot's image
	 * without changing the count.
	 */
	private int mSelPhotoFlag = FLAG_NULL;//当前操作flag
	/**
	 * Path of the chosen or captured full image. It is saved in onSaveInstanceState so that a
	 * camera result arriving after recreation can still find its output file.
	 */
	private String mFullPath;//当前路径
	private String theThumbnail;//缩略图存放地址
	private ProgressDialog progress;

	private boolean mIsEditFlag;
	private String mOrderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		mContext = this;
		// Restores the path and flag saved by onSaveInstanceState, so a pending album or camera
		// result is handled as if the activity had not been recreated.
		if (savedInstanceState != null) {
			mFullPath = savedInstanceState.getString("mFullPath");
			mSelPhotoFlag = savedInstanceState.getInt("mSelPhotoFlag", FLAG_NULL);
		}
		KMApplication app = (KMApplication)getApplicationContext();
		imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		Intent intent= getIntent();
		String nextState = intent.getStringExtra("nextState");
		int workType = intent.getIntExtra("worktype", LocalResource.WORK_TYPE_BUY);
		mOrderId = intent.getStringExtra( "orderId");

		// Only these next states allow editing. Otherwise the price is read-only, confirm is
		// disabled and the image click listeners are never attached. nextState must be present in
		// the intent.
		mIsEditFlag = nextState.equals(OrderState.ACTION_BUY_TASKER_GOTO_BUY)
				|| nextState.equals(OrderState.ACTION_BUY_TASKER_UPDATE_PRICE)
				|| nextState.equals(OrderState.ACTION_SEND_TASKER_UPDATE_GOODS)
				|| nextState.equals(OrderState.ACTION_MERCHANT_TASKER_TAKE_PHOTO) || nextState.equals(OrderState.ACTION_EXPRESS_TASKER_TAKE_PHOTO);

		Button  btnConfirm=(Button)findViewById(R.id.confirm_price);
		btnConfirm.setOnClickListener(confirmListener);
		mEdtPrice=(EditText)findViewById(R.id.total_price_input);
		// Send orders hide the price, and a hidden price also lets confirm skip its empty-price
		// check.
		if(workType == LocalResource.WORK_TYPE_SEND){
			mEdtPrice.setVisibility(View.GONE);
			findViewById(R.id.area_price).setVisibility(View.GONE);
		}
		if(!mIsEditFlag){
			mEdtPrice.setKeyListener(null);
			btnConfirm.setEnabled(false);
		}

		DatabaseHanler sqlite = DatabaseHanler.getInstance();
		DBTaskerDataItem sqlTaskItem = sqlite.getTaskerData(mOrderId);
		// Entries stay null when there is no database row, so no images are loaded and the count
		// stays 0.
		String intentStrArry[] = new String[MAX_IMAGES_COUNT];
		if (sqlTaskItem != null) {
			for (int i = 0; i < intentStrArry.length; i++) {//还原默认值
				intentStrArry[i] = null;
			}

			for (int i = 0; i < MAX_IMAGES_COUNT; i++) {//获取数据
				// An empty stored path means the slot has no image.
				if (sqlTaskItem.getImage(i).length() == 0) {
					intentStrArry[i] = null;
				} else {
					intentStrArry[i] = sqlTaskItem.getImage(i); //新增和以后修改后的
				}
			}
		}
		String Price= (sqlTaskItem == null) ? "":sqlTaskItem.getPrice();
		mEdtPrice.setText(Price);
		ivList = new ArrayList<ImageView>();
		ivList.add((ImageView)findViewById(R.id.add_image_1));
		ivList.add((ImageView)findViewById(R.id.add_image_2));
		ivList.add((ImageView)findViewById(R.id.add_image_3));
		ivList.add((ImageView)findViewById(R.id.add_image_4));
		for (int i = 0 ; i < MAX_IMAGES_COUNT ; i ++) {
			if (mIsEditFlag) {
				ivList.get(i).setOnClickListener(clickImageListener);
				ivList.get(i).setOnLongClickListener(longClickImageListener);
			}
			// Tags are 1-based slot numbers, used as map keys and by the delete shift.
			ivList.get(i).setTag(i+1);
		}
		// curSlot is only saved when a slot had been touched; 0 means none.
		if (savedInstanceState != null && savedInstanceState.getInt("curSlot", 0) > 0) {
			mCurView = ivList.get(savedInstanceState.getInt("curSlot") - 1);
		}
		// Slots keep their stored positions, and each loaded slot takes its server name from the
		// same row index.
		if (intentStrArry != null && getLenth(intentStrArry) > 0) {
			for (int i= 0; i< intentStrArry.length && i<MAX_IMAGES_COUNT; i++) {
				if (intentStrArry[i] != null && intentStrArry[i].length() >0) {
					setImageBitmap(ivList.get(i), intentStrArry[i]);// 图片加载显示
					ivList.get(i).setVisibility(View.VISIBLE);
					localImgMap.put(i+1, intentStrArry[i]);//未修改时根据订单从数据库读取
					urlImgMap.put(i+1,(sqlTaskItem == null) ? "":sqlTaskItem.getImageUrl(i));
				}
			}

			// Counts non-empty paths. With paths in slots 1 and 2 this gives 2, and the third view
			// becomes the visible add slot below.
			mCurPhotoCount = (getLenth(intentStrArry) <= MAX_IMAGES_COUNT) ? getLenth(intentStrArry) : MAX_IMAGES_COUNT;//未修改前，根据传过来的图片确定图片数量
		}

		// When all four slots are filled, no add slot is shown.
		if (mCurPhotoCount+1 <= MAX_IMAGES_COUNT) {
			ivList.get(mCurPhotoCount).setVisibility(View.VISIBLE);
		}
		ToastMessage.show(this,"count " + mCurPhotoCount);

	}
	
	/**
	 * 用于获取字符数组中字符串的个数
	 */
	private int getLenth(String[] strArry) {
		// Null and empty strings are not counted, so {"a", null, "", "b"} gives 2.
		int lenth = 0;
		for (String aStrArry : strArry) {
			if (aStrArry != null && aStrArry.length() > 0) {
				lenth++;
			}
		}
		return lenth;
	}

	private View.OnClickListener clickImageListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			imManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			mCurView = v;
			int position = (Integer) v.getTag();
			ImageView iv = (ImageView)v;
			
			// A slot with no drawable, or one with no intrinsic size, counts as empty and starts
			// an add; a filled slot opens a preview of its local path.
			Drawable d = iv.getDrawable();
			if (d == null 
					|| (d.getIntrinsicWidth() <=0 && d.getIntrinsicHeight()<=0) ) {
				mSelPhotoFlag = FLAG_ADD;
				getPhoto();
			} else {
				// 预览图片
				KMDialog.previewPhoto(mContext, localImgMap.get(v.getTag()));
			}
		}
	};

	private View.OnLongClickListener longClickImageListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			
			boolean result = false;
			mCurView = v;
			ImageView iv = (ImageView)v;
			Drawable d = iv.getDrawable();
			// Only filled slots offer edit or delete. Returning false for an empty slot leaves the
			// long press unconsumed.
			if (d != null 
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight()>0) {
				// 编辑or删除
				getLongClickMenu();
				result = true;
			} 
			return result;
		}
	};

	private View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mEdtPrice.getVisibility() == View.VISIBLE && mEdtPrice.getText().length() <= 0) {
				ToastMessage.show(mContext, getString(R.string.price_can_not_be_empty));
			} else {
				String price = mEdtPrice.getText().toString();
				DatabaseHanler sqlite = DatabaseHanler.getInstance();
				// The arrays follow slot order 1 to 4. The old row's goods remark is passed back
				// so this update keeps it.
				String path[] = {localImgMap.get(1), localImgMap.get(2), localImgMap.get(3), localImgMap.get(4)};
				String url[] = {urlImgMap.get(1), urlImgMap.get(2), urlImgMap.get(3), urlImgMap.get(4)};
				DBTaskerDataItem old = sqlite.getTaskerData(mOrderId);
				sqlite.updateTaskerData(mOrderId, price, path, url, old == null ? "" : old.getRemarkGoods());
				finish();
			}
			
		}
	};

	
	/**
	 * 获取图片
	 */
	public void getPhoto() {
		
		// Index 0 is album and 1 is camera, the order imageChooseItem checks.
		CharSequence[] items = { getString(R.string.product_img_album), getString(R.string.product_img_camera) };
		imageChooseItem(items);
	}

	public void getLongClickMenu() {
		// Index 0 is edit and 1 is delete, matching imageEditItem.
		CharSequence[] items = { getString(R.string.product_img_edit), getString(R.string.product_img_delete) };
		imageEditItem(items);
	}

	/**
	 * 编辑或删除图片
	 * @param items
	 */
	public void imageEditItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
			.setItems(items,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
	
					// Edit reuses the add flow but with FLAG_EDIT, so a successful upload replaces
					// the slot without raising the count.
					if (item == 0) {
						mSelPhotoFlag = FLAG_EDIT;
						getPhoto();
					} else if (item == 1) {
						// 删除图片
						int index = (Integer) mCurView.getTag();
						if (index == MAX_IMAGES_COUNT){
							((ImageView)mCurView).setImageBitmap(null);
						} else {
							((ImageView)mCurView).setImageBitmap(null);
						}
						// Receives the 1-based tag, which updateDeleteImage uses to shift the
						// later slots.
						updateDeleteImage(index);
					}
	
				} 
		}).create();
		imageDialog.show();
	}


	/**
	 * 在当前Activity中弹出窗选中对象
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle(R.string.dlg_title_sel_imag).setCancelable(true)
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// 相册图片
					if (item == 0) {
	
						// Request code 0 marks an album pick and 1 a camera shot; onActivityResult
						// branches on these codes.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 0);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 0);
						}
						
					} else if (item == 1) {
						// 拍照

						String savePath = "";
						// The camera output needs external storage; when it is not mounted,
						// savePath stays empty and only a toast is shown.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bbt/Camera/";
							File savedir = new File(savePath);
							if (!savedir.exists()) {
								savedir.mkdirs();
							}
						}
						if (StringUtils.isEmpty(savePath)) {
							ToastMessage.show(mContext, getString(R.string.can_not_save_photo));
						} else {
							String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
							String fileName = "bbt_" + timeStamp + ".jpg";
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);
							
							// The output path is kept here because, for request code 1,
							// onActivityResult reads mFullPath and not the returned intent.
							mFullPath = savePath + fileName;
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 1);
							
						}
					}
				}
		}).create();

		imageDialog.setCanceledOnTouchOutside(true);//点击外部取消
		imageDialog.show();
	}
	
	/** Called when returning from the image picker */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnIntent) {
		// Cancelled results do nothing, so mCurView and mSelPhotoFlag keep their last values.
		if (resultCode == RESULT_OK) {

			// Created in onActivityResult on the main thread, so handleMessage runs there and can
			// show the dialog and start the upload. The worker thread only posts what=1 with the
			// preview bitmap.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1 && msg.obj != null) {
						// 上传选中的图片
						progress = new ProgressDialog(mContext);
						progress.show();
						mSelBitmap = (Bitmap) msg.obj;
						KMApplication app = (KMApplication) mContext.getApplicationContext();
						// Uploads imgFile, which the worker thread sets before sending the
						// message.
						ApiRequstAction.uploadFile(TAG, mContext, imgFile, app.getToken(), reqSuccessListener(), reqErrorListener() );
					}
				}
			};

		    Thread workerThread = new Thread() {
		    	private String selectedImagePath;
				@Override
				public void run() {
					
					Bitmap bitmap = null;
					if (requestCode == 0) {
						// Get the Image from data
						if (imageReturnIntent == null) {
							return;
						}
						Uri selectedImageUri = imageReturnIntent.getData();

						if (selectedImageUri != null) {
							selectedImagePath = ImageUtils.getImagePath(selectedImageUri, RequestPrice.this);
						}
						// A path resolved from the content Uri becomes mFullPath. Otherwise the
						// bitmap is loaded straight from the Uri and mFullPath is cleared, which
						// later skips the upload because there is no file to send.
						if (selectedImagePath != null) {
							mFullPath = selectedImagePath;
						} else {
							bitmap = ImageUtils.loadPicasaImageFromGalley(selectedImageUri, RequestPrice.this);
							mFullPath = null;
						}
						
						// First tries a MediaStore micro thumbnail looked up by file name, then
						// falls back to a 100x100 thumbnail decoded from the path.
						if (KMApplication.isMethodsCompat(7)) {
							String imaName = FileUtils.getFileName(mFullPath);
							if (imaName != null) {
								bitmap = ImageUtils.loadImgThumbnail(RequestPrice.this, imaName, MediaStore.Images.Thumbnails.MICRO_KIND);
							}
						}
						if (bitmap == null && !StringUtils.isEmpty(mFullPath)) {
							bitmap = ImageUtils.loadImgThumbnail(mFullPath, 100, 100);
						}
						
					} else if (requestCode == 1) {
						// The camera wrote to the mFullPath chosen in imageChooseItem, so the
						// preview is decoded from there.
						if (!StringUtils.isEmpty(mFullPath)) {
							bitmap = ImageUtils.loadImgThumbnail(mFullPath, 100, 100);
						}
					}
					// Both a preview bitmap and a file path are needed; otherwise nothing is sent
					// to the handler and no upload happens.
					if (bitmap != null && !StringUtils.isEmpty(mFullPath)) {
						String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bbt/Camera/";
						File savedir = new File(savePath);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}
						String largeFileName = FileUtils.getFileName(mFullPath);
						String largeFilePath = savePath+largeFileName;
						// A file already named thumb_ in the save directory is uploaded as is.
						// Otherwise the thumbnail is named thumb_ plus the original name; picking
						// a.jpg, for example, uses .../bbt/Camera/thumb_a.jpg, which is reused if
						// it exists and otherwise created with arguments 800 and 80.
						if(largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()){
							theThumbnail = largeFilePath;
							imgFile = new File(theThumbnail);
						}else{
							String thumbFileName = "thumb_" +largeFileName;
							theThumbnail = savePath + thumbFileName;
							//已经压缩过的文件不再压缩
							if (new File(theThumbnail).exists()) {
								imgFile = new File(theThumbnail);
							} else {
								try {
									// imgFile is set only when this succeeds. On IOException
									// nothing is handed to the handler, so nothing is uploaded.
									ImageUtils.createImageThumbnail(RequestPrice.this, mFullPath, theThumbnail, 800, 80);
									imgFile = new File(theThumbnail);
								} catch (IOException e) {
									e.printStackTrace();
									return;
								}
							}
						}
						// Remembered so the success listener can record this thumbnail path for
						// the slot.
						mSelBitmapPath = theThumbnail;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = bitmap;
						handler.sendMessage(msg);
						
					} 
					

				 
				}
			};
			workerThread.start();
		}
	}


	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null && mContext != null) {
					// parse json data
					try {
						// The server reports success with error equal to 0; any other value only
						// shows the failure toast.
						if (response.getInt("error") == 0) {
							// success
							UploadFile uploadfile= UploadFile.parse(response);
							if(mCurView == null){
								ToastMessage.show(mContext, "mCurView is null!");
								return;
							}
							ImageView iv = (ImageView) mCurView;
							iv.setImageBitmap(mSelBitmap);
							mCurView.setVisibility(View.VISIBLE);
							// Records the local thumbnail path and the server file name under the
							// slot's tag; these are what confirm later saves.
							localImgMap.put((Integer) mCurView.getTag(), mSelBitmapPath);
							urlImgMap.remove(mCurView.getTag());
							urlImgMap.put((Integer)mCurView.getTag(), uploadfile.getFileName());
							
							// Only an add raises the count and reveals the next view. For example,
							// a count going from 1 to 2 shows ivList.get(2), the third slot; at 4
							// no further view is shown.
							if (mSelPhotoFlag == FLAG_ADD) {
								mSelPhotoFlag = FLAG_NULL;
								mCurPhotoCount ++; //图片数加1
								if (mCurPhotoCount + 1 <= MAX_IMAGES_COUNT) {
									ivList.get(mCurPhotoCount).setVisibility(View.VISIBLE);
								}
							}
							ToastMessage.show(mContext, getString(R.string.image_upload_successful));
						} else {
							ToastMessage.show(mContext, getString(R.string.image_upload_fail));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Dismissed after the response is handled, on both success and failure codes.
					progress.dismiss();
				}
			}
		};
	} 
	
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String errorMsg = error.getMessage();
				
				ToastMessage.show(mContext, getString(R.string.erro_network));
				// Dismisses the progress dialog opened by the upload handler.
				if (mContext != null) {
					progress.dismiss();
				}
			}
		};
	} 
	
	/**
	 * Decodes the whole file at full size. Returns false and leaves the view unchanged when the
	 * file does not exist.
	 */
	public boolean setImageBitmap(ImageView img, String path) {
		boolean result = false;
		
		File imgFile = new File(path);
		
		if (imgFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			img.setImageBitmap(bitmap);
			result = true;
		}
		return result;
	}
	
	/**
	 * 删除图片
	 * @param count
	 */
	public void updateDeleteImage(int count) {
		// 删除当前图片之后，后面的图片向前挪动
		if (count > mCurPhotoCount) {
			// A slot beyond the filled count only has its server name cleared.
			urlImgMap.put(count, "");
		}
		// The last slot has no neighbour to pull from, so its entries are simply cleared.
		if (count == MAX_IMAGES_COUNT) {
			localImgMap.put(count, "");
			urlImgMap.put(count, "");
		} else {
			// Each slot after the deleted one moves one step left, and the slot it leaves is
			// cleared. With 3 photos, deleting slot 1 moves 2 to 1, 3 to 2 and the empty slot 4 to
			// 3, stopping when i reaches 4.
			for (int i = count ; i <= mCurPhotoCount && i < MAX_IMAGES_COUNT ; i++ ) {
				ImageView empty = ivList.get(i-1); 
				ImageView data = ivList.get(i);
				empty.setImageDrawable(data.getDrawable());
				data.setImageBitmap(null);
				
				localImgMap.put(i, localImgMap.get(i+1));
				localImgMap.put(i+1, "");
				urlImgMap.put(i, urlImgMap.get(i+1));
				urlImgMap.put(i+1, "");
			}
		}
		mCurPhotoCount --;
		// Hides the view after the new add slot. When the count falls from 3 to 2, ivList.get(3),
		// the fourth view, is hidden; at a new count of 3 nothing is hidden and slot 4 stays as
		// the add slot.
		if (mCurPhotoCount + 2 <= MAX_IMAGES_COUNT) {
			ivList.get(mCurPhotoCount+1).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mFullPath", mFullPath);
		outState.putInt("mSelPhotoFlag", mSelPhotoFlag);
		if (mCurView != null) {
			// Saves the slot tag so onCreate can point mCurView back at the same view after
			// recreation.
			outState.putInt("curSlot", (Integer) mCurView.getTag());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending upload requests made with TAG, so Volley delivers no response to the
		// destroyed screen.
		VolleyRequestUtil.cancelRequest(TAG);
	}
}
